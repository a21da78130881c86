/*
 * Tests that Request.getListZone and Request.getListArticles return lists at once, which fill in
 * later from the server's answers. The test therefore waits until both reach their sizes.
 */
package welsavex.tinhot.tinmoi.network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welsavex.tinhot.tinmoi.activity.Harness;
import welsavex.tinhot.tinmoi.common.Articles;
import welsavex.tinhot.tinmoi.common.Zone;

@RunWith(RobolectricTestRunner.class)
public class RequestTest
{
	@Test
	public void theReturnedListsFillFromTheApi() throws Exception
	{
		Harness.serve(null);
		ArrayList<Zone> zones = Request.getListZone();
		ArrayList<Articles> articles = Request.getListArticles("11");
		Harness.waitFor(() -> zones.size() == 3 && articles.size() == 3);
		assertEquals("Thời sự Thể thao Báo Sáng", zones.get(0).name + " " + zones.get(1).name + " " + zones.get(2).name);
		// Category 11 holds three articles, returned highest lid first: 203 down to 201.
		assertEquals(203, articles.get(0).lid);
		assertEquals("Vận động viên phá kỷ lục bơi", articles.get(0).title);
		assertEquals(201, articles.get(2).lid);
	}
}
