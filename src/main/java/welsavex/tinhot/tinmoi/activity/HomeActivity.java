/*
 * Builds the home screen as a swipeable pager. onCreate first refills the shared static list
 * Data.zoneArrayListAdded with the zones of Data.zoneArrayList whose zoneAdd flag is set. The
 * adapter then reads that one list for both the page count and the titles, so a page's position
 * and its title always refer to the same zone.
 */
package welsavex.tinhot.tinmoi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.common.Zone;
import welsavex.tinhot.tinmoi.tinnhanh.R;

/**
 * One ListArticles page per added zone, titled with the zone's name.
 */
public class HomeActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Filled before super.onCreate, which may restore pages that read it.
		Data.zoneArrayListAdded.clear();
		for (Zone zone : Data.zoneArrayList)
		{
			// Zones without the flag get no page. With no flagged zone the pager has zero pages.
			if (zone.zoneAdd)
			{
				Data.zoneArrayListAdded.add(zone);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				// Only the position is handed to the page. The zone behind it is whatever sits at
				// that index of Data.zoneArrayListAdded.
				return ListArticles.newInstance(position);
			}

			@Override
			public int getCount()
			{
				return Data.zoneArrayListAdded.size();
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return Data.zoneArrayListAdded.get(position).name;
			}
		});
	}
}
