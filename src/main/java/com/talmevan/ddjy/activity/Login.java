/*
 * Login screen that performs an authorization step before the actual login. On start, the current
 * month is stored, a user already marked as logged in goes straight to MainActivity, and the saved
 * auth code and username are prefilled. The login button validates the input, then calls
 * HttpUtil.Register with the auth code on a worker thread. If that succeeds and a host address is
 * stored, LoginTask logs in. On a successful login the credentials are saved, metadata is fetched,
 * and only then is the login flag set and MainActivity opened.
 */
package com.talmevan.ddjy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;

import java.util.Calendar;

public class Login extends BaseActivity {
	EditText login_username;
	EditText login_pwd;
	EditText login_authcode;

	Button login_btn;
	TextView login_findpwd;
	String TAG = "Login";
	String AuthCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calendar.MONTH is zero-based, so 1 is added to store 1 to 12; March gives 2 + 1 = 3.
		int nowmonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		AppUtil.saveCurrentMonth(this, nowmonth);
		setContentView(R.layout.login);
		initview();
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
		} else {
			boolean is_login = AppUtil.getLoginstatus(this);
			// finish() does not return from onCreate, so the auth code field is still filled after
			// MainActivity is started.
			if (is_login) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			AuthCode = AppUtil.getAuthCode(Login.this);
			Log.v(TAG, "AuthCode loaded, empty: " + TextUtils.isEmpty(AuthCode));
			login_authcode.setText(AuthCode);
		}
	}

	@Override
	protected void onStop() {
		// Dismissing the dialog here clears the loading dialog that the success path leaves open
		// when MainActivity takes over.
		dismissProgressDialog();
		super.onStop();
	}

	private void initview() {
		login_username = (EditText) findViewById(R.id.login_username);
		if (!AppUtil.getUserName(this).equals("") && AppUtil.getUserName(this) != null) {
			login_username.setText(AppUtil.getUserName(this));
		}
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_findpwd = (TextView) findViewById(R.id.login_findpwd);
		login_authcode = (EditText) findViewById(R.id.login_authcode);

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: network, username, password, auth code. The first failure
				// shows a toast and focuses the field concerned.
				if (!BaseUtils.isNetWork(Login.this)) {
					Toast.makeText(Login.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				} else {
					final String UserName = login_username.getText().toString().trim();
					final String Password = login_pwd.getText().toString().trim();
					if (TextUtils.isEmpty(UserName)) {
						showToast("请输入用户名");
						login_username.requestFocus();
					} else if (TextUtils.isEmpty(Password)) {
						showToast("请输入密码");
						login_pwd.requestFocus();
					} else {
						AuthCode = login_authcode.getText().toString().trim();
						if (TextUtils.isEmpty(AuthCode)) {
							showToast("请输入授权码");
							login_authcode.requestFocus();
						} else {
							showLoading2("正在授权中");
							// Register is a network call, so it runs off the main thread, and its
							// result is handled back on the UI thread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									final String RegisterResult = HttpUtil.Register(Login.this, AuthCode);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dismissProgressDialog();
											String hostaddress = AppUtil.getHostAddress(Login.this);
											// An empty result or the text "null", compared without
											// regard to case, counts as a failed authorization.
											// Otherwise, success depends on a host address being
											// stored when AppUtil.getHostAddress is read after
											// Register returns.
											if (TextUtils.isEmpty(RegisterResult) || RegisterResult.equalsIgnoreCase("null")) {
												showToast("授权失败");
											} else {
												if (!TextUtils.isEmpty(hostaddress)) {
													showLoading2("正在登录中");
													// The username and password reach doInBackground as
													// params[0] and params[1].
													new LoginTask().execute(new String[] { UserName, Password });
												} else {
													showToast("授权码错误");
												}
											}
										}
									});
								}
							}).start();
						}
					}
				}
			}
		});
		login_findpwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Login.this, FindPassword.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs HttpUtil.Login in the background. The result decides the path: empty means the server
	 * was unreachable, a case-insensitive match with Constant.Success means logged in, and
	 * anything else means bad credentials.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String UserName = params[0];
			String Password = params[1];
			return HttpUtil.Login(Login.this, UserName, Password);
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				dismissProgressDialog();
				showToast("服务器连接失败");
			} else {
				if (result.equalsIgnoreCase(Constant.Success)) {// 登录成功
					// The auth code, username and password are stored only after the server
					// confirms the login.
					AppUtil.saveAuthCode(Login.this, AuthCode);
					AppUtil.saveUserName(Login.this, login_username.getText().toString().trim());
					AppUtil.savePassword(Login.this, login_pwd.getText().toString().trim());
					// The login flag is saved only after the metadata fetch also returns
					// Constant.Success. If it fails, the next launch shows this screen again
					// instead of jumping to MainActivity.
					new Thread(new Runnable() {

						@Override
						public void run() {
							final String ResponseCode = HttpUtil.GetMetaData(Login.this);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
										AppUtil.saveLoginstatus(Login.this, true);
										Intent intent = new Intent();
										intent.setClass(Login.this, MainActivity.class);
										startActivity(intent);
										finish();
									} else {
										dismissProgressDialog();
										showToast("获取元数据失败");
									}

								}
							});
						}
					}).start();

				} else {
					dismissProgressDialog();
					showToast("登录失败,帐号或密码错误");
				}
			}
			super.onPostExecute(result);
		}

	}
}
