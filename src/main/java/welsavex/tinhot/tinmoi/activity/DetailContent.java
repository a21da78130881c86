/*
 * Shows one article in a WebView and lets the reader leave it with a swipe, the back key or a
 * button. onCreate takes the title, description and zone name from the launching intent and
 * renders them at once with a loading notice. It then fetches the full article and retries once if
 * the request fails. Results come back through a Handler that re-renders the page or shows a
 * failure notice. Font size is shared app-wide through Data, and changeFont cycles and persists it
 * before re-rendering.
 */
package welsavex.tinhot.tinmoi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import welsavex.tinhot.tinmoi.Utils;
import welsavex.tinhot.tinmoi.common.Data;
import welsavex.tinhot.tinmoi.common.SimpleGestureFilter;
import welsavex.tinhot.tinmoi.tinnhanh.R;

import org.json.JSONObject;

public class DetailContent extends Activity implements SimpleGestureFilter.SimpleGestureListener
{
	private TextView textViewZoneName;
	private WebView webView;
	private String contentDes, contentTitle, contentBody;
	private int countRequest = 0;
	private SimpleGestureFilter detector;
	private VelocityTracker mVelocityTrackerBack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_content);
		detector = new SimpleGestureFilter(this, this);
		textViewZoneName = (TextView) findViewById(R.id.textViewZoneName);
		webView =  (WebView) findViewById(R.id.webView);
		// Touches inside the WebView are also passed to the activity. Returning false still lets
		// the WebView scroll.
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				DetailContent.this.onTouchEvent(event);
				return false;
			}
		});
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		if(getIntent() != null)
		{
			int contentId  = getIntent().getIntExtra("CONTENTID", 0);
			contentDes = getIntent().getStringExtra("CONTENTDES");
			contentTitle = getIntent().getStringExtra("CONTENTTITLE");
			// Placeholder body shown until the fetch completes.
			contentBody = " </br> </br> Đang tải dữ liệu bài viết.";
			textViewZoneName.setText(getIntent().getStringExtra("CONTENTZONENAME"));
			setDataWebView();
			getContent(contentId);
		}
	}

	private void trackVelocityBack(MotionEvent ev)
	{
		if (mVelocityTrackerBack == null)
		{
			mVelocityTrackerBack = VelocityTracker.obtain();
		}
		mVelocityTrackerBack.addMovement(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		try
		{
			// Every touch goes through the gesture detector before normal dispatch, so swipes are
			// recognized anywhere on screen. If either step throws, the event is reported as
			// consumed.
			detector.onTouchEvent(me);
			return super.dispatchTouchEvent(me);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onSwipe(int direction)
	{
		switch (direction)
		{
			// Only direction code 4 from SimpleGestureFilter closes the screen; other directions
			// are ignored.
			case 4: 
				onBack();
				break;
		}
	}

	@Override
	public void onDoubleTap()
	{
	}

	@Override
	public void onBackPressed()
	{
		onBack();
	}

	public void onBack()
	{
		finish();
		// Called after finish so the exit uses the pop and slide-out animations.
		overridePendingTransition(R.anim.stack_pop, R.anim.slide_out);
	}

	public void onClickBack(View v)
	{
		onBack();
	}

	/**
	 * Created on the thread that constructs the activity, so renders triggered by network
	 * callbacks run there. A message with what 0 renders the fetched article; what 1 replaces the
	 * body with a failure notice first.
	 */
	Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				setDataWebView();
			}
			else if(msg.what == 1)
			{
				contentBody = " </br> </br> Không tải được bài viết. Xin vui lòng thử lại sau.";
				setDataWebView();
			}
			return false;
		}
	});

	private void setDataWebView()
	{
		// Nothing is rendered while the body is null.
		if(contentBody != null)
		{
			// The title is one size step larger than the text. For example, a FONT_SIZE of 3 gives
			// size 4 for the title.
			String dataHtmlTitle = " <font size=\""+ (Data.FONT_SIZE + 1) + "\">" + contentTitle +"</font> </br></br>";
			String dataHtmlDes = " <font size=\""+ Data.FONT_SIZE + "\">"+ contentDes + "</font></br>";
			String dataHtmlBody = " <font size=\""+ Data.FONT_SIZE + "\">"+ contentBody + "</font> </br></br></br>";
			webView.loadDataWithBaseURL(null,  "<html> <body> "+ dataHtmlTitle + dataHtmlDes + dataHtmlBody + "</body></html>"
			, "text/html" ,"UTF-8", null);
		}
	}

	public void changeFont(View v)
	{
		// Cycles through FONT_LISTS and wraps. With three entries, index 2 becomes 3, which resets
		// to 0.
		Data.indexFont ++;
		if(Data.indexFont >= Data.FONT_LISTS.length)
		{
			Data.indexFont = 0;
		}
		Toast.makeText(this, "Đang thay đổi cỡ chữ.", Toast.LENGTH_LONG).show();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("TIN_NHANH", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("INDEX_FONT", Data.indexFont);
		editor.commit();
		// Reads back the value just committed. FlashActivity loads the same key at startup, so the
		// choice survives restarts.
		Data.indexFont = settings.getInt("INDEX_FONT", 1);
		Data.FONT_SIZE = Data.FONT_LISTS[Data.indexFont];
		setDataWebView();
	}

	public void getContent(int contentId)
	{
		// Counts attempts for this screen, and onFailure uses it to allow one retry.
		countRequest ++;
		// An empty body marks the article as not yet loaded; onFailure only retries or reports
		// while it stays empty.
		contentBody = "";
		String url = Utils.URL_CONTENTDETAIL.replace("@lid@", contentId+"");
		Utils.log("url = " + url);
		Utils.client.get(url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				String data = new String(response);
				if(data != null)
				{
					try
					{
						// Expects data.linfo with content, title, desc and posttime. A missing key
						// throws and is reported as a failure.
						JSONObject linfojsonObjectData = new JSONObject(data).getJSONObject("data").getJSONObject("linfo");
						contentBody = linfojsonObjectData.getString("content").replaceAll("\n", "");
						contentTitle = linfojsonObjectData.getString("title").replaceAll("\n", "");
						contentDes = linfojsonObjectData.getString("desc").replaceAll("\n", "");
						long timeStart = linfojsonObjectData.getLong("posttime");
						// A non-positive posttime is treated as a failed load, so the fetched body
						// is replaced by the failure notice.
						if(timeStart <= 0)
						{
							handler.sendEmptyMessage(1);
						}
						else
						{
							handler.sendEmptyMessage(0);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}
			@Override
			public void onFinish()
			{
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
			{
				Utils.log("onFailure "+ countRequest);
				if(contentBody.length() == 0)
				{
					// The first call sets the count to 1 and allows a retry; the retry sets it to
					// 2, and a second failure shows the notice.
					if(countRequest < 2)
					{
						getContent(contentId);
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
				}
			}
		});
	}
}
