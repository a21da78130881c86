/*
 * Checks that the home pager has one page per flagged zone, titled and ordered as in
 * Data.zoneArrayList, and that each page lists its zone's newest article first.
 */
package welsavex.tinhot.tinmoi.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welsavex.tinhot.tinmoi.tinnhanh.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	@Test
	public void showsOnePagePerAddedZoneWithItsArticles() throws Exception
	{
		Harness.serve(null);
		Activity home = Harness.follow(Harness.launch());
		PagerAdapter pages = ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
		// Of the three zones in the default data, two are flagged.
		assertEquals(2, pages.getCount());
		assertEquals("Thời sự", pages.getPageTitle(0));
		assertEquals("Thể thao", pages.getPageTitle(1));
		assertEquals("Thủ đô chuẩn bị đón năm mới", firstTitle(Harness.page(home, 0).listView));
		assertEquals("Vận động viên phá kỷ lục bơi", firstTitle(Harness.page(home, 1).listView));
	}

	/**
	 * Reads the title of row 0 and fails if the list has no rows. Callers obtain the list through
	 * Harness.page, which waits for rows first.
	 */
	static String firstTitle(ListView list)
	{
		return ((TextView) list.getChildAt(0).findViewById(R.id.textView_title)).getText().toString();
	}
}
