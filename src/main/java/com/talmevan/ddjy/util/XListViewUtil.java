package com.talmevan.ddjy.util;

import com.talmevan.ddjy.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListViewUtil {

	/**
	 * Ends a pull to refresh or a load more on the list, and shows the time of this refresh.
	 */
	public static void endload(XListView listView) {
		// Each stop does nothing unless its load is running, so one call ends whichever the list
		// started.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

}
