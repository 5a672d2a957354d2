/*
 * A fragment that shows a paged ranking of staff summaries, ordered either by score or by count,
 * in an XListView. The two header layouts set RankBy. Pull-to-refresh resets PageIndex, and
 * load-more advances it. Each change calls loaddata, which runs the HttpUtil request on a new
 * thread and hands the reply back to the UI thread. That handler replaces or extends the shared
 * list and turns load-more on or off. It also steps PageIndex back when a request fails.
 * requestSerial drops replies to superseded requests. The inner Adapter reads the same list field
 * to draw numbered rows.
 */
package com.talmevan.ddjy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.StaffKaizenSummary;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.XListViewUtil;
import com.talmevan.ddjy.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Home_Suggest_StackRank extends Fragment {
	Activity activity;
	String TAG="Home_Suggest_StackRank";
	RelativeLayout home_suggest_stackrank_score_layout,home_suggest_stackrank_count_layout;//layout
	TextView home_suggest_stackrank_score,home_suggest_stackrank_count;//textVIew
	XListView home_suggest_stackrank_xlistview;//ListView
	Adapter adapter=new Adapter();
	View rootview;
	/**
	 * Guards the first load, so a later onCreateView rebinds the adapter to the list already held
	 * instead of fetching again.
	 */
	int flag = 0;
	/**
	 * Shared between the reply handler and the Adapter; a reply for page 0 swaps in the returned
	 * list, and a later page is appended to it.
	 */
	List<StaffKaizenSummary>allStaffKaizenSummaryList=new ArrayList<StaffKaizenSummary>();
	/**
	 * 1 ranks by score and 2 by count, as set by the two header click handlers; it is sent with
	 * every request.
	 */
	int RankBy = 1;
	/**
	 * Page 0 means a full reload. Load-more raises the index, and any failed request lowers it
	 * again so the same page is asked for next time.
	 */
	int PageIndex = 0;
	/**
	 * Also the threshold for load-more: only a page returned at exactly this size enables it.
	 */
	int PageSize = 15;
	/**
	 * Raised for each request actually sent; a reply whose captured serial no longer matches is
	 * ignored.
	 */
	int requestSerial = 0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the request thread and its reply, which may end after the page has gone.
        activity = getActivity();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.home_suggest_stackrank, container, false);
		initview();
		
		if (flag == 0) {
			flag++;
			loaddata();
		}
        return rootview;
    }
	private void loaddata() {
		// Without a network no request is made, so the PageIndex raised by load-more is undone
		// here.
		if (!BaseUtils.isNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT).show();
			if (PageIndex > 0) PageIndex--;
			XListViewUtil.endload(home_suggest_stackrank_xlistview);
		}else{
			// Example: tapping score and then count quickly sends serials 1 and 2, so the reply to
			// 1 is discarded even if it arrives last.
			final int serial = ++requestSerial;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// RankBy and PageIndex are read when this worker thread runs, not when
					// loaddata was called.
					final Map<String, Object> returnmap = HttpUtil.GetStaffKaizenRank(activity, RankBy, PageIndex, PageSize);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A reply to an older request (an earlier page or ranking) is dropped.
							if (serial != requestSerial) return;
							if (returnmap.size() > 0) {
								String ResponseCode = (String) returnmap.get("ResponseCode");
								String ResponseMessage = (String) returnmap.get("ResponseMessage");
								List<StaffKaizenSummary> tempStaffKaizenSummaryList = (List) returnmap.get("StaffKaizenSummaryList");
								//根据PageIndex是否等于0 判断是全部重新加载还是加载更多
								if (PageIndex==0){
									allStaffKaizenSummaryList = tempStaffKaizenSummaryList;
								}else{
									allStaffKaizenSummaryList.addAll(tempStaffKaizenSummaryList);
								}
								//判断是否能加载更多
								if (tempStaffKaizenSummaryList.size()==PageSize){
									home_suggest_stackrank_xlistview.setPullLoadEnable(true);
								}else{
									home_suggest_stackrank_xlistview.setPullLoadEnable(false);
								}
								// On a non-success code the message is shown and PageIndex drops,
								// e.g. from 3 to 2, so the next load-more requests page 3 again.
								if (!ResponseCode.equalsIgnoreCase(Constant.Success)){
									Toast.makeText(activity, ResponseMessage, Toast.LENGTH_SHORT).show();
									if (PageIndex > 0) PageIndex--;
								}
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(activity, "服务器连接失败", Toast.LENGTH_SHORT).show();
								if (PageIndex > 0) PageIndex--;
							}
							XListViewUtil.endload(home_suggest_stackrank_xlistview);
						}
					});
				}
			}).start();
		}
	}
	private void initview() {
		home_suggest_stackrank_score_layout = (RelativeLayout)rootview.findViewById(R.id.home_suggest_stackrank_score_layout);
		home_suggest_stackrank_count_layout = (RelativeLayout)rootview.findViewById(R.id.home_suggest_stackrank_count_layout);
		home_suggest_stackrank_score = (TextView)rootview.findViewById(R.id.home_suggest_stackrank_score);
		home_suggest_stackrank_count = (TextView)rootview.findViewById(R.id.home_suggest_stackrank_count);
		home_suggest_stackrank_xlistview = (XListView)rootview.findViewById(R.id.home_suggest_stackrank_xlistview);
		home_suggest_stackrank_xlistview.setAdapter(adapter);
		// Load-more stays off until a reply fills a whole page.
		home_suggest_stackrank_xlistview.setPullLoadEnable(false);
		home_suggest_stackrank_xlistview.setPullRefreshEnable(true);
		//xlistView的刷新监听
		home_suggest_stackrank_xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//刷新时 设置PageIndex为0
				PageIndex = 0;
				loaddata();
			}
			@Override
			public void onLoadMore() {
				//加载更多时 设置PageIndex自增
				PageIndex = PageIndex+1;
				loaddata();
			}
		});
		//按 分数 点击事件
		home_suggest_stackrank_score_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlighting the tapped tab and dimming the other marks which ranking is shown.
				home_suggest_stackrank_score.setTextColor(getResources().getColor(R.color.topbar_bg));
				home_suggest_stackrank_count.setTextColor(getResources().getColor(R.color.content_color));
				//把RankBy改变为1  调用刷新时 设置PageIndex为0
				RankBy = 1;
				PageIndex = 0;
				loaddata();
			}
		});
		//按 次数 点击事件
		home_suggest_stackrank_count_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				home_suggest_stackrank_score.setTextColor(getResources().getColor(R.color.content_color));
				home_suggest_stackrank_count.setTextColor(getResources().getColor(R.color.topbar_bg));
				//把RankBy改变为2  调用刷新时 设置PageIndex为0
				RankBy = 2;
				PageIndex = 0;
				loaddata();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		//友盟点击进入页面时方法名称
		MobclickAgent.onPageStart("MainScreen");
	}
	@Override
	public void onPause() {
		super.onPause();
		//友盟离开页面时方法名称
		MobclickAgent.onPageEnd("MainScreen");
	}
	class Adapter extends BaseAdapter{
		class ViewHolder{
			TextView home_suggest_stackrank_item_position,home_suggest_stackrank_item_name,home_suggest_stackrank_item_score;
		}
		@Override
		public int getCount() {
			// The field is read on every call, so a list swapped in by the reply handler shows
			// after notifyDataSetChanged.
			return allStaffKaizenSummaryList.size();
		}

		@Override
		public Object getItem(int position) {
			return allStaffKaizenSummaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = new ViewHolder();
			// A new row view stores its holder as its tag, and a recycled row reads the holder
			// back to skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_suggest_stackrank_item, null);
				viewholder.home_suggest_stackrank_item_position = (TextView)convertView.findViewById(R.id.home_suggest_stackrank_item_position);
				viewholder.home_suggest_stackrank_item_name = (TextView)convertView.findViewById(R.id.home_suggest_stackrank_item_name);
				viewholder.home_suggest_stackrank_item_score = (TextView)convertView.findViewById(R.id.home_suggest_stackrank_item_score);
				convertView.setTag(viewholder);
			} else {
				viewholder=(ViewHolder)convertView.getTag();
			}
			final StaffKaizenSummary summary = allStaffKaizenSummaryList.get(position);
			String EmployeeId = summary.getEmployeeId();//员工ID
			String EmployeeName = summary.getEmployeeName();//员工名字
			int RankValue = summary.getRankValue();//员工开展活动次数及得分
			Log.v(TAG, "EmployeeId  "+EmployeeId);
			Log.v(TAG, "EmployeeName  "+EmployeeName);
			Log.v(TAG, "RankValue  "+RankValue);
			
			// The rank shown is the list position plus one, so row 0 displays 1 and the order is
			// the one the replies arrived in.
			viewholder.home_suggest_stackrank_item_position.setText((position+1)+"");
			viewholder.home_suggest_stackrank_item_name.setText(EmployeeName);
			viewholder.home_suggest_stackrank_item_score.setText(RankValue+"");
			return convertView;
		}
	}
}
