/*
 * Tests the launcher activity. With the default data it fills Data.zoneArrayList with three zones,
 * starts HomeActivity and finishes. With an empty data file it keeps asking, then shows a toast
 * and stays.
 */
package welsavex.tinhot.tinmoi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.common.Zone;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest
{
	@Test
	public void loadsTheZonesAndOpensHome() throws Exception
	{
		Harness.serve(null);
		Activity flash = Harness.launch();
		// The zones arrive asynchronously, so the test waits for the activity to finish before
		// checking what it started.
		Harness.waitFor(flash::isFinishing);
		assertEquals(HomeActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, Data.zoneArrayList.size());
		// In the default data, index 1 is a category and index 2 a website. Only the category is
		// flagged to get a home page.
		Zone category = Data.zoneArrayList.get(1), website = Data.zoneArrayList.get(2);
		assertEquals("11 Thể thao http://tinnhanh.example", category.id + " " + category.name + " " + category.url);
		assertTrue(category.zoneAdd);
		assertEquals("2 Báo Sáng http://baosang.example", website.id + " " + website.name + " " + website.url);
		assertFalse(website.zoneAdd);
	}

	@Test
	public void noZonesAfterItsRetriesShowsTheToastAndOpensNothing() throws Exception
	{
		// An empty data file makes the server answer an empty websites array, so no zone is ever
		// loaded.
		Harness.serve(Files.createTempFile("news", ".tsv").toString());
		Activity flash = Harness.launch();
		Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Không có kết nối mạng hoặc server đang bảo trì. Xin vui lòng thử lại.", ShadowToast.getTextOfLatestToast());
		// Harness.urls counts every request since serve, so four entries mean the first try plus
		// three more.
		assertEquals(4, Harness.urls.size());
		assertFalse(flash.isFinishing());
		assertNull(shadowOf(flash).getNextStartedActivity());
	}
}
