/*
 * onCreate binds the views and registers this activity as the single click listener for the four
 * tappable rows, then showinfo fills the text from the stored login values and the cached
 * department and work center tables. onClick routes each tap by view id. Choosing a work center
 * rewrites the stored site, department and work center ids and calls showinfo again, so the screen
 * reflects the new choice. A sync runs the metadata request on a worker thread and hands its
 * result back to the UI thread. The back key never finishes the screen.
 */
package com.talmevan.ddjy.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.UserSite;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "mine" tab: the signed-in user's name, employee id, department, work center, score and the
 * app's version; switching the work center among the user's sites, syncing the metadata again,
 * changing the password and logging out.
 */
public class Home_Mine extends BaseActivity implements View.OnClickListener {

	/**
	 * The two work center fields always show the same name, since showinfo sets both from one
	 * lookup.
	 */
	TextView home_mine_name, home_mine_id, home_mine_dep, home_mine_myworkcenter, home_mine_score,
			home_mine_version, home_mine_workcenter;
	View home_mine_workcenter_layout, home_mine_changepwdlayout, home_mine_sync, exit;
	/**
	 * Rebuilt each time the chooser opens; it is kept in a field so the list and root click
	 * listeners can dismiss the window that is showing.
	 */
	PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_mine);
		// The views must be bound first, because showinfo writes to them.
		initview();
		showinfo();
	}

	private void initview() {
		home_mine_name = (TextView) findViewById(R.id.home_mine_name);
		home_mine_id = (TextView) findViewById(R.id.home_mine_id);
		home_mine_dep = (TextView) findViewById(R.id.home_mine_dep);
		home_mine_myworkcenter = (TextView) findViewById(R.id.home_mine_myworkcenter);
		home_mine_score = (TextView) findViewById(R.id.home_mine_score);
		home_mine_version = (TextView) findViewById(R.id.home_mine_version);
		home_mine_workcenter = (TextView) findViewById(R.id.home_mine_workcenter);
		home_mine_workcenter_layout = findViewById(R.id.home_mine_workcenter_layout);
		home_mine_changepwdlayout = findViewById(R.id.home_mine_changepwdlayout);
		home_mine_sync = findViewById(R.id.home_mine_sync);
		exit = findViewById(R.id.exit);
		home_mine_workcenter_layout.setOnClickListener(this);
		home_mine_changepwdlayout.setOnClickListener(this);
		home_mine_sync.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	/** Fills the fields from the stored login and the cached department and work center. */
	private void showinfo() {
		home_mine_name.setText(AppUtil.getEmployeeName(this));
		home_mine_id.setText(AppUtil.getEmployeeId(this));
		// The stored ids are looked up in the cached tables, and an id with no cached row shows as
		// an empty string.
		home_mine_dep.setText(getdepname(AppUtil.getDepartmentId(this)));
		String workcentername = getworkcentername(AppUtil.getWorkCenterId(this));
		home_mine_myworkcenter.setText(workcentername);
		home_mine_workcenter.setText(workcentername);
		// Concatenating with "" turns the score into a String; passing a bare int to setText would
		// be taken as a string resource id.
		home_mine_score.setText("" + AppUtil.getPoint(this));
		// The version lookup can throw; catching it here leaves only the version field unset,
		// after the other fields are already filled.
		try {
			home_mine_version.setText(AppUtil.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getdepname(int depid) {
		Department dep = DBUtil.getDepartment(this, depid);
		return dep == null ? "" : dep.getDepartmentname();
	}

	private String getworkcentername(int workcenterid) {
		WorkCenter center = DBUtil.getWorkCenterByworkcenterid(this, workcenterid);
		return center == null ? "" : center.getWorkcentername();
	}

	@Override
	public void onClick(View v) {
		// All four rows share this listener, so the tapped view's id decides the action.
		switch (v.getId()) {
		case R.id.home_mine_workcenter_layout:
			choiceworkcenter();
			break;
		case R.id.home_mine_sync:
			sync();
			break;
		case R.id.home_mine_changepwdlayout:
			Intent intent = new Intent();
			intent.setClass(Home_Mine.this, FindPassword.class);
			startActivity(intent);
			break;
		case R.id.exit:
			// The saved login is dropped, so the next start stays on Login; finishing this tab
			// finishes the main tabs too.
			AppUtil.saveLoginstatus(Home_Mine.this, false);
			AppUtil.deletePassword(Home_Mine.this);
			Intent loginintent = new Intent();
			loginintent.setClass(Home_Mine.this, Login.class);
			startActivity(loginintent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Lists the user's sites by department and work center, marking the current one; the one
	 * chosen is saved and announced with Constant.ChangeUserSite, on which the 5S and suggestion
	 * lists reload.
	 */
	private void choiceworkcenter() {
		// Declared final so the item listener can map a tapped position back to its site; allname
		// is built in the same order, so row i of the list is allusersite.get(i).
		final List<UserSite> allusersite = DBUtil.getAllUserSite(this);
		List<String> allname = new ArrayList<String>();
		// Stays -1 when no site matches both stored ids; a later match overwrites an earlier one.
		int selection = -1;
		for (int i = 0; i < allusersite.size(); i++) {
			UserSite usersite = allusersite.get(i);
			allname.add(getdepname(usersite.getDepartmentid()) + " " + getworkcentername(usersite.getWorkcenterid()));
			// A row is marked current only when both its work center and its department equal the
			// stored ids.
			if (usersite.getWorkcenterid() == AppUtil.getWorkCenterId(this)
					&& usersite.getDepartmentid() == AppUtil.getDepartmentId(this)) {
				selection = i;
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_mine_choiceworkcenter, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		ListView popupwindow_mine_listview = (ListView) view.findViewById(R.id.popupwindow_mine_listview);
		popupwindow_mine_listview.setAdapter(new PopwindowSelectAdapter(allname, selection, this));
		popupwindow_mine_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The three ids are saved before showinfo rereads them, and the broadcast goes out
				// only after they are stored, so any receiver reads the new site.
				mPopupWindow.dismiss();
				UserSite usersite = allusersite.get(position);
				AppUtil.saveWorkCenterId(Home_Mine.this, usersite.getWorkcenterid());
				AppUtil.saveDepartmentId(Home_Mine.this, usersite.getDepartmentid());
				AppUtil.saveSiteId(Home_Mine.this, usersite.getSiteid());
				showinfo();
				Intent intent = new Intent();
				intent.setAction(Constant.ChangeUserSite);
				sendBroadcast(intent);
			}
		});
		// A tap on the popup's root view, outside the list rows, closes it without changing the
		// site.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
		// The anchor view only supplies the window; Gravity.TOP with zero offsets places the popup
		// at the top of the screen.
		mPopupWindow.showAtLocation(home_mine_workcenter_layout, Gravity.TOP, 0, 0);
	}

	/** Fetches the metadata (SYS003) again into the database. */
	private void sync() {
		// Without a network, no request is made and no loading dialog appears.
		if (!BaseUtils.isNetWork(this)) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("正在同步");
		// The request runs off the UI thread; the dialog, the toasts and the fields are touched
		// only inside runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String ResponseCode = HttpUtil.GetMetaData(Home_Mine.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed on both outcomes, before the result is shown.
						dismissProgressDialog();
						// The code is compared with Constant.Success ignoring case; on success the
						// fields are refreshed from the newly synced tables.
						if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
							showinfo();
							showToast("同步成功");
						} else {
							showToast("同步失败");
						}
					}
				});
			}
		}).start();
	}

	//返回键退出到后台
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The task goes to the background instead of this activity finishing, so the tab keeps
			// its state.
			moveTaskToBack(true);
		}
		// Skipping super means no key gets the default handling, so back never reaches the default
		// finish.
		return false;
	}
}
