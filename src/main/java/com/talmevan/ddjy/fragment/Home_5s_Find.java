/*
 * Shows a paged list of FiveS records fetched from the server, filtered by department, work area
 * and month through three popup selectors. The selector positions (selectdep, selectarea,
 * selectmonth) are shared state: loaddata maps them to ids on a worker thread and calls
 * HttpUtil.GetFiveSList with PageIndex and PageSize. On the UI thread it either replaces FiveSList
 * (page 0) or appends to it, then Adapter redraws. Four broadcast receivers registered in onCreate
 * and unregistered in onDestroy either patch one item or reload from page 0. initview must run
 * before defaultchoice and loaddata, since both use the buttons and list view it binds.
 */
package com.talmevan.ddjy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.activity.Home_5s_Find_Detail;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.XListViewUtil;
import com.talmevan.ddjy.view.XListView;
import com.talmevan.ddjy.view.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")

public class Home_5s_Find extends Fragment {

	String TAG = "Home_5s_Find";

	View rootview;
	Button home_5s_find_alldep;
	Button home_5s_find_allarea;
	Button home_5s_find_month;
	XListView home_5s_find_xlistview;

	/**
	 * Index 0 of alldepname is the "all" entry, so alldepname.get(i+1) names alldep.get(i);
	 * allareaname and allarea pair up with the same one-place offset.
	 */
	List<Department> alldep =new ArrayList<Department>();
	List<String> alldepname = new ArrayList<String>();

	List<WorkCenter> allarea =new ArrayList<WorkCenter>();
	List<String> allareaname = new ArrayList<String>();

	/**
	 * Month labels in order, so position p stands for month p+1.
	 */
	List<String> allmonth = new ArrayList<String>();
	Adapter adapter = new Adapter();
	/**
	 * Zero-based page requested next; page 0 replaces the list and any higher page appends to it.
	 */
	int PageIndex = 0;
	int PageSize = 15;
	/**
	 * Becomes 1 after the first load in onCreateView, so a view recreated for the same fragment
	 * instance shows FiveSList without fetching again.
	 */
	int flag = 0;
	// Counts the loads started; an answer to an older one than the last is dropped.
	int requestSerial = 0;

	/**
	 * Filter ids sent to the server, where 0 means no filter. defaultchoice sets them, but
	 * loaddata recomputes them from the selector positions before each request.
	 */
	int WorkCenterId = 0;
	int DepartmentId = 0;
	int Month = 1;

	/**
	 * Backing list for Adapter. On page 0 it is reassigned to the list the server returned, so
	 * code must read the field each time rather than keep a reference to it.
	 */
	List<FiveS> FiveSList = new ArrayList<FiveS>();

	/**
	 * These receivers are registered on the activity in onCreate and must be unregistered on it in
	 * onDestroy.
	 */
	FiveSChangeStatus fiveSChangeStatus= new FiveSChangeStatus();
	Edit5s edit5s=new Edit5s();
	Add5s add5s=new Add5s();

	ChangeUserSite changeUserSite=new ChangeUserSite();
	// Captured here, so that a load's thread and its answer have it after the fragment has left
	// its activity.
	Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		getActivity().registerReceiver(fiveSChangeStatus,new IntentFilter(Constant.change5Sstatus));
		getActivity().registerReceiver(edit5s,new IntentFilter(Constant.Edit5s));
		getActivity().registerReceiver(add5s,new IntentFilter(Constant.Add5s));
		getActivity().registerReceiver(changeUserSite,new IntentFilter(Constant.ChangeUserSite));

		// The "all" entry goes first so list positions line up with alldep shifted by one.
		alldepname.add("所有部门");
		alldep=DBUtil.getDepartment(getActivity());
		Log.v(TAG, "alldep   "+alldep.size());
		if(alldep.size()>0){
			for(int i=0;i<alldep.size();i++){
				alldepname.add(alldep.get(i).getDepartmentname());
			}
		}

		allareaname.add("所有区域");
		allarea=DBUtil.getWorkCenter(getActivity());
		if(allarea.size()>0){
			for(int i=0;i<allarea.size();i++){
				allareaname.add(allarea.get(i).getWorkcentername());
			}
		}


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

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootview = inflater
				.inflate(R.layout.home_5s_find, container, false);
		initview();
		if (flag == 0) {
			flag++;
			loaddata();
		}
		return rootview;
	}
	PopupWindow mPopupWindow;
	/**
	 * Closes whichever popup was opened last, since every selector stores its popup in
	 * mPopupWindow.
	 */
	private void dismisspopwindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Positions chosen in each popup; 0 means "all" for department and area, and selectmonth is
	 * the month minus one.
	 */
	int selectdep = 0;
	int selectarea = 0;
	int selectmonth = 0;
	private void initview() {
		home_5s_find_alldep=(Button) rootview.findViewById(R.id.home_5s_find_alldep);
		home_5s_find_alldep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each click, with the current position passed to
				// PopwindowSelectAdapter.
				View view1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.popupwindow1_3, null);
				mPopupWindow = new PopupWindow(view1,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				Log.v("alldepname", "alldepname   "+alldepname.size());
				ListView popupwindow1_3_listview=(ListView) view1.findViewById(R.id.popupwindow1_3_listview);
				PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(alldepname,selectdep,getActivity());
				popupwindow1_3_listview.setAdapter(adapter);
				popupwindow1_3_listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						dismisspopwindow();
						home_5s_find_alldep.setText(alldepname.get(position));
						selectdep=position;
						// Reload the area list to match the chosen department
						if(selectdep==0){
							// removeAll on the list itself empties it while keeping the same list
							// object.
							allareaname.removeAll(allareaname);
							allareaname.add("所有区域");
							allarea=DBUtil.getWorkCenter(getActivity());
							if(allarea.size()>0){
								for(int i=0;i<allarea.size();i++){
									allareaname.add(allarea.get(i).getWorkcentername());
								}
							}
						}else{
							// Position p names alldep entry p-1; for example, choosing position 2
							// loads the work centers of alldep.get(1).
							int depid=alldep.get(selectdep-1).getDepid();
							allareaname.removeAll(allareaname);
							allareaname.add("所有区域");
							allarea=DBUtil.getWorkCenter(getActivity(),depid);
							if(allarea.size()>0){
								for(int i=0;i<allarea.size();i++){
									allareaname.add(allarea.get(i).getWorkcentername());
								}
							}
						}

						// The old area position may not exist in the rebuilt list, so the area
						// resets to "all" before the reload.
						selectarea=0;
						home_5s_find_allarea.setText(allareaname.get(selectarea));
						PageIndex=0;// a new filter starts again at page 0, not after the loaded pages
						loaddata();
					}
				});
				// Tapping the popup's background outside the list closes it without changing the
				// filter.
				view1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismisspopwindow();

					}
				});
				mPopupWindow
						.setBackgroundDrawable(new ColorDrawable(0xf0a400));
				// Every selector anchors its popup to the department button at the top of the
				// window.
				mPopupWindow.showAtLocation(home_5s_find_alldep, Gravity.TOP,
						0, 0);
			}
		});
		home_5s_find_allarea=(Button) rootview.findViewById(R.id.home_5s_find_allarea);
		home_5s_find_allarea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.popupwindow2_3, null);
				mPopupWindow = new PopupWindow(view1,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow2_3_listview=(ListView) view1.findViewById(R.id.popupwindow2_3_listview);
				PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(allareaname,selectarea,getActivity());
				popupwindow2_3_listview.setAdapter(adapter);
				popupwindow2_3_listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						dismisspopwindow();
						home_5s_find_allarea.setText(allareaname.get(position));
						selectarea=position;
						PageIndex=0;// a new filter starts again at page 0, not after the loaded pages
						loaddata();
					}
				});
				view1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismisspopwindow();

					}
				});
				mPopupWindow
						.setBackgroundDrawable(new ColorDrawable(0xf0a400));
				mPopupWindow.showAtLocation(home_5s_find_alldep, Gravity.TOP,
						0, 0);
			}
		});
		home_5s_find_month=(Button) rootview.findViewById(R.id.home_5s_find_month);
		home_5s_find_month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.popupwindow3_3, null);
				mPopupWindow = new PopupWindow(view1,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow3_3_listview=(ListView) view1.findViewById(R.id.popupwindow3_3_listview);
				PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(allmonth,selectmonth,getActivity());
				popupwindow3_3_listview.setAdapter(adapter);
				popupwindow3_3_listview.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						dismisspopwindow();
						home_5s_find_month.setText(allmonth.get(position));
						selectmonth=position;
						PageIndex=0;// a new filter starts again at page 0, not after the loaded pages
						loaddata();
					}
				});
				view1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismisspopwindow();

					}
				});
				mPopupWindow
						.setBackgroundDrawable(new ColorDrawable(0xf0a400));
				mPopupWindow.showAtLocation(home_5s_find_alldep, Gravity.TOP,
						0, 0);
			}
		});
		home_5s_find_xlistview=(XListView) rootview.findViewById(R.id.home_5s_find_xlistview);
		home_5s_find_xlistview.setAdapter(adapter);
		// Load-more starts off and is switched on only after a full page arrives.
		home_5s_find_xlistview.setPullLoadEnable(false);
		home_5s_find_xlistview.setPullRefreshEnable(true);
		home_5s_find_xlistview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 0, so loaddata replaces FiveSList rather than
				// appending.
				PageIndex=0;
				loaddata();
			}
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and loaddata steps it back if the
				// request fails.
				PageIndex++;
				loaddata();
			}
		});
		// Runs after the buttons are bound because it sets their texts.
		defaultchoice();
	}
	private void loaddata(){
		if (!BaseUtils.isNetWork(getActivity())) {
			Toast.makeText(getActivity(), "请检查您的网络", Toast.LENGTH_SHORT).show();
			// A load-more gives its page back, and the pull or load-more ends here.
			if (PageIndex > 0) PageIndex--;
			XListViewUtil.endload(home_5s_find_xlistview);
		} else {


			// The serial is taken on the UI thread before the worker starts, so the check in the
			// answer compares it against loads started later.
			final int serial = ++requestSerial;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Index 0 of each selector means "all", so list entries are offset by one
					if(selectarea==0){
						WorkCenterId=0;
					}else if(allarea.size()>=selectarea){
						WorkCenterId=allarea.get(selectarea-1).getWorkcenterid();
					}

					if(selectdep==0){
						DepartmentId=0;
					}else if(alldep.size()>=selectdep){
						DepartmentId=alldep.get(selectdep-1).getDepid();
					}
					// Position 0 is January, so for example selectmonth 4 sends Month 5.
					Month=selectmonth+1;
					// Blocking network call, made on the worker thread rather than the UI thread.
					final Map<String, Object> returnmap= HttpUtil.GetFiveSList(activity, WorkCenterId, DepartmentId, Month, PageIndex, PageSize);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An answer overtaken by a later load (a refresh or a filter started
							// meanwhile) is dropped: the later one's answer counts.
							if (serial != requestSerial) return;
							// The pull or load-more indicator ends for every current answer,
							// whether it succeeded or not.
							XListViewUtil.endload(home_5s_find_xlistview);
							// An empty map is treated as a failed request.
							if (returnmap.size() > 0) {
								String ResponseCode = (String) returnmap.get("ResponseCode");
								String ResponseMessage = (String) returnmap.get("ResponseMessage");
								List<FiveS>  temp5s = (List<FiveS>) returnmap.get("FiveSList");
								if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
									// Page 0 takes the server's list as the new backing list and
									// later pages append, so pages 0 and 1 of 15 rows each give 30
									// rows.
									if (PageIndex == 0) {
										FiveSList = temp5s;
									} else {
										FiveSList.addAll(temp5s);
									}
									// A short page means there are no more rows: 15 rows keeps
									// load-more on, 14 turns it off.
									if (temp5s.size() < PageSize) {
										home_5s_find_xlistview.setPullLoadEnable(false);
									} else {
										home_5s_find_xlistview.setPullLoadEnable(true);
									}
									adapter.notifyDataSetChanged();
								} else {
									// A failed page is handed back so the next load-more asks for
									// the same page again.
									if (PageIndex > 0) PageIndex--;
									Toast.makeText(activity, ResponseMessage, Toast.LENGTH_SHORT).show();
								}
							} else {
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
	 * Reads FiveSList on each call, so a reassigned list is picked up at the next
	 * notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return FiveSList.size();
		}

		@Override
		public Object getItem(int position) {
			return FiveSList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag; new rows inflate the item layout
			// and store one.
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.home_5s_find_item, null);
				viewholder.Home_5s_Find_item_image = (ImageView) convertView
						.findViewById(R.id.Home_5s_Find_item_image);
				viewholder.Home_5s_Find_item_content = (TextView) convertView
						.findViewById(R.id.Home_5s_Find_item_content);
				viewholder.Home_5s_Find_item_title = (TextView) convertView
						.findViewById(R.id.Home_5s_Find_item_title);
				viewholder.Home_5s_Find_item_time = (TextView) convertView
						.findViewById(R.id.Home_5s_Find_item_time);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			final FiveS fives= FiveSList.get(position);
			String ThumbnailPath=fives.getThumbnailPath();
			int WorkCenterId=fives.getWorkCenterId();
			String Description=fives.getDescription();
			String CreatedOn=fives.getCreatedOn();


			ImageLoader.getInstance().displayImage(ThumbnailPath,viewholder.Home_5s_Find_item_image);
			viewholder.Home_5s_Find_item_content.setText(Description);
			viewholder.Home_5s_Find_item_time.setText(CreatedOn);
			String centername="";
			// The row title comes from the local database by work center id, row by row; an
			// unknown id shows an empty title.
			WorkCenter center=DBUtil.getWorkCenterByworkcenterid(getActivity(),WorkCenterId);
			if(center!=null){
				centername=center.getWorkcentername();
			}

			viewholder.Home_5s_Find_item_title.setText(centername);
			// The listener is set again on each bind so a recycled row opens the record it now
			// shows, passed by id as "fivesid".
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("fivesid",fives.getId());
					intent.setClass(getActivity(), Home_5s_Find_Detail.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder {

			ImageView Home_5s_Find_item_image;
			TextView Home_5s_Find_item_title;
			TextView Home_5s_Find_item_content;
			TextView Home_5s_Find_item_time;

		}
	}

	@Override
	public void onDestroy() {
		// Unregisters on the activity the receivers were registered on in onCreate.
		getActivity().unregisterReceiver(fiveSChangeStatus);
		getActivity().unregisterReceiver(edit5s);
		getActivity().unregisterReceiver(add5s);
		getActivity().unregisterReceiver(changeUserSite);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics page timing: onPageStart here pairs with onPageEnd in onPause under the
		// same page name.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Sets the selectors from the department and work center stored through AppUtil and from the
	 * current month, and rebuilds the area list to match the department. It does not load data
	 * itself.
	 */
	public void defaultchoice(){
		selectdep=0;
		selectarea=0;
		DepartmentId=AppUtil.getDepartmentId(getActivity());
		WorkCenterId=AppUtil.getWorkCenterId(getActivity());
		int month=AppUtil.getCurrentMonth(getActivity());
		// With neither id stored, every work center is offered and both selectors stay at "all".
		if(DepartmentId==0&&WorkCenterId==0){
			allareaname.removeAll(allareaname);
			allareaname.add("所有区域");
			allarea=DBUtil.getWorkCenter(getActivity());
			if(allarea.size()>0){
				for(int i=0;i<allarea.size();i++){
					allareaname.add(allarea.get(i).getWorkcentername());
				}
			}
			selectarea=0;
		}else{

			// A department id found at alldep index i gives selector position i+1; with no match
			// selectdep stays 0.
			if(alldep.size()>0){
				for(int i=0;i<alldep.size();i++){
					if(alldep.get(i).getDepid()==DepartmentId){
						selectdep=i+1;
						break;
					}
				}
			}

			allareaname.removeAll(allareaname);
			allareaname.add("所有区域");
			// With no department but a work center stored, the full area list is searched.
			if(DepartmentId>0){
				allarea=DBUtil.getWorkCenter(getActivity(),DepartmentId);
			}else{
				allarea=DBUtil.getWorkCenter(getActivity());
			}
			if(allarea.size()>0){
				for(int i=0;i<allarea.size();i++){
					allareaname.add(allarea.get(i).getWorkcentername());
				}
			}
			// For example, if the stored work center is the third entry, selectarea becomes 3;
			// with no match it stays 0.
			if(allarea.size()>0){
				for(int i=0;i<allarea.size();i++){
					if(allarea.get(i).getWorkcenterid()==WorkCenterId){
						selectarea=i+1;
						break;
					}
				}
			}else{
				selectarea=0;
			}

		}
		// AppUtil's month is 1-based, so month 1 selects position 0.
		selectmonth=month-1;

		home_5s_find_alldep.setText(alldepname.get(selectdep));
		home_5s_find_allarea.setText(allareaname.get(selectarea));
		home_5s_find_month.setText(allmonth.get(selectmonth));
	}
	/**
	 * Sets the assignee in place on the listed record whose id matches FiveSId, without a reload.
	 * An id not in the list changes nothing, but the list still redraws.
	 */
	class FiveSChangeStatus extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int FiveSId=intent.getIntExtra("FiveSId",0);
			int AssigneeId=intent.getIntExtra("AssigneeId",0);
			for(int i=0;i<FiveSList.size();i++){
				if(FiveSList.get(i).getId()==FiveSId){
					FiveSList.get(i).setAssigneeId(AssigneeId);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}
	/**
	 * Edit and add broadcasts both discard paging and reload from page 0, replacing FiveSList.
	 */
	class Edit5s extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			PageIndex=0;
			loaddata();
		}

	}
	class Add5s extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			PageIndex=0;
			loaddata();
		}

	}
	/**
	 * The filters are reset from the newly stored site first, so the reload uses its department
	 * and area.
	 */
	class ChangeUserSite extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			defaultchoice();
			PageIndex=0;// the new site's list starts again at page 0
			loaddata();
		}
	}
}
