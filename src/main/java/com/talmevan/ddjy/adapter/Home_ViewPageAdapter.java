package com.talmevan.ddjy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a tab screen's ViewPager, one fragment each, in the order of the list; the tab screens
 * select pages by these indexes.
 */
public class Home_ViewPageAdapter extends FragmentPagerAdapter {
	List<Fragment> allfragment;

	public Home_ViewPageAdapter(FragmentManager fm, List<Fragment> allfragment) {
		super(fm);
		// The list is kept as given, so getItem hands back the caller's own fragment instances.
		this.allfragment = allfragment;
	}

	@Override
	public Fragment getItem(int position) {
		return allfragment.get(position);
	}

	@Override
	public int getCount() {
		return allfragment.size();
	}
}
