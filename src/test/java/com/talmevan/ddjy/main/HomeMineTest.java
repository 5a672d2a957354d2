/*
 * Robolectric tests of the Home_Mine tab for the user that StandIn logs in. The tests cover the
 * shown user data, the work center switch with its saved ids and broadcast, the metadata sync, the
 * change-password link and log-out. setUp logs in and builds the activity again for each test, and
 * text reads a view's text through StandIn.
 */
package com.talmevan.ddjy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.FindPassword;
import com.talmevan.ddjy.activity.Home_Mine;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 9: the "mine" tab of the logged-in user (admin: sites 1/1/1 and 2/4/5). */
@RunWith(RobolectricTestRunner.class)
public class HomeMineTest {
	private Application context;
	private Home_Mine mine;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StandIn.login(context);
		mine = Robolectric.buildActivity(Home_Mine.class).setup().get();
	}

	private String text(int id) {
		return StandIn.text(mine, id);
	}

	@Test
	public void showsTheUsersData() {
		// The values come from the logged-in user and the stored metadata.
		assertEquals("张伟", text(R.id.home_mine_name));
		assertEquals("E0001", text(R.id.home_mine_id));
		assertEquals("生产部", text(R.id.home_mine_dep));
		assertEquals("冲压车间", text(R.id.home_mine_myworkcenter));
		assertEquals("120", text(R.id.home_mine_score));
		assertEquals("1.0", text(R.id.home_mine_version));
	}

	@Test
	public void switchesWorkCenterSavesAndBroadcasts() {
		final List<Intent> received = new ArrayList<Intent>();
		// The receiver is registered before the click so that the broadcast the switch sends is
		// caught.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(Constant.ChangeUserSite));
		mine.findViewById(R.id.home_mine_workcenter_layout).performClick();
		ListView list = StandIn.popupList(R.id.popupwindow_mine_listview);
		// One entry for each of the user's two sites.
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second site, 2/4/5.
		list.performItemClick(null, 1, 1);
		// Running the main looper delivers the broadcast and the view updates before anything is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, AppUtil.getWorkCenterId(context));
		assertEquals(4, AppUtil.getDepartmentId(context));
		assertEquals(2, AppUtil.getSiteId(context));
		assertEquals("总装线", text(R.id.home_mine_workcenter));
		assertEquals("装配部", text(R.id.home_mine_dep));
		// Exactly one broadcast for one switch.
		assertEquals(1, received.size());
	}

	@Test
	public void syncsTheMetadataAgain() {
		// Emptying the department table first means a non-empty table afterwards can only come
		// from the sync.
		DBUtil.deleteDepartment(context);
		mine.findViewById(R.id.home_mine_sync).performClick();
		StandIn.waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DBUtil.getDepartment(context).isEmpty());
	}

	@Test
	public void opensChangePassword() {
		mine.findViewById(R.id.home_mine_changepwdlayout).performClick();
		assertEquals(FindPassword.class.getName(),
				shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logsOutBackToLogin() {
		mine.findViewById(R.id.exit).performClick();
		// Log-out opens Login and finishes this tab.
		assertEquals(Login.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mine.isFinishing());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// A fresh Login starts nothing by itself, so log-out cleared the saved login that would
		// otherwise forward it straight to the main tabs.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
