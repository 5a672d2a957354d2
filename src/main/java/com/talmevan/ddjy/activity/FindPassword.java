/*
 * Lets the signed-in user change their password: the old password and the new one typed twice are
 * checked on the device, then sent to the server from a background thread. The result comes back
 * to the UI thread, which shows the server's message and closes the screen only when the change
 * succeeded. The user name comes from AppUtil, not from a field on this screen.
 */
package com.talmevan.ddjy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.util.AppUtil;

import java.util.List;

public class FindPassword extends BaseActivity implements View.OnClickListener {

	ImageView back;
	EditText oldpwd, newpwd, newpwd2;
	Button submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		initview();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		oldpwd = (EditText) findViewById(R.id.oldpwd);
		newpwd = (EditText) findViewById(R.id.newpwd);
		newpwd2 = (EditText) findViewById(R.id.newpwd2);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		back.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit_btn:
			// The fields are read once per tap, and the final copies are the ones the background
			// thread later sends.
			final String UserName = AppUtil.getUserName(FindPassword.this);
			final String OldPassword = oldpwd.getText().toString();
			final String NewPassword = newpwd.getText().toString();
			String NewPassword2 = newpwd2.getText().toString();
			// Checks run in a fixed order and stop at the first failure, focusing that field, so
			// no request is sent while any check fails. For example, an empty old password is
			// reported before a mismatch between the new ones.
			if (TextUtils.isEmpty(OldPassword)) {
				showToast("请输入原密码");
				oldpwd.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(NewPassword)) {
				showToast("请输入新密码");
				newpwd.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(NewPassword2)) {
				showToast("请重复输入新密码");
				newpwd2.requestFocus();
				return;
			}
			// 原密码不能包含空格
			if (OldPassword.contains(" ")) {
				showToast("原密码不能包含空格，请重新输入");
				oldpwd.requestFocus();
				return;
			}
			// 新密码不能包含空格
			if (NewPassword.contains(" ")) {
				showToast("新密码不能包含空格，请重新输入");
				newpwd.requestFocus();
				return;
			}
			// 重复新密码不能包含空格
			if (NewPassword2.contains(" ")) {
				showToast("重复新密码不能包含空格，请重新输入");
				newpwd2.requestFocus();
				return;
			}
			// 两次密码不一致
			if (!NewPassword.equals(NewPassword2)) {
				showToast("两次密码输入不一致，请重新输入");
				newpwd2.requestFocus();
				return;
			}
			showLoading2("正在修改密码");
			// The HttpUtil call runs on its own thread so the screen stays responsive while the
			// loading dialog is shown.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Object> returnlist = HttpUtil.ChangePassword(
							FindPassword.this, UserName, OldPassword,
							NewPassword);
					// The result list is read on the UI thread: element 0 is the success flag and
					// element 2 the message shown either way. On failure the screen stays open
					// with the fields kept, so the user can edit them and retry.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							boolean IsSuccess = (Boolean) returnlist.get(0);
							String ResponseMessage = (String) returnlist.get(2);
							showToast(ResponseMessage);
							if (IsSuccess) {
								finish();
							}
						}
					});
				}
			}).start();
			break;
		}
	}
}
