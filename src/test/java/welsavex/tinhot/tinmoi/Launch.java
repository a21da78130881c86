package welsavex.tinhot.tinmoi;

import android.app.Activity;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welsavex.tinhot.tinmoi.activity.Harness;
import welsavex.tinhot.tinmoi.tinnhanh.R;

/**
 * Starts the app on its host, Robolectric, with the stub news server: the launcher activity, then
 * the home screen that it opens, and prints what the home screen shows. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Harness.serve(null);
		Activity home = Harness.follow(Harness.launch());
		ListView list = (ListView) Harness.page(home, 0).getView().findViewById(R.id.listViewArticles);
		System.out.println("== " + home.getTitle() + " ==");
		PagerTabStrip tabs = (PagerTabStrip) ((ViewGroup) home.findViewById(R.id.pager)).getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++)
		{
			CharSequence tab = ((TextView) tabs.getChildAt(i)).getText();
			if (tab.length() > 0)
			{
				System.out.println("[tab] " + tab);
			}
		}
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View title = list.getChildAt(i).findViewById(R.id.textView_title);
			if (title != null)
			{
				System.out.println("- " + ((TextView) title).getText());
			}
		}
	}
}
