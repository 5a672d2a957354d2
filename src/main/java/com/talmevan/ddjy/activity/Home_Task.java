/*
 * Two-tab task screen. A ViewPager holds a task list page at index 0 and a rank page at index 1.
 * The tab headers and the pager drive each other: tapping a header colours both headers and moves
 * the pager, and swiping the pager applies the same colouring through the page listener. An add
 * button opens AddTask, but it is hidden when the task-creation permission check fails. Back moves
 * the whole task to the background.
 */
package com.talmevan.ddjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.Home_ViewPageAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.fragment.Home_Task_List;
import com.talmevan.ddjy.fragment.Home_Task_Rank;
import com.talmevan.ddjy.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Home_Task extends FragmentActivity {

	/**
	 * Each tab is a layout and text pair; the selected tab gets a white background with topbar_bg
	 * text, and the other tab gets the reverse.
	 */
	RelativeLayout home_task_list_layout;
	RelativeLayout home_task_rank_layout;
	TextView home_task_list;
	TextView home_task_rank;
	ImageView home_task_add;
	ViewPager home_task_viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_task);
		initview();
		super.onCreate(savedInstanceState);
	}

	private void initview() {
		home_task_list_layout = (RelativeLayout) findViewById(R.id.home_task_list_layout);
		home_task_rank_layout = (RelativeLayout) findViewById(R.id.home_task_rank_layout);
		home_task_list = (TextView) findViewById(R.id.home_task_list);
		home_task_rank = (TextView) findViewById(R.id.home_task_rank);
		home_task_add = (ImageView) findViewById(R.id.home_task_add);
		home_task_viewpager = (ViewPager) findViewById(R.id.home_task_viewpager);
		// Selects the list tab by highlighting its pair, inverting the rank pair and showing page
		// 0.
		home_task_list_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				home_task_list_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_task_list.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_task_rank_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_task_rank.setTextColor(getResources().getColor(R.color.white));
				home_task_viewpager.setCurrentItem(0);
			}
		});
		// Mirror of the list tab handler; it highlights the rank pair and shows page 1.
		home_task_rank_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				home_task_list_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_task_list.setTextColor(getResources().getColor(R.color.white));
				home_task_rank_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_task_rank.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_task_viewpager.setCurrentItem(1);
			}
		});

		// The order in which fragments are added fixes the page indices, so the list must come
		// first and the rank second to match the setCurrentItem values used by the tab handlers.
		Home_Task_List home_Task_List = new Home_Task_List();
		Home_Task_Rank home_Task_Rank = new Home_Task_Rank();
		List<Fragment> allfragment = new ArrayList<Fragment>();
		allfragment.add(home_Task_List);
		allfragment.add(home_Task_Rank);

		home_task_viewpager.setAdapter(new Home_ViewPageAdapter(getSupportFragmentManager(), allfragment));
		// Keeps the tab colours in step when the page changes by swiping rather than by a tab tap.
		home_task_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		home_task_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home_Task.this, AddTask.class);
				startActivity(intent);
			}
		});
		// The add button stays visible unless AppUtil.checkpermission returns false for
		// Constant.Task_Create_Item.
		boolean havepermission = AppUtil.checkpermission(Home_Task.this, Constant.Task_Create_Item);
		if (!havepermission) {
			home_task_add.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics needs onResume and onPause called in pairs to measure this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 is the list page; any other position is coloured as the rank page.
			switch (position) {
			case 0:
				home_task_list_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_task_list.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_task_rank_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_task_rank.setTextColor(getResources().getColor(R.color.white));
				home_task_viewpager.setCurrentItem(0);
				break;
			default:
				home_task_list_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_task_list.setTextColor(getResources().getColor(R.color.white));
				home_task_rank_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_task_rank.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_task_viewpager.setCurrentItem(1);
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background instead of leaving this screen; super.onKeyDown is
		// not called for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		return false;
	}
}
