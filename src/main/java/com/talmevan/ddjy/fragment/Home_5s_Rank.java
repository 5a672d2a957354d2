/*
 * Shows a ranked, pull-to-refresh list of 5S unit scores and lets the user choose the ranking type
 * (by department or by area) and the month from popup lists. onCreateView finds the widgets, fills
 * both choice lists, sets the month to the current one and starts the first load only once. Each
 * load, whether from a popup choice, a pull or a load-more, goes through loaddata. loaddata
 * fetches one page on a background thread, then on the UI thread replaces or appends to
 * FiveSUnitPointList, sorts it by score and refreshes the inner Adapter. PageIndex, selecttype,
 * selectmonth and requestSerial are shared by the listeners, the worker thread and the UI
 * callback.
 */
package com.talmevan.ddjy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.FiveSUnitPoint;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.XListViewUtil;
import com.talmevan.ddjy.view.XListView;
import com.talmevan.ddjy.view.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页5s排名
 */
@SuppressLint("NewApi")
public class Home_5s_Rank extends Fragment {

	View rootview;
	/**
	 * Holds whichever popup was opened last, from either button; it stays null until the first
	 * click.
	 */
	PopupWindow mPopupWindow;

	// 类型下拉列表部件
	Button home_5s_rank_type;

	// 时间段下拉列表部件
	Button home_5s_rank_month;

	// 列表
	XListView home_5s_rank_xlistview;

	/**
	 * Display labels for the two popups; a chosen position in them is stored in selecttype or
	 * selectmonth, not the label.
	 */
	List<String> alltype = new ArrayList<String>();
	List<String> allmonth = new ArrayList<String>();
	Adapter adapter = new Adapter();
	/**
	 * Backs the inner Adapter. After a first-page answer this field points at the list object
	 * taken from the response map, and later pages are appended into that same object.
	 */
	List<FiveSUnitPoint> FiveSUnitPointList = new ArrayList<FiveSUnitPoint>();

	Activity activity;

	// 排名类型 0按部门 1按区域
	int selecttype = 0;

	// 月份
	int selectmonth = 0;

	/**
	 * Zero-based page number sent with each request. It is raised before a load-more and lowered
	 * again when that load fails.
	 */
	int PageIndex = 0;
	int PageSize = 15;
	// Counts the loads started; an answer to an older one than the last is dropped.
	int requestSerial = 0;

	// 月份
	int Month = 1;
	/**
	 * Becomes 1 after the first onCreateView, so a recreated view keeps the rows already held in
	 * FiveSUnitPointList instead of loading again.
	 */
	int flag = 0;

	// 排名类型 1 按部门 2按区域
	int RankBy = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Activity is captured here so that loaddata's toast, thread and answer have it, also
		// after the fragment has left its activity.
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.home_5s_rank, container, false);
		initview();
		initdata();
		// Only the first view creation triggers a load; later ones rely on the adapter being set
		// again in initview.
		if (flag == 0) {
			flag++;
			loaddata();
		}
		return rootview;
	}

	/**
	 * 隐藏popupwindow
	 * */
	private void dismisspopwindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 初始化数据
	 * */
	private void initdata() {
		// Emptying first keeps the two labels from piling up when onCreateView runs again for the
		// same fragment.
		alltype.removeAll(alltype);
		alltype.add("按部门");
		alltype.add("按区域");
		home_5s_rank_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater mLayoutInflater = LayoutInflater.from(Home_5s_Rank.this.getActivity());
				View view = mLayoutInflater.inflate(
						R.layout.popupwindow1_2, null);
				// A new PopupWindow is created on each click and kept in mPopupWindow, so
				// dismisspopwindow always closes the one opened most recently.
				mPopupWindow = new PopupWindow(view,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);

				ListView popupwindow1_2_listview = (ListView) view
						.findViewById(R.id.popupwindow1_2_listview);
				// selecttype is passed so the popup can mark the current choice.
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(
						alltype, selecttype, getActivity());
				popupwindow1_2_listview.setAdapter(adapter);
				popupwindow1_2_listview
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								dismisspopwindow();
								home_5s_rank_type.setText(alltype.get(position));
								selecttype = position;
								PageIndex = 0;// a new type or month starts again at page 0
								loaddata();
							}
						});

				// 隐藏
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismisspopwindow();
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(
						0xf0a400));
				mPopupWindow.showAtLocation(home_5s_rank_type,
						Gravity.TOP, 0, 0);
			}
		});

		// Cleared for the same reason as alltype, so the twelve months are never added twice.
		allmonth.removeAll(allmonth);
		allmonth.add("1月");
		allmonth.add("2月");
		allmonth.add("3月");
		allmonth.add("4月");
		allmonth.add("5月");
		allmonth.add("6月");
		allmonth.add("7月");
		allmonth.add("8月");
		allmonth.add("9月");
		allmonth.add("10月");
		allmonth.add("11月");
		allmonth.add("12月");

		home_5s_rank_month.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(Home_5s_Rank.this.getActivity());
				View view = mLayoutInflater.inflate(
						R.layout.popupwindow2_2, null);
				mPopupWindow = new PopupWindow(view,
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);

				ListView popupwindow2_2_listview = (ListView) view
						.findViewById(R.id.popupwindow2_2_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(
						allmonth, selectmonth, getActivity());
				popupwindow2_2_listview.setAdapter(adapter);
				popupwindow2_2_listview
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								dismisspopwindow();
								home_5s_rank_month.setText(allmonth.get(position));
								selectmonth = position;
								PageIndex = 0;// a new type or month starts again at page 0
								loaddata();
							}
						});

				// 隐藏
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismisspopwindow();
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(
						0xf0a400));
				mPopupWindow.showAtLocation(home_5s_rank_type,
						Gravity.TOP, 0, 0);
			}
		});

		// 默认为当前月份
		int month = AppUtil.getCurrentMonth(getActivity());
		// getCurrentMonth must return 1 to 12, because selectmonth indexes the twelve entries of
		// allmonth. For example, 3 becomes index 2, which shows "3月".
		selectmonth = month - 1;
		// This makes the month button show the current month even though no popup choice has been
		// made yet.
		home_5s_rank_month.setText(allmonth.get(selectmonth));
	}

	/**
	 * 初始化部件
	 * */
	private void initview() {
		home_5s_rank_type = (Button) rootview
				.findViewById(R.id.home_5s_rank_type);
		home_5s_rank_month = (Button) rootview
				.findViewById(R.id.home_5s_rank_month);
		home_5s_rank_xlistview = (XListView) rootview
				.findViewById(R.id.home_5s_rank_xlistview);

		home_5s_rank_xlistview.setAdapter(adapter);
		// Load-more stays off until an answer brings a full page of PageSize rows.
		home_5s_rank_xlistview.setPullLoadEnable(false);
		home_5s_rank_xlistview.setPullRefreshEnable(true);

		home_5s_rank_xlistview.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh always asks again for the first page, which then replaces the
				// whole list.
				PageIndex = 0;
				loaddata();
			}

			@Override
			public void onLoadMore() {
				// Raised before the request, so loaddata sends the next page number; a failed load
				// lowers it again.
				PageIndex++;
				loaddata();
			}
		});
	}

	/**
	 * 加载数据
	 * */
	private void loaddata() {
		// With no network, no request is made.
		if (!BaseUtils.isNetWork(getActivity())) {
			Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
			// A load-more gives its page back, and the pull or load-more ends here.
			if (PageIndex > 0) PageIndex--;
			XListViewUtil.endload(home_5s_rank_xlistview);
		} else {
			// Taken on the UI thread before the worker starts, so every load carries the number
			// that was current when it began.
			final int serial = ++requestSerial;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The server codes are one higher than the popup positions: position 0 (by
					// department) sends 1, position 1 (by area) sends 2.
					if (selecttype == 0) {
						RankBy = 1;
					} else {
						RankBy = 2;
					}
					// The month index is made one-based again, so index 2 sends 3.
					Month = selectmonth + 1;
					// This runs on the worker thread because the call waits for the server. Its
					// map is used only inside runOnUiThread, where the list and the views are
					// touched.
					final Map<String,Object> returnmap = HttpUtil.GetFiveSRank(activity, RankBy,
							Month, PageIndex, PageSize);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// An answer overtaken by a later load (a refresh, type or month started
							// meanwhile) is dropped: the later one's answer counts.
							if (serial != requestSerial) return;
							XListViewUtil.endload(home_5s_rank_xlistview);
							// An empty map counts as a failed load. A non-empty map whose code is
							// not Constant.Success changes nothing beyond ending the pull.
							if (returnmap.size() > 0) {
								String ResponseCode=(String) returnmap.get("ResponseCode");
								String ResponseMessage=(String) returnmap.get("ResponseMessage");
								List<FiveSUnitPoint> tempfivepoint=(List<FiveSUnitPoint>) returnmap.get("FiveSUnitPointList");
								
								if(ResponseCode.equalsIgnoreCase(Constant.Success))
								{
									// Page 0 replaces the rows, and any other page appends, so a
									// refresh never mixes old and new results.
									if (PageIndex == 0) {
										FiveSUnitPointList = tempfivepoint;
									} else {
										//不是第一页,为加载更过的情况,添加数据
										FiveSUnitPointList.addAll(tempfivepoint);
									}
									//每次重新排序
									for (int i = 0; i < FiveSUnitPointList.size() - 1; i++) {
										// This is a descending bubble sort over all rows loaded so
										// far. Points [3,5,4] become [5,3,4] and then [5,4,3] in
										// the first pass. Because the test is a strict <, rows
										// with equal points keep their loaded order.
										for (int j = 0; j < FiveSUnitPointList.size() - 1-i; j++) {
											if (FiveSUnitPointList.get(j).getPoint() < FiveSUnitPointList.get(j + 1).getPoint()) {
												FiveSUnitPoint temp = FiveSUnitPointList.get(j);
												FiveSUnitPointList.set(j,FiveSUnitPointList.get(j + 1));
												FiveSUnitPointList.set(j + 1, temp);
											}
										}
									}		
									
									//判断是否小于每页的数据
									if (tempfivepoint.size() < PageSize) {
										// A short page means the server has no more rows. For
										// example, 9 rows with PageSize 15 turns load-more off,
										// while exactly 15 keeps it on, and a following empty page
										// turns it off.
										home_5s_rank_xlistview.setPullLoadEnable(false);
									} else {
										home_5s_rank_xlistview.setPullLoadEnable(true);
									}
									// The adapter reads FiveSUnitPointList directly, so it sees
									// the list whether it was replaced or appended.
									adapter.notifyDataSetChanged();
								}
							} else {
								// A load-more whose answer is empty gives its page number back, so
								// the next try asks for the same page.
								if (PageIndex > 0) PageIndex--;
								Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 数据适配器
	 * */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows the field at each call, so it is still correct after the field
			// points to a new list.
			return FiveSUnitPointList.size();
		}

		@Override
		public Object getItem(int position) {
			return FiveSUnitPointList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids follow the sorted order, not the units.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The fresh holder is used only when a row is inflated; a recycled row gets its own
			// holder back from the tag.
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_5s_rank_item,null);
				viewholder.home_5s_rank_item_position = (TextView) convertView.findViewById(R.id.home_5s_rank_item_position);
				viewholder.home_5s_rank_item_dep = (TextView) convertView.findViewById(R.id.home_5s_rank_item_dep);
				viewholder.home_5s_rank_item_score = (TextView) convertView.findViewById(R.id.home_5s_rank_item_score);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			//默认下标从1开始
			viewholder.home_5s_rank_item_position.setText(""+(position + 1));
			
			// The rank shown above is just position + 1, which is right only because the list was
			// sorted by points beforehand.
			final FiveSUnitPoint fiveSUnitPoint = FiveSUnitPointList.get(position);
			viewholder.home_5s_rank_item_dep.setText(fiveSUnitPoint.getUnitName());
			viewholder.home_5s_rank_item_score.setText("" + fiveSUnitPoint.getPoint());
			return convertView;
		}

		/**
		 * Caches the three text views of a row so a recycled row needs no findViewById.
		 */
		class ViewHolder {
			TextView home_5s_rank_item_position;
			TextView home_5s_rank_item_dep;
			TextView home_5s_rank_item_score;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts Umeng page timing under the name "MainScreen"; onPause ends it under the same
		// name, so the two calls must stay paired.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		// The end call matches the onPageStart in onResume, so each visible period of this
		// fragment is counted once.
		MobclickAgent.onPageEnd("MainScreen");
	}
}
