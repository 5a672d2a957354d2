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
import com.talmevan.ddjy.fragment.Home_Suggest_DepRank;
import com.talmevan.ddjy.fragment.Home_Suggest_List;
import com.talmevan.ddjy.fragment.Home_Suggest_StackRank;
import com.talmevan.ddjy.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion home screen with three tabs, list, department rank and staff rank, shown as pages of
 * one ViewPager; the add button is shown only to users allowed to create suggestions.
 */
public class Home_Suggest extends FragmentActivity {

	//列表,部门排行,员工排行,ViewPager
	RelativeLayout home_suggest_list_layout, home_suggest_deprank_layout, home_suggest_stackrank_layout;
	TextView home_suggest_list, home_suggest_deprank, home_suggest_stackrank;
	ImageView home_suggest_add;
	ViewPager home_suggest_viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_suggest);
		initview();
	}

	private void initview() {
		home_suggest_list_layout = (RelativeLayout) findViewById(R.id.home_suggest_list_layout);
		home_suggest_deprank_layout = (RelativeLayout) findViewById(R.id.home_suggest_deprank_layout);
		home_suggest_stackrank_layout = (RelativeLayout) findViewById(R.id.home_suggest_stackrank_layout);
		home_suggest_list = (TextView) findViewById(R.id.home_suggest_list);
		home_suggest_deprank = (TextView) findViewById(R.id.home_suggest_deprank);
		home_suggest_stackrank = (TextView) findViewById(R.id.home_suggest_stackrank);
		home_suggest_add = (ImageView) findViewById(R.id.home_suggest_add);
		home_suggest_viewpager = (ViewPager) findViewById(R.id.home_suggest_viewpager);

		// Tab indexes 0, 1 and 2 are the ViewPager page indexes set up below.
		home_suggest_list_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecttab(0);
			}
		});
		home_suggest_deprank_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecttab(1);
			}
		});
		home_suggest_stackrank_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecttab(2);
			}
		});

		// List order fixes page indexes: 0 is the list, 1 the department rank and 2 the staff
		// rank, matching the tabs above.
		List<Fragment> allfragment = new ArrayList<Fragment>();
		allfragment.add(new Home_Suggest_List());
		allfragment.add(new Home_Suggest_DepRank());
		allfragment.add(new Home_Suggest_StackRank());
		home_suggest_viewpager.setAdapter(new Home_ViewPageAdapter(getSupportFragmentManager(), allfragment));
		// Keeps all three pages alive, so the list keeps its filter buttons and rows on return.
		home_suggest_viewpager.setOffscreenPageLimit(2);
		// Keeps the tab colours in step when the user swipes between pages.
		home_suggest_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		home_suggest_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home_Suggest.this, Add_Suggest.class);
				startActivity(intent);
			}
		});
		//权限控制建议创建
		boolean havepermission = AppUtil.checkpermission(Home_Suggest.this, Constant.Kaizen_Create_Item);
		// Checked once when the screen is built; a later permission change shows only on the next
		// build.
		if (!havepermission) {
			home_suggest_add.setVisibility(View.GONE);
		} else {
			home_suggest_add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The selected tab gets a white background with topbar-coloured text and the others the
	 * reverse, then its page is shown.
	 */
	private void selecttab(int index) {
		RelativeLayout[] layouts = { home_suggest_list_layout, home_suggest_deprank_layout, home_suggest_stackrank_layout };
		TextView[] texts = { home_suggest_list, home_suggest_deprank, home_suggest_stackrank };
		for (int i = 0; i < layouts.length; i++) {
			// Both arrays are read by the same index, so they must list the tabs in the same
			// order.
			layouts[i].setBackgroundColor(getResources().getColor(i == index ? R.color.white : R.color.topbar_bg));
			texts[i].setTextColor(getResources().getColor(i == index ? R.color.topbar_bg : R.color.white));
		}
		// This fires onPageSelected, which calls selecttab again; that stops there, as selecting
		// the page already shown fires nothing.
		home_suggest_viewpager.setCurrentItem(index);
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
			selecttab(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause to report this screen's session to the analytics.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	//返回键退出到后台
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		// Same as the back key in Home_Mine: the task goes to the background and other keys skip
		// the default handling.
		return false;
	}
}
