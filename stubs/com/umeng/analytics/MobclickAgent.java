package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's client, which no registry reached here serves. It keeps
 * only the static members the app calls, and records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
