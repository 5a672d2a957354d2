package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the app-update service's client, which no registry reached here serves. It keeps
 * only the static members the app calls, and never finds an update.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void forceUpdate(Context context) {
	}
}
