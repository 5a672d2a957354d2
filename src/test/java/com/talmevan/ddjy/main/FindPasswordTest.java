/*
 * Robolectric tests of the FindPassword screen. One test changes the password through the server
 * and sets it back. One runs each local check and expects its toast with no dialog. One expects
 * the server's refusal toast when the old password is wrong. The submit helper fills the three
 * fields and clicks submit.
 */
package com.talmevan.ddjy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.EditText;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.FindPassword;
import com.talmevan.ddjy.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: change password (SYS004), its checks and the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	/**
	 * Fills old, new and repeat password, clicks submit and returns the same screen, so calls can
	 * be repeated on one screen.
	 */
	private FindPassword submit(FindPassword screen, String old, String pwd, String pwd2) {
		((EditText) screen.findViewById(R.id.oldpwd)).setText(old);
		((EditText) screen.findViewById(R.id.newpwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.newpwd2)).setText(pwd2);
		screen.findViewById(R.id.submit_btn).performClick();
		return screen;
	}

	@Test
	public void changesThePasswordAtTheServer() {
		Context context = RuntimeEnvironment.getApplication();
		StandIn.login(context);
		FindPassword screen = Robolectric.buildActivity(FindPassword.class).setup().get();
		submit(screen, StandIn.PASSWORD, "654321", "654321");
		// The finally block sets the password back even when an assertion fails, so later tests
		// logging in with StandIn.PASSWORD still succeed.
		try {
			StandIn.waitFor(screen::isFinishing);
			// "0000" is the code HttpUtil.Login returns for a login that the tests treat as
			// accepted.
			assertEquals("0000", HttpUtil.Login(context, StandIn.USER, "654321"));
			assertNotEquals("0000", HttpUtil.Login(context, StandIn.USER, StandIn.PASSWORD));
		} finally {
			HttpUtil.ChangePassword(context, StandIn.USER, "654321", StandIn.PASSWORD);
		}
	}

	@Test
	public void checksStopBeforeSending() {
		// No login here: every case must be stopped by a local check before anything is sent.
		FindPassword screen = Robolectric.buildActivity(FindPassword.class).setup().get();
		// Each row breaks one rule, in the order the checks are tried: empty fields, spaces in
		// each field, then a mismatch between the new password and its repeat.
		String[][] cases = { { "", "a", "a", "请输入原密码" }, { "1", "", "a", "请输入新密码" },
				{ "1", "a", "", "请重复输入新密码" }, { "1 2", "a", "a", "原密码不能包含空格，请重新输入" },
				{ "1", "a b", "a b", "新密码不能包含空格，请重新输入" }, { "1", "ab", "a b", "重复新密码不能包含空格，请重新输入" },
				{ "1", "ab", "ac", "两次密码输入不一致，请重新输入" } };
		for (String[] c : cases) {
			submit(screen, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No dialog was ever opened, which shows that no case reached the sending step.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessage() {
		StandIn.login(RuntimeEnvironment.getApplication());
		FindPassword screen = Robolectric.buildActivity(FindPassword.class).setup().get();
		submit(screen, "wrong", "654321", "654321");
		StandIn.waitFor(() -> "用户名或原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal leaves the screen open so the user can try again.
		assertFalse(screen.isFinishing());
	}
}
