/*
 * Keeps the one Application object in a static field set by onCreate, and reads manifest meta-data
 * through the package manager for any caller.
 */
package com.ads.ad;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The Application named in the manifest. It keeps itself in a static field so that
 * getMetaDataValue can be called from static initializers, such as SplashAdActivity's.
 */
public class APP extends Application {

	private static APP instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getMetaDataValue dereferences instance, so it can only work once this assignment has
		// run.
		instance = this;
	}

	/** Returns the manifest meta-data value under name as a String. */
	public static String getMetaDataValue(String name) {
		try {
			ApplicationInfo info = instance.getPackageManager().getApplicationInfo(
					instance.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
