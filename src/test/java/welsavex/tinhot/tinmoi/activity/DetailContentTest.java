/*
 * Tests the article detail screen. Each test starts DetailContent from an intent carrying the
 * extras that a list row sends, against a news server that Harness serves anew before each test.
 * Checks read the HTML last loaded into the WebView through Robolectric's shadow, running the main
 * looper until the API's answer shows up.
 */
package welsavex.tinhot.tinmoi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.tinnhanh.R;

@RunWith(RobolectricTestRunner.class)
public class DetailContentTest
{
	@Before
	public void serve() throws Exception
	{
		Harness.serve(null);
	}

	/**
	 * The title and description put here differ from what the API holds for the article. A shown
	 * API text therefore proves that the request was answered.
	 */
	private static Activity open(int lid) throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailContent.class);
		intent.putExtra("CONTENTID", lid);
		intent.putExtra("CONTENTTITLE", "Tiêu đề trong danh sách");
		intent.putExtra("CONTENTDES", "Mô tả trong danh sách");
		intent.putExtra("CONTENTZONENAME", "Thể thao");
		return Harness.start(intent);
	}

	private static String shown(Activity detail)
	{
		return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTheZoneThenTheArticleFromTheApi() throws Exception
	{
		Activity detail = open(203);
		assertEquals("Thể thao", ((TextView) detail.findViewById(R.id.textViewZoneName)).getText().toString());
		// The body text comes only from the API, so waiting for it means the page has been rebuilt
		// from the response.
		Harness.waitFor(() -> shown(detail).contains("<p>Nội dung bài 203.</p>"));
		assertTrue(shown(detail).contains(">Vận động viên phá kỷ lục bơi<"));
		assertTrue(shown(detail).contains(">Tóm tắt bài 203.<"));
	}

	@Test
	public void anArticleThatTheApiLacksShowsItsText() throws Exception
	{
		// The server answers a lid absent from its data with empty texts and posttime 0. The
		// screen is expected to show the text waited for here.
		Activity detail = open(999);
		Harness.waitFor(() -> shown(detail).contains("Không tải được bài viết."));
	}

	@Test
	public void theFontButtonStepsWrapsAroundAndIsKeptForTheNextStart() throws Exception
	{
		// Launching runs the launcher activity first. After that, the font size is expected at
		// index 1 of FONT_LISTS.
		Harness.launch();
		assertEquals(Data.FONT_LISTS[1], Data.FONT_SIZE);
		Activity detail = open(203);
		// Starting from index 1, five clicks step through 2, 3, 4 and 5, then wrap to 0.
		for (int index : new int[] {2, 3, 4, 5, 0})
		{
			Harness.withText(detail, "Cỡ chữ").performClick();
			assertEquals(Data.FONT_LISTS[index], Data.FONT_SIZE);
			assertTrue(shown(detail).contains("<font size=\"" + Data.FONT_LISTS[index] + "\">"));
		}
		// The stored index 0 differs from the default 1 passed to getInt, so this passes only if
		// the click really wrote the preference.
		assertEquals(0, detail.getSharedPreferences("TIN_NHANH", Context.MODE_PRIVATE).getInt("INDEX_FONT", 1));
		// The next start is a new process: the static values are back to their first ones.
		Data.indexFont = 1;
		Data.FONT_SIZE = 5;
		Harness.launch();
		// The new launch must read index 0 back from the preferences rather than keep the reset
		// static values.
		assertTrue(shown(open(203)).contains("<font size=\"" + Data.FONT_LISTS[0] + "\">"));
	}

	@Test
	public void theBackButtonTheSystemBackAndASwipeRightCloseTheArticle() throws Exception
	{
		Activity detail = open(203);
		Harness.withText(detail, "Quay lại").performClick();
		assertTrue(detail.isFinishing());
		detail = open(203);
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		detail = open(203);
		View screen = detail.getWindow().getDecorView();
		// A leftward drag (dx = -280) and an upward drag (dy = -350) must leave the screen open.
		// Only the rightward drag that follows closes it.
		Harness.drag(screen, 300, 200, 20, 200);
		Harness.drag(screen, 150, 400, 150, 50);
		assertFalse(detail.isFinishing());
		Harness.drag(screen, 20, 200, 300, 200);
		assertTrue(detail.isFinishing());
	}
}
