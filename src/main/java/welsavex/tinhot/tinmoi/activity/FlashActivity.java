/*
 * Splash screen that loads the saved font size, then downloads the list of news zones into
 * Data.zoneArrayList before opening HomeActivity. Each request's onFinish checks whether any zones
 * were parsed and retries up to four requests in total. If all fail, it shows a toast and stays on
 * this screen. Navigation and the toast go through a Handler.
 */
package welsavex.tinhot.tinmoi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import welsavex.tinhot.tinmoi.Utils;
import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.common.Zone;
import welsavex.tinhot.tinmoi.tinnhanh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashActivity extends Activity
{
	private Context context;
	private int countRequest = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.layout_flash);
		getData();
		callListZone();
	}

	public void getData()
	{
		SharedPreferences settings = getApplicationContext().getSharedPreferences("TIN_NHANH", Context.MODE_PRIVATE);
		// Defaults to index 1 when no choice was ever saved; the index must be valid for
		// FONT_LISTS.
		Data.indexFont = settings.getInt("INDEX_FONT", 1);
		Data.FONT_SIZE = Data.FONT_LISTS[Data.indexFont];
	}

	public void callListZone()
	{
		// Attempt counter used by onFinish to cap retries.
		countRequest ++;
		String url = Utils.URL_LISTZONES;
		Utils.client.get(url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				String data = new String(response);
				Utils.log("data = " + data);
				// Cleared before parsing, so a parse error leaves the list empty and onFinish
				// treats it as a failure.
				Data.zoneArrayList.clear();
				if(data != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(data);
						JSONArray jsonArray = jsonObject.getJSONArray("websites");
						for (int i = 0; i < jsonArray.length(); i++)
						{
							// For the first website, each category becomes its own zone, sharing
							// the website's url and marked zoneAdd true. Every later website
							// becomes a single zone marked zoneAdd false.
							if(i == 0)
							{
								JSONObject c = jsonArray.getJSONObject(i);
								JSONArray jsonArrayCategories = c.getJSONArray("categories");

								for (int j = 0; j < jsonArrayCategories.length(); j++)
								{
									Zone zone = new Zone();
									JSONObject cCategories = jsonArrayCategories.getJSONObject(j);
									zone.id = cCategories.getString("id");
									zone.name = cCategories.getString("name");
									zone.url = c.getString("url");
									zone.zoneAdd = true;
									Data.zoneArrayList.add(zone);
								}
							}
							else
							{
								JSONObject c = jsonArray.getJSONObject(i);
								Zone zone = new Zone();
								zone.id = c.getString("id");
								zone.name = c.getString("name");
								zone.url = c.getString("url");
								zone.zoneAdd = false;
								Data.zoneArrayList.add(zone);
							}
						}
					}
					catch (Exception e)
					{
						Log.e("tinnhanh", "e = " + e);
					}
				}
			}
			@Override
			public void onFinish()
			{
				// onFinish runs after both success and failure, so network errors also reach this
				// check. Counts 1 to 3 trigger a new request; the fourth empty result sends
				// message 1.
				if(Data.zoneArrayList.size() == 0)
				{
					if(countRequest < 4)
					{
						callListZone();
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
				Utils.log("onFinish");
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
			}
		});
	}

	/**
	 * A message with what 1 shows the connection error toast; any other value opens the home
	 * screen.
	 */
	public Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				Toast.makeText(context, "Không có kết nối mạng hoặc server đang bảo trì. Xin vui lòng thử lại.", Toast.LENGTH_LONG).show();
			}
			else
			{
				startActivity();
			}
			return false;
		}
	});

	private void startActivity()
	{
		Intent intent = new Intent(FlashActivity.this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back from HomeActivity
		// does not return here.
		finish();
	}
}
