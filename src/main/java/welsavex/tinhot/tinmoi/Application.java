/*
 * Sets up the shared image loader once, when the app process starts, so every screen that displays
 * images uses the same disk cache, memory cache and thread settings. onCreate calls
 * initImageLoader, which sizes the memory cache from the device's memory class, picks a one-thread
 * or three-thread configuration by platform version, and passes it to the ImageLoader singleton.
 */
package welsavex.tinhot.tinmoi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Application extends android.app.Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		initImageLoader();
	}

	private void initImageLoader()
	{
		// Cached images go to a folder named by Utils.FOLDER_IMAGE_CACHE; file names are MD5
		// hashes of the image URI.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), Utils.FOLDER_IMAGE_CACHE);
		// Fallback of 1 MB, used only on versions before HONEYCOMB, where getMemoryClass is not
		// called.
		int memoryCacheSize = 1024 * 1024;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			int memClass = ((ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// The memory class is in megabytes, so one sixteenth of it is kept. For example, 64
			// gives 4 MB. Integer division means a class below 16 gives a zero-size cache.
			memoryCacheSize = (memClass / 16) * 1024 * 1024;
		}
		ImageLoaderConfiguration config = null;
		// The bound includes HONEYCOMB, so API 11 gets the computed cache size but the
		// single-thread, lowest-priority setup.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
		{
			config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(0)
			.threadPoolSize(1)
			.memoryCache(new LRULimitedMemoryCache(memoryCacheSize))
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.discCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		}
		else
		{
			config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(Thread.NORM_PRIORITY - 1)
			.threadPoolSize(3)
			.memoryCache(new LruMemoryCache(memoryCacheSize))
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.discCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		}
		// Must run before any ImageLoader.getInstance() call displays an image.
		ImageLoader.getInstance().init(config);
	}
}
