package welsavex.tinhot.tinmoi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import newsapi.NewsServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import welsavex.tinhot.tinmoi.Utils;

/**
 * For the tests and the launcher: serves the stub news API on port 80 (the hosts file points the
 * app's host there), and starts the app's screens the way Android does, from the intents that the
 * app itself makes.
 */
public class Harness
{
	/** Every URL that the app's client (Utils.client) asked for since the last serve. */
	public static final List<String> urls = new CopyOnWriteArrayList<>();
	private static final List<ActivityController<?>> started = new ArrayList<>();
	static HttpServer server;

	/**
	 * Closes the screens of the test before, serves the data file (null: the stub's own) and gives
	 * the app a client that records its URLs.
	 */
	public static void serve(String data) throws Exception
	{
		for (ActivityController<?> controller : started)
		{
			controller.close();
		}
		started.clear();
		if (server != null)
		{
			server.stop(0);
		}
		server = NewsServer.start(80, Paths.get(data == null ? "stubs/newsapi/news.tsv" : data));
		urls.clear();
		Utils.client = new AsyncHttpClient()
		{
			@Override
			public RequestHandle get(String url, ResponseHandlerInterface responseHandler)
			{
				urls.add(url);
				return super.get(url, responseHandler);
			}
		};
	}

	/** The activity of the manifest's launcher intent, as a tap on the app's icon starts it. */
	public static Activity launch() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Waits until the activity starts another, and starts that one. */
	public static Activity follow(Activity activity) throws Exception
	{
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return start(shadowOf(activity).getNextStartedActivity());
	}

	public static Activity start(Intent intent) throws Exception
	{
		// A finger starts the app and works it, so its windows are in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** The article list page of the home screen at the position, once its list shows rows. */
	public static ListArticles page(Activity home, int position) throws InterruptedException
	{
		ListArticles[] page = new ListArticles[1];
		waitFor(() ->
		{
			for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
			{
				if (fragment.getArguments().getInt("position") == position)
				{
					page[0] = (ListArticles) fragment;
				}
			}
			return page[0] != null && page[0].listView != null && page[0].listView.getChildCount() > 1;
		});
		return page[0];
	}

	/** A finger dragged over the view from one point to another in 100 ms. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY)
	{
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int step = 1; step <= 10; step++)
		{
			float x = fromX + (toX - fromX) * step / 10, y = fromY + (toY - fromY) * step / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The view of the activity that shows the text, as a finger finds it. */
	public static View withText(Activity activity, String text)
	{
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Runs the main looper, its clock going forward, until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
