/*
 * Hosts the four main screens as tabs of a TabHost and drives a custom bottom bar of four layouts,
 * each with an icon and a label. onCreate adds the tabs in a fixed order (5s, suggest, task,
 * mine), so the tab indices 0 to 3 that onClick uses follow that order. A click on a bar layout
 * changes the current tab. The tab-change listener then repaints every icon and label so that one
 * entry shows its selected drawable and colour. The TabHost is held in a public static field, so
 * it is shared beyond this instance.
 */
package com.talmevan.ddjy.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.util.AppUtil;
import com.umeng.update.UmengUpdateAgent;

@SuppressLint("ShowToast")
public class MainActivity extends TabActivity implements View.OnClickListener {
	private String TAG = "MainActivity";
	/**
	 * Assigned in onCreate and null before that; each new instance overwrites it with its own
	 * host.
	 */
	public static TabHost mTabHost;

	RelativeLayout home_5s_layout, home_suggest_layout, home_task_layout,
			home_mine_layout;
	ImageView main_5s_iv, main_suggest_iv, main_task_iv, main_mine_iv;
	TextView main_5s_tv, main_suggest_tv, main_task_tv, main_mine_tv;

	Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set, because the window refuses feature requests once
		// content has been added, so it runs ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppUtil.setpermission(this);
		// Lets the update agent check over any network, not only Wi-Fi, before the forced update
		// check below.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.forceUpdate(this);

		setContentView(R.layout.activity_main);
		// Called after setContentView so the host is the one inflated from activity_main.
		mTabHost = getTabHost();

		// One shared toast instance, centred on screen.
		mToast = Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		TabSpec home5sSpec = mTabHost.newTabSpec("5s");
		TabSpec homesuggestSpec = mTabHost.newTabSpec("suggest");
		TabSpec hometaskSpec = mTabHost.newTabSpec("task");
		TabSpec homemineSpec = mTabHost.newTabSpec("mine");

		home5sSpec.setIndicator("5s").setContent(
				new Intent(this, Home_5S.class));
		homesuggestSpec.setIndicator("suggest").setContent(
				new Intent(this, Home_Suggest.class));
		hometaskSpec.setIndicator("task").setContent(
				new Intent(this, Home_Task.class));
		homemineSpec.setIndicator("mine").setContent(
				new Intent(this, Home_Mine.class));
		// The add order fixes the indices as 0 = 5s, 1 = suggest, 2 = task and 3 = mine, and the
		// switch in onClick depends on it.
		mTabHost.addTab(home5sSpec);
		mTabHost.addTab(homesuggestSpec);
		mTabHost.addTab(hometaskSpec);
		mTabHost.addTab(homemineSpec);

		// The first addTab already makes tab 0 current, and the listener is attached only later,
		// so this call repaints nothing; the bar's first look comes from the layout.
		mTabHost.setCurrentTab(0);
		home_5s_layout = (RelativeLayout) this
				.findViewById(R.id.home_5s_layout);
		home_suggest_layout = (RelativeLayout) this
				.findViewById(R.id.home_suggest_layout);
		home_task_layout = (RelativeLayout) this
				.findViewById(R.id.home_task_layout);
		home_mine_layout = (RelativeLayout) this
				.findViewById(R.id.home_mine_layout);

		main_5s_iv = (ImageView) this.findViewById(R.id.main_5s_iv);
		main_suggest_iv = (ImageView) this.findViewById(R.id.main_suggest_iv);
		main_task_iv = (ImageView) this.findViewById(R.id.main_task_iv);
		main_mine_iv = (ImageView) this.findViewById(R.id.main_mine_iv);

		main_5s_tv = (TextView) this.findViewById(R.id.main_5s_tv);
		main_suggest_tv = (TextView) this.findViewById(R.id.main_suggest_tv);
		main_task_tv = (TextView) this.findViewById(R.id.main_task_tv);
		main_mine_tv = (TextView) this.findViewById(R.id.main_mine_tv);

		// All four layouts share this activity as their listener, and onClick tells them apart by
		// view id.
		home_5s_layout.setOnClickListener(this);
		home_suggest_layout.setOnClickListener(this);
		home_task_layout.setOnClickListener(this);
		home_mine_layout.setOnClickListener(this);

		// Highlight the bottom bar entry matching the selected tab
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the tags given to newTabSpec; any id other than the first three
				// falls to the last branch, which marks mine as selected.
				if (tabId.equals("5s")) {
					main_5s_iv.setImageResource(R.drawable.icon_menu_5s_on);
					main_suggest_iv.setImageResource(R.drawable.icon_menu_advice);
					main_task_iv.setImageResource(R.drawable.icon_menu_task);
					main_mine_iv.setImageResource(R.drawable.icon_menu_user);

					main_5s_tv.setTextColor(getResources().getColor(
							R.color.topbar_bg));
					main_suggest_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_task_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_mine_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));

				} else if (tabId.equals("suggest")) {
					main_5s_iv.setImageResource(R.drawable.icon_menu_5s);
					main_suggest_iv
							.setImageResource(R.drawable.icon_menu_advice_on);
					main_task_iv.setImageResource(R.drawable.icon_menu_task);
					main_mine_iv.setImageResource(R.drawable.icon_menu_user);

					main_5s_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_suggest_tv.setTextColor(getResources().getColor(
							R.color.topbar_bg));
					main_task_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_mine_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));

				} else if (tabId.equals("task")) {
					main_5s_iv.setImageResource(R.drawable.icon_menu_5s);
					main_suggest_iv.setImageResource(R.drawable.icon_menu_advice);
					main_task_iv
							.setImageResource(R.drawable.icon_menu_task_on);
					main_mine_iv.setImageResource(R.drawable.icon_menu_user);

					main_5s_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_suggest_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_task_tv.setTextColor(getResources().getColor(
							R.color.topbar_bg));
					main_mine_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
				} else {
					main_5s_iv.setImageResource(R.drawable.icon_menu_5s);
					main_suggest_iv.setImageResource(R.drawable.icon_menu_advice);
					main_task_iv.setImageResource(R.drawable.icon_menu_task);
					main_mine_iv.setImageResource(R.drawable.icon_menu_user_on);

					main_5s_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_suggest_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_task_tv.setTextColor(getResources().getColor(
							R.color.buttom_noselect_col));
					main_mine_tv.setTextColor(getResources().getColor(
							R.color.topbar_bg));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each case maps a bar layout to the tab index it was added at in onCreate.
		switch (v.getId()) {
		case R.id.home_5s_layout:
			mTabHost.setCurrentTab(0);
			break;
		case R.id.home_suggest_layout:
			// Skips the call when the tab is already current.
			if (mTabHost.getCurrentTab() != 1) {
				mTabHost.setCurrentTab(1);
			}

			break;
		case R.id.home_task_layout:
			if (mTabHost.getCurrentTab() != 2) {
				mTabHost.setCurrentTab(2);
			}

			break;
		case R.id.home_mine_layout:
			if (mTabHost.getCurrentTab() != 3) {
				mTabHost.setCurrentTab(3);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back sends the whole task to the background instead of finishing, so the tab host
			// and its tab activities stay alive.
			moveTaskToBack(true);
			break;

		default:
			break;
		}
		return false;
	}
}
