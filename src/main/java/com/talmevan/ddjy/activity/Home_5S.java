/*
 * Shows two pages in a ViewPager, a find page at index 0 and a rank page at index 1, under two
 * header tabs. Tapping a tab and swiping a page both apply the same colour swap and select the
 * matching page, so the headers and the pager stay in step. An add button opens the screen for
 * creating a new item and is shown only when AppUtil reports the create permission. Resume and
 * pause are passed to the analytics agent. The back key sends the task to the background instead
 * of closing the screen.
 */
package com.talmevan.ddjy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.Home_ViewPageAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.fragment.Home_5s_Find;
import com.talmevan.ddjy.fragment.Home_5s_Rank;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Home_5S extends FragmentActivity {
	
	/**
	 * Tag used for the verbose permission log below.
	 */
	String TAG = "Home_5S";
	
	//找寻,排行,ViewPager
	private TextView home_5s_find_text,home_5s_rank_text;
	private RelativeLayout home_5s_find_layout,home_5s_rank_layout;
	private ImageView home_5s_add;
	private ViewPager home_5s_viewpager;
	//弹出PopupWindow
	SelectPicPopupWindow menuWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_5s);
		initView();
	}
	private void initView() {
		home_5s_find_layout = (RelativeLayout) findViewById(R.id.home_5s_find_layout);
		home_5s_rank_layout = (RelativeLayout) findViewById(R.id.home_5s_rank_layout);
		home_5s_add = (ImageView) findViewById(R.id.home_5s_add);
		home_5s_viewpager = (ViewPager) findViewById(R.id.home_5s_viewpager);
		home_5s_find_text = (TextView) findViewById(R.id.home_5s_find_text);
		home_5s_rank_text = (TextView) findViewById(R.id.home_5s_rank_text);
		//点击找寻
		home_5s_find_layout.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("Recycle") @SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				home_5s_find_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_5s_find_text.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_5s_rank_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_5s_rank_text.setTextColor(getResources().getColor(R.color.white));
				home_5s_viewpager.setCurrentItem(0);
			}
		});
		//点击排行
		home_5s_rank_layout.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("Recycle") @SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				home_5s_find_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_5s_find_text.setTextColor(getResources().getColor(R.color.white));
				home_5s_rank_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_5s_rank_text.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_5s_viewpager.setCurrentItem(1);
			}
		});
		//找寻、排行两个页面
		Home_5s_Find home_5s_Find = new Home_5s_Find();
		Home_5s_Rank home_5s_summary = new Home_5s_Rank();
		List<Fragment> allfragment = new ArrayList<Fragment>();
		allfragment.add(home_5s_Find);
		allfragment.add(home_5s_summary);
		home_5s_viewpager.setAdapter(new Home_ViewPageAdapter(
				getSupportFragmentManager(), allfragment));
		// Without this listener a swipe would change the page but leave the header colours showing
		// the old tab.
		home_5s_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		//添加
		
		home_5s_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击添加事件
				Intent intent = new Intent();
				intent.setClass(Home_5S.this, Add_5s_Find.class);
				startActivity(intent);
			}
		});
		
		//权限控制5S创建
		// The permission is read once while the view is built, so a change in permissions shows
		// only after the activity is created again.
		boolean havepermission = AppUtil.checkpermission(Home_5S.this, Constant.FiveS_Create_Item);
		Log.v(TAG, "havepermission  " + havepermission);
		if(!havepermission){
			// GONE rather than INVISIBLE, so the hidden button also takes up no layout space.
			home_5s_add.setVisibility(View.GONE);
		}else{
			home_5s_add.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only onPageSelected acts; the scroll callbacks are empty because the colours change only
	 * once a page is chosen.
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int i) {

		}

		@Override
		public void onPageScrolled(int i, float v, int i1) {

		}

		@SuppressLint("Recycle") @SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 is treated as the rank page, which fits because the
			// adapter holds exactly two pages.
			if (position == 0) {
				home_5s_find_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_5s_find_text.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_5s_rank_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_5s_rank_text.setTextColor(getResources().getColor(R.color.white));
				home_5s_viewpager.setCurrentItem(0);
			} else {
				home_5s_find_layout.setBackgroundColor(getResources().getColor(R.color.topbar_bg));
				home_5s_find_text.setTextColor(getResources().getColor(R.color.white));
				home_5s_rank_layout.setBackgroundColor(getResources().getColor(R.color.white));
				home_5s_rank_text.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_5s_viewpager.setCurrentItem(1);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is called in onResume and again in onPause, so each visible stretch
		// of this screen is reported as one session.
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
		// Moving the task back keeps this activity alive, so returning to the app shows the same
		// page and tab. Every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		return false;
    }
}
