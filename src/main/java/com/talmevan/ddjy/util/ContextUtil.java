/*
 * Runs once per process as the Application subclass. onCreate stores the application context,
 * picks the image cache folders and configures the global ImageLoader before any image can load.
 * Its static fields hold state shared across the whole process, such as the permission names that
 * AppUtil.setpermission writes and AppUtil.checkpermission reads, and that state is lost when the
 * process ends.
 */
package com.talmevan.ddjy.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class ContextUtil extends Application {
	private String TAG = "ContextUtil";
	/**
	 * Stays null until onCreate runs, so getInstance returns null before then.
	 */
	private static Context instance;
	public static List<String> imgpaths;
	public static String defaultshowimg;

	/**
	 * Null until the first call to AppUtil.setpermission.
	 */
	public static List<String> allpermissionname;
	public static File filename;
	public static File filename1;

	public static Context getInstance() {
		return instance;
	}

	public static String getDefaultshowimg() {
		return defaultshowimg;
	}

	public static void setDefaultshowimg(String defaultshowimg) {
		ContextUtil.defaultshowimg = defaultshowimg;
	}

	public static List<String> getImgpaths() {
		return imgpaths;
	}

	public static void setImgpaths(List<String> imgpaths) {
		ContextUtil.imgpaths = imgpaths;
	}

	public static List<String> getallpermissionname() {
		return allpermissionname;
	}

	public static void setallpermissionname(List<String> allpermissionname) {
		ContextUtil.allpermissionname = allpermissionname;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = getApplicationContext();
		// Uses fixed sdcard folders when external storage is mounted; otherwise it uses folders
		// under the internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filename = new File("/mnt/sdcard/qts_images");
			filename1 = new File("/mnt/sdcard/qts_images1");
		} else {
			filename = new File(this.getApplicationContext().getFilesDir()
					.getPath() + "/images");
			filename1 = new File(this.getApplicationContext().getFilesDir()
					.getPath() + "/images1");
		}
		
		DisplayImageOptions displayImageOptions;
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
		// The memory cache holds 15*1024*1024 = 15,728,640 bytes, and RGB_565 uses two bytes per
		// pixel. Thread priority is NORM_PRIORITY - 2 = 3, and LIFO loads the newest request
		// first. UnlimitedDiscCache uses filename1 as a reserve when filename is unavailable.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(displayImageOptions)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new UsingFreqLimitedMemoryCache(15 * 1024 * 1024))
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(
						new UnlimitedDiscCache(filename, filename1,
								new Md5FileNameGenerator()))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		//初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}

}
