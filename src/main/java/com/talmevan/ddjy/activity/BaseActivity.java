package com.talmevan.ddjy.activity;

import android.app.Activity;
import android.widget.Toast;

import com.talmevan.ddjy.LoadingProgress;

/**
 * Base of the app's screens: a short toast, and the loading dialog shown while a request runs.
 */
public class BaseActivity extends Activity {

	private LoadingProgress progressDialog;

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the loading dialog; the back key closes it. */
	public void showLoading2(String message) {
		showLoading(message, true);
	}

	/** Shows the loading dialog that the back key does not close. */
	public void showLoading2cancel(String message) {
		showLoading(message, false);
	}

	private void showLoading(String message, boolean cancelable) {
		// Any dialog still up is closed first, so a second call never leaves an earlier one on
		// screen with nothing left to dismiss it.
		dismissProgressDialog();
		progressDialog = LoadingProgress.createDialog2(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when not showing, so the next call always builds a fresh dialog.
		progressDialog = null;
	}
}
