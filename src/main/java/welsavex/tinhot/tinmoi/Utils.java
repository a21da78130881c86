/*
 * Holds the constants and shared objects the activities use: API endpoint templates, the image
 * cache folder name, a single HTTP client, the image display options for avatars, and a logging
 * helper that writes at error level under one tag.
 */
package welsavex.tinhot.tinmoi;

import android.graphics.Bitmap;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import welsavex.tinhot.tinmoi.tinnhanh.R;

public class Utils
{
	public static final String URL_LISTZONES = "http://api.newsfeed.example/news/v0.1/websites";
	/**
	 * The query holds literal tokens zoneID and contentID; callers must substitute them before
	 * requesting.
	 */
	public static final String URL_ARTICLES = "http://api.newsfeed.example/news/v0.1/articles?sid=999&cid=zoneID&lid=contentID&count=20";
	public static final String URL_CONTENTDETAIL = "http://api.newsfeed.example/news/v0.1/article?lid=@lid@";
	public static final String FOLDER_IMAGE_CACHE = "Tin Nhanh";
	public static final int FRAGMENT_ = 0, FRAGMENT_FLASH = 0;
	/**
	 * One client instance is shared by every request in the app.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Empty, pending and failed loads all show the same default drawable. RGB_565 uses two bytes
	 * per pixel instead of four, halving bitmap memory.
	 */
	public static DisplayImageOptions optionsAvatar = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_df)
	.showStubImage(R.drawable.icon_df)
	.showImageOnFail(R.drawable.icon_df)
	.cacheInMemory()
	.cacheOnDisc()
	.delayBeforeLoading(0)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new SimpleBitmapDisplayer())
	.build();

	public static void log(String log)
	{
		Log.e("tinnhanh", log);
	}
}
