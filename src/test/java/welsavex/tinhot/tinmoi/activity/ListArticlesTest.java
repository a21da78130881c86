/*
 * Tests the article list page of the home screen: paging by a lid cursor, pull-to-refresh, opening
 * a row, the move-to-top button, and one resend of a failed first request. Most tests serve the
 * default data and follow the launcher to the home screen. home is kept in a field so that a test
 * can read the intent the activity started.
 */
package welsavex.tinhot.tinmoi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.common.Zone;
import welsavex.tinhot.tinmoi.tinnhanh.R;

@RunWith(RobolectricTestRunner.class)
public class ListArticlesTest
{
	/**
	 * The zone id is appended after cid. Any lid cursor and the count come after that.
	 */
	private static final String ARTICLES = "http://api.newsfeed.example/news/v0.1/articles?sid=999&cid=";
	private Activity home;

	private ListArticles firstPage() throws Exception
	{
		Harness.serve(null);
		home = Harness.follow(Harness.launch());
		return Harness.page(home, 0);
	}

	@Test
	public void showsTheFirstPageThenTheNextAfterTheLastLid() throws Exception
	{
		ListArticles page = firstPage();
		assertEquals("Thủ đô chuẩn bị đón năm mới", HomeActivityTest.firstTitle(page.listView));
		ImageView avatar = (ImageView) page.listView.getChildAt(0).findViewById(R.id.avatar);
		// The avatar loads asynchronously. A decoded width of 120 shows that the served image has
		// replaced any placeholder.
		Harness.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
		assertEquals(20, page.articlesArrayList.size());
		// Showing the last row is what makes the page ask for the next one.
		page.listView.setSelection(page.listView.getCount() - 1);
		Harness.waitFor(() -> page.articlesArrayList.size() == 25);
		// 106 is the lid of the 20th and last article of the first page. The server returns only
		// lids below the cursor, so the next page starts at 105, and this zone holds five more.
		assertTrue(Harness.urls.contains(ARTICLES + "10&lid=106&count=20"));
		assertEquals(105, page.articlesArrayList.get(20).lid);
		// 25 distinct lids among 25 entries shows that the two pages do not overlap.
		assertEquals(25, page.articlesArrayList.stream().mapToInt(articles -> articles.lid).distinct().count());
	}

	@Test
	public void pullToRefreshAsksForTheFirstPageAgain() throws Exception
	{
		ListArticles page = firstPage();
		SwipeRefreshLayout layout = (SwipeRefreshLayout) page.getView().findViewById(R.id.activity_main_swipe_refresh_layout);
		// A downward drag of 380 px from near the top of the layout starts the refresh.
		Harness.drag(layout, 100, 20, 100, 400);
		assertTrue(layout.isRefreshing());
		// Robolectric draws nothing, so the spinner's animation never ends, and the layout never calls
		// the listener itself: call the one that the list set, as the layout does then.
		SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
		listener.onRefresh();
		Harness.waitFor(() -> !layout.isRefreshing());
		// The first-page URL, which has no lid, appears twice: once for the initial load and once
		// for the refresh.
		assertEquals(2, Harness.urls.stream().filter((ARTICLES + "10&count=20")::equals).count());
		// The spinner stops as well when the API answers an error.
		Harness.server.removeContext("/");
		layout.setRefreshing(true);
		listener.onRefresh();
		Harness.waitFor(() -> Harness.urls.stream().filter((ARTICLES + "10&count=20")::equals).count() == 3);
		Harness.waitFor(() -> !layout.isRefreshing());
		// The failed refresh keeps the 20 articles that were already loaded.
		assertEquals(20, page.articlesArrayList.size());
	}

	@Test
	public void tappingARowOpensItsArticle() throws Exception
	{
		ListArticles page = firstPage();
		// Row 1 is the second article of the first zone, lid 124. Its intent must carry the extras
		// that DetailContent reads.
		page.listView.performItemClick(page.listView.getChildAt(1), 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailContent.class.getName(), intent.getComponent().getClassName());
		assertEquals(124, intent.getIntExtra("CONTENTID", 0));
		assertEquals("Du lịch Đà Nẵng đông khách", intent.getStringExtra("CONTENTTITLE"));
		assertEquals("Tóm tắt bài 124.", intent.getStringExtra("CONTENTDES"));
		assertEquals("Thời sự", intent.getStringExtra("CONTENTZONENAME"));
	}

	@Test
	public void theMoveToTopButtonShowsWhenScrollingUpAndGoesToTheTop() throws Exception
	{
		ListArticles page = firstPage();
		View moveTop = page.getView().findViewById(R.id.button_movetop);
		page.listView.setSelection(10);
		Harness.waitFor(() -> page.listView.getFirstVisiblePosition() == 10);
		// A downward drag of 200 px scrolls the list back toward its top, which is when the button
		// shows.
		Harness.drag(page.listView, 100, 50, 100, 250);
		assertEquals(View.VISIBLE, moveTop.getVisibility());
		moveTop.performClick();
		assertEquals(View.INVISIBLE, moveTop.getVisibility());
		Harness.waitFor(() -> page.listView.getFirstVisiblePosition() == 0);
	}

	@Test
	public void aFailedFirstRequestIsSentOnceMore() throws Exception
	{
		Harness.serve(null);
		// The API answers an error status for a zone id that is not a number.
		Zone zone = new Zone();
		zone.id = "x";
		zone.name = "Lỗi";
		zone.zoneAdd = true;
		// Leaving only this zone in the list makes HomeActivity build a single page for it.
		Data.zoneArrayList.clear();
		Data.zoneArrayList.add(zone);
		Harness.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// HomeActivity is started directly, so no zone request is made. Both recorded URLs are
		// this zone's article request: the first try and its resend.
		Harness.waitFor(() -> Harness.urls.size() == 2);
		long end = System.currentTimeMillis() + 1000;
		// One more second on the main looper gives a third request time to appear, which the count
		// must rule out.
		Harness.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(2, Harness.urls.size());
		assertEquals(ARTICLES + "x&count=20", Harness.urls.get(1));
	}
}
