/*
 * Robolectric tests of the Login screen and app start. Each test opens Login through the launcher
 * intent after checking that Login is the launcher activity. They fill the auth code, user and
 * password fields, click log-in, and check the started activity, the toast, the login status and
 * the stored metadata. Log-in answers arrive asynchronously, so those tests poll with
 * StandIn.waitFor.
 */
package com.talmevan.ddjy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.FindPassword;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.activity.MainActivity;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the start and the log-in, with its checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Resolves the package's launcher intent and fails unless it names Login, then builds Login
	 * with that same intent.
	 */
	private Login open() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
		assertEquals(Login.class.getName(), launcher.activityInfo.name);
		return Robolectric.buildActivity(Login.class, main).setup().get();
	}

	private void logIn(Login login, String authCode, String user, String password) {
		((EditText) login.findViewById(R.id.login_authcode)).setText(authCode);
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInReachesMainTabsWithMetadata() {
		// An earlier session, logged out: its user sites must be replaced, not appended to.
		StandIn.login(context);
		AppUtil.saveLoginstatus(context, false);
		Login login = open();
		logIn(login, StandIn.AUTH_CODE, StandIn.USER, StandIn.PASSWORD);
		// Log-in finishes in the background, so the test polls until an activity has been started.
		StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(AppUtil.getLoginstatus(context));
		assertFalse(DBUtil.getDepartment(context).isEmpty());
		// Two user sites. If this log-in had appended to the earlier session's sites, the count
		// would be more than 2.
		assertEquals(2, DBUtil.getAllUserSite(context).size());
		// No value in the "app" preferences equals the plain password.
		assertFalse(context.getSharedPreferences("app", Context.MODE_PRIVATE).getAll().containsValue(StandIn.PASSWORD));
	}

	@Test
	public void emptyFieldsShowTheirMessageAndSendNothing() {
		Login login = open();
		// Each row leaves one field empty and expects that field's message.
		String[][] cases = { { "DDJY2026", "", "123456", "请输入用户名" }, { "DDJY2026", "admin", "", "请输入密码" },
				{ "", "admin", "123456", "请输入授权码" } };
		for (String[] c : cases) {
			logIn(login, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No dialog opened, so nothing was sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongAuthCodeAndWrongPasswordShowTheirMessages() {
		// Only the server is started, with no saved login.
		StandIn.start();
		Login login = open();
		// A wrong auth code and a wrong password each get their own message on the same screen.
		logIn(login, "WRONG", StandIn.USER, StandIn.PASSWORD);
		StandIn.waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, StandIn.AUTH_CODE, StandIn.USER, "bad");
		StandIn.waitFor(() -> "登录失败,帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failure sets the login status or leaves Login.
		assertFalse(AppUtil.getLoginstatus(context));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedLoginGoesStraightToMainTabs() {
		StandIn.login(context);
		Login login = open();
		// With a saved login, Login forwards to the main tabs as soon as it is created, without a
		// click.
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void changePasswordLinkOpensFindPassword() {
		Login login = open();
		login.findViewById(R.id.login_findpwd).performClick();
		assertEquals(FindPassword.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
