package com.talmevan.ddjy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.util.AppUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Test support: one stand-in server for the run, the app's auth portal setting pointed at it, a
 * login as the Login screen does it, and a bounded wait on the paused main looper.
 */
public class StandIn {
	public static final String AUTH_CODE = "DDJY2026";
	public static final String USER = "admin";
	public static final String PASSWORD = "123456";

	private static StandInServer server;

	/** Starts the server once; call before the app first uses HttpUtil. */
	public static synchronized StandInServer start() {
		if (server == null) {
			try {
				server = StandInServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("ddjy.auth.url", server.getAuthUrl());
		}
		return server;
	}

	/** Registers and logs in through HttpUtil and stores the metadata, as Login does on success. */
	public static void login(Context context) {
		start();
		HttpUtil.Register(context, AUTH_CODE);
		HttpUtil.Login(context, USER, PASSWORD);
		HttpUtil.GetMetaData(context);
		AppUtil.saveAuthCode(context, AUTH_CODE);
		AppUtil.saveUserName(context, USER);
		AppUtil.savePassword(context, PASSWORD);
		AppUtil.saveLoginstatus(context, true);
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
