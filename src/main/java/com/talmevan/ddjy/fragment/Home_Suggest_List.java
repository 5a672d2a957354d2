/*
 * Shows a paged, filterable list of Kaizen suggestions. Four buttons open popup pickers for
 * status, department, work center and month. Each pick resets to page 0 and calls loaddata, which
 * turns the picker positions into query values, fetches one page on a worker thread and merges it
 * into KaizenList on the UI thread. Position 0 of the status, department and area pickers is the
 * 'all' entry, so list indexes are shifted by one against alldep and allworkcenter. Rows let the
 * user like, comment or open SuggestDetail, and successful actions patch KaizenList in place. Five
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, keep the list in step
 * with changes made elsewhere.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.activity.SuggestDetail;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Comment;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.XListViewUtil;
import com.talmevan.ddjy.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Home_Suggest_List extends Fragment {
	/**
	 * Captured in onCreate and used for receivers, toasts, database reads and runOnUiThread,
	 * including from worker-thread callbacks.
	 */
	Activity activity;
	String TAG = "Home_Suggest_List";
	/**
	 * Picker labels; each list is read by position, so the index kept in the matching select field
	 * must stay within its size.
	 */
	List<String> allstatus = new ArrayList<String>();
	List<String> alldepname = new ArrayList<String>();
	List<String> allareaname = new ArrayList<String>();
	List<String> allmonth = new ArrayList<String>();
	/**
	 * Department and work center rows from the local database; entry i here matches label i+1 in
	 * alldepname or allareaname.
	 */
	List<Department> alldep = new ArrayList<Department>();
	List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();
	/**
	 * Current picker positions; loaddata turns them into the query fields below, with 0 meaning
	 * 'all' for status, department and area, while the month position is zero-based.
	 */
	int selectmonth =0;
	int selectstatus = 0;
	int selectdep = 0;
	int selectarea = 0; 
	/**
	 * Counts view creations so the initial load runs once; later onCreateView calls rebind the
	 * adapter to the KaizenList already held.
	 */
	int flag = 0;
	/**
	 * Backing list for the adapter; replaced wholesale on page 0, appended to on later pages, and
	 * patched in place by likes, comments and broadcasts.
	 */
	List<Kaizen> KaizenList = new ArrayList<Kaizen>();
	Adapter adapter = new Adapter();
	ChangeKaizenStatus changeKaizenStatus = new ChangeKaizenStatus();
	EditSuggest editSuggest = new EditSuggest();
	ChangeUserSite changeUserSite= new ChangeUserSite();
	AddZanCommentBroadcast addZanCommentBroadcast = new AddZanCommentBroadcast();
	AddSuggestBroadcastReceiver addSuggestBroadcastReceiver = new AddSuggestBroadcastReceiver();
	 /**
	  * Query values sent to GetKaizenList; PageIndex is zero-based and PageSize is also the
	  * threshold for enabling pull-to-load-more.
	  */
	 int PageIndex = 0;
	 int PageSize = 15;
	 int Month =1;
	 int WorkCenterId = 0;
	 int DepartmentId = 0;
	 int Status = 1;
	 /**
	  * Bumped by each loaddata call that reaches the network, so a reply can tell whether it is
	  * still the newest request.
	  */
	 int requestSerial = 0;
	 Button home_suggest_list_status;
	 Button home_suggest_list_dep;
	 Button home_suggest_list_area;
	 Button home_suggest_list_month;
	 XListView home_suggest_list_xlistview;
	 View rootview;
	/**
	 * Holds the most recent popup of any kind, so dismisspopwindow closes whichever picker or
	 * comment dialog was opened last.
	 */
	PopupWindow mPopupWindow;
	View commentview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is taken here because receiver registration, the database reads below and
		// later callbacks all need it before any view exists.
		activity = getActivity();
		// Each registration here is matched by an unregister call in onDestroy, and the two lists
		// must be kept in step.
		activity.registerReceiver(changeKaizenStatus, new IntentFilter(Constant.changekaizenstatus));
		activity.registerReceiver(editSuggest, new IntentFilter(Constant.EditSuggest));
		activity.registerReceiver(changeUserSite, new IntentFilter(Constant.ChangeUserSite));
		activity.registerReceiver(addZanCommentBroadcast, new IntentFilter(Constant.AddZanCommentBroadcast));
		activity.registerReceiver(addSuggestBroadcastReceiver, new IntentFilter(Constant.AddSuggest));
		commentview =  LayoutInflater.from(activity).inflate(R.layout.home_suggest_list_item_comment, null);
		// The chosen position is sent as Status unchanged, so position 0 ('all') goes out as 0 and
		// positions 1 to 3 as the matching status codes.
		allstatus.add("所有状态");
		allstatus.add("已创建");
		allstatus.add("已指派");
		allstatus.add("已完成");
		
		
		// The 'all' label goes first so that label position p maps to alldep.get(p-1); for
		// example, picking position 3 selects alldep.get(2).
		alldep = DBUtil.getDepartment(activity); 
		alldepname.removeAll(alldepname);
		alldepname.add("所有部门");
		for (int i = 0; i < alldep.size(); i++) {
			alldepname.add(alldep.get(i).getDepartmentname());
		}
				
		allworkcenter = DBUtil.getWorkCenter(activity);
		allareaname.removeAll(allareaname);
		allareaname.add("所有区域");
		for (int i = 0; i < allworkcenter.size(); i++) {
			allareaname.add(allworkcenter.get(i).getWorkcentername());
		}
		
		
		// Twelve month labels, zero-based: position 4 stands for Month 5 in loaddata.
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
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up before initdata, which attaches listeners to them and calls
		// defaultchoice to set the button labels.
		rootview = inflater.inflate(R.layout.home_suggest_list, container,false);
		initview();
		initdata();
		if(flag == 0){
			flag++;
			loaddata();
		}
		return rootview;
	}
	
	/**
	 * Guards against taps before any popup has been created.
	 */
	private void dismisspopwindow(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * Wires the four filter buttons; each builds a fresh popup list marked with the current
	 * selection, and a pick updates the button text and index, resets PageIndex to 0 and reloads.
	 */
	private void initdata(){
		home_suggest_list_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view1 =LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow1_4, null);
				mPopupWindow = new PopupWindow(view1, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow1_4_listview = (ListView) view1.findViewById(R.id.popupwindow1_4_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(allstatus, selectstatus, getActivity());
				popupwindow1_4_listview.setAdapter(adapter);
				popupwindow1_4_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						dismisspopwindow();
						home_suggest_list_status.setText(allstatus.get(position));
						selectstatus = position;
						PageIndex = 0;
						loaddata();
					}
				});
				
				// A tap on the popup's own root view, outside the list rows, closes it without
				// changing the filter.
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismisspopwindow(); 
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable( Integer.valueOf("f0a400", 16)));
				mPopupWindow.showAtLocation(home_suggest_list_status, Gravity.TOP, 0, 0);
			}
		});
		home_suggest_list_dep.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				View view1 =LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow2_4, null);
				mPopupWindow = new PopupWindow(view1, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow2_4_listview = (ListView) view1.findViewById(R.id.popupwindow2_4_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(alldepname, selectdep, getActivity());
				popupwindow2_4_listview.setAdapter(adapter);
				popupwindow2_4_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						dismisspopwindow();
						// Changing the department narrows the area picker to that department's
						// work centers, or restores all of them for position 0, and resets the
						// area to 'all' because the old area index no longer points into the
						// rebuilt list.
						selectdep = position;
						home_suggest_list_dep.setText(alldepname.get(selectdep));
						if(selectdep==0){
							allworkcenter = DBUtil.getWorkCenter(activity);
							allareaname.removeAll(allareaname);
							allareaname.add("所有区域");
							for (int i = 0; i < allworkcenter.size(); i++) {
								allareaname.add(allworkcenter.get(i).getWorkcentername());
							}
						}else{
							// selectdep-1 undoes the 'all' offset; with selectdep 2, the work
							// centers of alldep.get(1) are loaded.
							allworkcenter = DBUtil.getWorkCenter(activity,alldep.get(selectdep-1).getDepid());
							allareaname.removeAll(allareaname);
							allareaname.add("所有区域");
							for (int i = 0; i < allworkcenter.size(); i++) {
								allareaname.add(allworkcenter.get(i).getWorkcentername());
							}
						}
						selectarea = 0;
						home_suggest_list_area.setText(allareaname.get(selectarea));
						PageIndex = 0;
						loaddata();
					}
				});
				
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismisspopwindow(); 
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable( Integer.valueOf("f0a400", 16)));
				mPopupWindow.showAtLocation(home_suggest_list_dep, Gravity.TOP, 0, 0);
			}
		});
		home_suggest_list_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view1 =LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow3_4, null);
				mPopupWindow = new PopupWindow(view1, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow3_4_listview = (ListView) view1.findViewById(R.id.popupwindow3_4_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(allareaname, selectarea, getActivity());
				popupwindow3_4_listview.setAdapter(adapter);
				popupwindow3_4_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						dismisspopwindow();
						home_suggest_list_area.setText(allareaname.get(position));
						selectarea = position;
						PageIndex = 0;
						loaddata();
					}
				});
				
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismisspopwindow(); 
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable( Integer.valueOf("f0a400", 16)));
				mPopupWindow.showAtLocation(home_suggest_list_area, Gravity.TOP, 0, 0);
			}
		});
		
		home_suggest_list_month.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view1 =LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow4_4, null);
				mPopupWindow = new PopupWindow(view1, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow4_4_listview = (ListView) view1.findViewById(R.id.popupwindow4_4_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(allmonth, selectmonth, getActivity());
				popupwindow4_4_listview.setAdapter(adapter);
				popupwindow4_4_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						dismisspopwindow();
						home_suggest_list_month.setText(allmonth.get(position));
						selectmonth = position;
						PageIndex = 0;
						loaddata();
					}
				});
				
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismisspopwindow(); 
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable( Integer.valueOf("f0a400", 16)));
				mPopupWindow.showAtLocation(home_suggest_list_area, Gravity.TOP, 0, 0);
			}
		});
		
		defaultchoice();
	}
	
	/**
	 * Sets the department, area and month pickers from the user's stored department, work center
	 * and current month without loading; callers load afterwards. If both stored ids are 0, every
	 * work center is offered and nothing is preselected. Otherwise the department's position is
	 * its index plus one, e.g. ids [4,7,9] with DepartmentId 7 give selectdep 2, and the area list
	 * is limited to that department when DepartmentId is above 0. An id that is not found leaves
	 * its selection at 0, the 'all' entry. The status picker is left as it is.
	 */
	public void defaultchoice(){
		selectdep = 0;
		selectarea = 0;
	    DepartmentId = AppUtil.getDepartmentId(getActivity());
		WorkCenterId = AppUtil.getWorkCenterId(getActivity());
		int month = AppUtil.getCurrentMonth(getActivity());
		if(DepartmentId==0&&WorkCenterId==0){ 
			allareaname.removeAll(allareaname);
			allareaname.add("所有区域");
			allworkcenter = DBUtil.getWorkCenter(getActivity());
			if(allworkcenter.size()>0){
				for (int i = 0; i < allworkcenter.size(); i++) {
					allareaname.add(allworkcenter.get(i).getWorkcentername());
				}
			}
			selectarea = 0;
		}else{ 
			if(alldep.size()>0){
				for (int i = 0; i < alldep.size(); i++) {
					if(alldep.get(i).getDepid()==DepartmentId){
						selectdep = i+1;
						break;
					}
				}
			}
			allareaname.removeAll(allareaname);
			allareaname.add("所有区域");
			if(DepartmentId>0){
				allworkcenter = DBUtil.getWorkCenter(getActivity(),DepartmentId);
			}else{
				allworkcenter = DBUtil.getWorkCenter(getActivity());
			} 
			if(allworkcenter.size()>0){
				for (int i = 0; i < allworkcenter.size(); i++) {
					allareaname.add(allworkcenter.get(i).getWorkcentername());
				}
			}
			// Searched after the list is rebuilt, so the found index matches allareaname; index i
			// becomes position i+1.
			if(allworkcenter.size()>0){
				for (int i = 0; i < allworkcenter.size(); i++) {
					if(allworkcenter.get(i).getWorkcenterid()==WorkCenterId){
						selectarea = i+1;
						break;
					}
				}
			}else{
				selectarea = 0;
			}
		}
		// Example: month 5 gives selectmonth 4, shown as the fifth label.
		selectmonth = month-1;
		home_suggest_list_dep.setText(alldepname.get(selectdep));
		home_suggest_list_area.setText(allareaname.get(selectarea));
		home_suggest_list_month.setText(allmonth.get(selectmonth));
	}
	
	/**
	 * Builds the query from the picker positions and fetches one page; the UI-thread callback
	 * either replaces KaizenList (PageIndex 0) or appends to it. On failure PageIndex is stepped
	 * back because onLoadMore raises it before calling. For example, 2 becomes 3, and a failed
	 * request returns it to 2, so the next pull retries page 3. Apart from a stale reply, every
	 * path ends the XListView's refresh or load-more state.
	 */
	private void loaddata(){
		if(!BaseUtils.isNetWork(getActivity())){  
			Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
			// Without network nothing is sent, and PageIndex is rolled back just as for a failed
			// reply.
			if (PageIndex > 0) PageIndex--;
			XListViewUtil.endload(home_suggest_list_xlistview);
			return;
		} 
		Status = selectstatus;
		if(selectarea==0){
			WorkCenterId = 0;
		}else{
			// If the index is past the list end, the previous WorkCenterId is sent unchanged; the
			// same holds for DepartmentId below.
			if(allworkcenter.size()>=selectarea){
				WorkCenterId = allworkcenter.get(selectarea-1).getWorkcenterid();
			}
		}
		if(selectdep==0){
			DepartmentId = 0;
		}else{
			if(alldep.size()>=selectdep){
				DepartmentId = alldep.get(selectdep-1).getDepid();
			}
		}
		Month = selectmonth+1;
		// Each call claims a new serial; e.g. a filter change while page 1 is loading makes serial
		// 2 current, so the page 1 reply is ignored.
		final int serial = ++requestSerial;
		new Thread(new Runnable() { 
			@Override
			public void run() {
				// Runs off the UI thread; an empty map is treated as a failed call below.
				final Map<String, Object> returnmap = HttpUtil.GetKaizenList(activity, WorkCenterId, DepartmentId, Month, Status, PageIndex, PageSize);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A reply to an older request (an earlier page or filter) is dropped.
						if (serial != requestSerial) return;
						if(returnmap.size()>0){
							String ResponseCode = (String) returnmap.get("ResponseCode");
							String ResponseMessage = (String) returnmap.get("ResponseMessage");
							List<Kaizen> tempKaizenList = (List<Kaizen>) returnmap.get("KaizenList");
							if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
								// Page 0 replaces the list, which also clears rows from an earlier
								// filter.
								if(PageIndex==0){
									KaizenList = tempKaizenList;
								}else{
									KaizenList.addAll(tempKaizenList);
								}
								// A short page means the end was reached: with PageSize 15, a
								// reply of 7 items disables pull-to-load-more, and a reply of 15
								// keeps it on.
								if(tempKaizenList.size()<PageSize){
									home_suggest_list_xlistview.setPullLoadEnable(false);
								}else{
									home_suggest_list_xlistview.setPullLoadEnable(true);
								}
								adapter.notifyDataSetChanged();
								
							} else {
								showtoast(ResponseMessage);
								if (PageIndex > 0) PageIndex--;
							}
						}else{
							showtoast("获取失败");
							if (PageIndex > 0) PageIndex--;
						} 
						XListViewUtil.endload(home_suggest_list_xlistview);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Pull-to-load-more starts disabled and is turned on by loaddata only after a full page
	 * arrives; refresh restarts at page 0 and load-more asks for the next page.
	 */
	private void initview() {
		home_suggest_list_status = (Button) rootview.findViewById(R.id.home_suggest_list_status);
		home_suggest_list_dep = (Button) rootview.findViewById(R.id.home_suggest_list_dep);
		home_suggest_list_area = (Button) rootview.findViewById(R.id.home_suggest_list_area);
		home_suggest_list_month = (Button) rootview.findViewById(R.id.home_suggest_list_month);
		home_suggest_list_xlistview = (XListView) rootview.findViewById(R.id.home_suggest_list_xlistview);
		home_suggest_list_xlistview.setPullLoadEnable(false);
		home_suggest_list_xlistview.setPullRefreshEnable(true);
		home_suggest_list_xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				PageIndex = 0;
				loaddata();
			}
			@Override
			public void onLoadMore() {
				PageIndex = PageIndex+1;
				loaddata();
			}
		});
		home_suggest_list_xlistview.setAdapter(adapter);
	}

	/**
	 * Binds KaizenList to the XListView; each row shows one Kaizen with its images, like and
	 * comment counts and comments, plus the like, comment and detail actions.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return KaizenList.size();
		}

		@Override
		public Object getItem(int position) {
			return KaizenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh holder is built on each call but replaced by the row's tag when a recycled
			// view is passed in.
			ViewHolder viewholder = new ViewHolder();
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.home_suggest_list_item, null);
				viewholder.home_suggest_stackrank_item_name = (TextView) convertView.findViewById(R.id.home_suggest_stackrank_item_name);
				viewholder.home_suggest_stackrank_item_status = (TextView) convertView.findViewById(R.id.home_suggest_stackrank_item_status);
				viewholder.home_suggest_stackrank_item_content = (TextView) convertView.findViewById(R.id.home_suggest_stackrank_item_content);
				viewholder.home_suggest_stackrank_item_img1 = (ImageView) convertView.findViewById(R.id.home_suggest_stackrank_item_img1);
				viewholder.home_suggest_stackrank_item_img2 = (ImageView) convertView.findViewById(R.id.home_suggest_stackrank_item_img2);
				viewholder.home_suggest_stackrank_item_haszanimg = (ImageView) convertView.findViewById(R.id.home_suggest_stackrank_item_haszanimg);
				viewholder.home_suggest_stackrank_item_time = (TextView) convertView.findViewById(R.id.home_suggest_stackrank_item_time);
				viewholder.home_suggest_stackrank_item_zancount = (TextView) convertView.findViewById(R.id.home_suggest_stackrank_item_zancount);
				viewholder.home_suggest_stackrank_item_commentcount = (TextView) convertView.findViewById(R.id.home_suggest_stackrank_item_commentcount);
				viewholder.home_suggest_stackrank_item_zanlayout = (LinearLayout) convertView.findViewById(R.id.home_suggest_stackrank_item_zanlayout);
				viewholder.home_suggest_stackrank_item_tocommentlayout = (LinearLayout) convertView.findViewById(R.id.home_suggest_stackrank_item_tocommentlayout);
				viewholder.home_suggest_stackrank_item_commentlayout = (LinearLayout) convertView.findViewById(R.id.home_suggest_stackrank_item_commentlayout);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag(); 
			}
			final Kaizen kaizen = KaizenList.get(position);
			final int KaizenId = kaizen.getId();
			viewholder.home_suggest_stackrank_item_name.setText(kaizen.getCreatorName());
			String statusstr = "";
			// Status codes 1 to 3 get a label; any other value leaves the status text empty.
			switch (kaizen.getStatus()) {
			case 1:
				statusstr = "未指派";
				break;
			case 2:
				statusstr = "已指派";
				break;
			case 3:
				statusstr = "已完成";
				break;
			default:
				break;
			}
			viewholder.home_suggest_stackrank_item_status.setText(statusstr);
			viewholder.home_suggest_stackrank_item_content.setText(kaizen.getDescription());
			ImageLoader.getInstance().displayImage(kaizen.getImageBeforePath(),viewholder.home_suggest_stackrank_item_img1);
			// Visibility is set in both branches because a recycled row may still carry another
			// item's second-image state.
			if(!TextUtils.isEmpty(kaizen.getImageAfterPath())){
				viewholder.home_suggest_stackrank_item_img2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(kaizen.getImageAfterPath(),viewholder.home_suggest_stackrank_item_img2);
			}else{
				viewholder.home_suggest_stackrank_item_img2.setVisibility(View.GONE);  
			}
			viewholder.home_suggest_stackrank_item_time.setText(kaizen.getCreatedOn());
			viewholder.home_suggest_stackrank_item_zancount.setText(new StringBuilder().append(kaizen.getZanCount()).toString());
			viewholder.home_suggest_stackrank_item_commentcount.setText(new StringBuilder().append(kaizen.getCommentCount()).toString());
			final boolean haszan = kaizen.isHasZan();
			// For a liked item the listener is cleared, so a recycled row can't keep a previous
			// item's like handler; a like request is only sent from the else branch.
			if(haszan){
				viewholder.home_suggest_stackrank_item_haszanimg.setImageResource(R.drawable.icon_zan_num);
				viewholder.home_suggest_stackrank_item_zanlayout.setOnClickListener(null);
			}else{
				viewholder.home_suggest_stackrank_item_haszanimg.setImageResource(R.drawable.icon_zan);
				viewholder.home_suggest_stackrank_item_zanlayout.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						addzan(kaizen.getId());
					}
				});
			}
			List<Comment> allcomment = kaizen.getCommentList();
			if(allcomment.size()>0){
				 viewholder.home_suggest_stackrank_item_commentlayout.setVisibility(View.VISIBLE);
				 // Old comment views are removed first since a recycled row may hold another
				 // item's comments; each comment gets a newly inflated view.
				 viewholder.home_suggest_stackrank_item_commentlayout.removeAllViews();
				for (int i = 0; i < allcomment.size(); i++) {
					Comment comment = allcomment.get(i);
					View commentview = LayoutInflater.from(activity).inflate(R.layout.home_suggest_list_item_comment, null);
					TextView  home_suggest_list_item_comment_name = (TextView) commentview.findViewById(R.id.home_suggest_list_item_comment_name);
					TextView  home_suggest_list_item_comment_content = (TextView) commentview.findViewById(R.id.home_suggest_list_item_comment_content);
					home_suggest_list_item_comment_name.setText(new StringBuilder().append(comment.getCreatorName()).append("：").toString());
					home_suggest_list_item_comment_content.setText(comment.getContent());
					viewholder.home_suggest_stackrank_item_commentlayout.addView(commentview);
				}
			}else{
				 viewholder.home_suggest_stackrank_item_commentlayout.setVisibility(View.GONE);
			}
			viewholder.home_suggest_stackrank_item_tocommentlayout.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					addcomment(kaizen.getId());
				}
			});
			
			// The values captured at bind time go to SuggestDetail, so they reflect the item as it
			// was when the row was last drawn.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("haszan", haszan);
					intent.putExtra("KaizenId", KaizenId);
					intent.setClass(activity, SuggestDetail.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Cached child views, stored on the row as its tag so recycled rows skip the lookups.
		 */
		class ViewHolder{
			 ImageView home_suggest_stackrank_item_img1;
			 ImageView home_suggest_stackrank_item_img2;
			 ImageView home_suggest_stackrank_item_haszanimg;
			 TextView  home_suggest_stackrank_item_name;
			 TextView  home_suggest_stackrank_item_status;
			 TextView  home_suggest_stackrank_item_content;
			 TextView  home_suggest_stackrank_item_time;
			 TextView  home_suggest_stackrank_item_zancount;
			 TextView  home_suggest_stackrank_item_commentcount;
			 
			 LinearLayout home_suggest_stackrank_item_zanlayout;
			 LinearLayout home_suggest_stackrank_item_tocommentlayout;
			 LinearLayout home_suggest_stackrank_item_commentlayout;
		}
		
	}
	
	/**
	 * Sends a like as comment type 1 with empty content. On success it marks only the first item
	 * with that id as liked and raises its count locally rather than reloading. An empty reply map
	 * shows a lost-connection message and changes nothing.
	 */
	private void addzan(final int KaizenId) {
		if(!BaseUtils.isNetWork(getActivity())){  
			Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
			return;
		} 
		new Thread(new Runnable() {  
			@Override
			public void run() {
				final Map<String, Object> returnmap = HttpUtil.AddKaizenComment(activity,KaizenId,1,"");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (returnmap.size()==0 ) {
							Toast.makeText(activity, "与服务器失去连接",Toast.LENGTH_SHORT).show();
						}else{
							String ResponseCode = (String) returnmap.get("ResponseCode");
							String ResponseMessage = (String) returnmap.get("ResponseMessage");
							if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
								for (int i = 0; i < KaizenList.size(); i++) {
									if(KaizenList.get(i).getId() ==KaizenId){
										KaizenList.get(i).setHasZan(true);
										int zancount = KaizenList.get(i).getZanCount();
										KaizenList.get(i).setZanCount(zancount+1);
										break;
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(activity, ResponseMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Opens a full-screen dialog in the shared popup slot; tapping the backdrop or cancel closes
	 * it. OK checks for network and non-empty trimmed text, then sends the text as comment type 2.
	 * The dialog closes only on success, so the typed text stays for another try after a failure.
	 * On success the matching item gets the new comment appended and its count raised.
	 */
	private void addcomment(final int KaizenId) {
		View view1 = LayoutInflater.from(getActivity()) .inflate(R.layout.addsuggestcomment, null);
		mPopupWindow = new PopupWindow(view1, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		final EditText addsuggestcomment_et = (EditText) view1.findViewById(R.id.addsuggestcomment_et);
		TextView addsuggestcomment_ok = (TextView) view1.findViewById(R.id.addsuggestcomment_ok);
		TextView addsuggestcomment_cancel = (TextView) view1.findViewById(R.id.addsuggestcomment_cancel);

		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismisspopwindow();
			}
		});
		
		addsuggestcomment_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismisspopwindow();
					}
				});

		addsuggestcomment_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BaseUtils.isNetWork(getActivity())){
					Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
					return;
				}
				final String Content = addsuggestcomment_et.getText().toString().trim();
				if(TextUtils.isEmpty(Content)){
					Toast.makeText(activity, "评论不能为空", Toast.LENGTH_SHORT).show();
					addsuggestcomment_et.requestFocus();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Map<String, Object> returnmap = HttpUtil.AddKaizenComment(activity,KaizenId,2,Content);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (returnmap.size()==0 ) {
									Toast.makeText(activity, "与服务器失去连接",Toast.LENGTH_SHORT).show();
								}else{
									String ResponseCode = (String) returnmap.get("ResponseCode");
									String ResponseMessage = (String) returnmap.get("ResponseMessage");
									if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
										for (int i = 0; i < KaizenList.size(); i++) {
											if(KaizenList.get(i).getId() ==KaizenId){
												 
												List<Comment> allcomment = KaizenList.get(i).getCommentList();
												// The comment is built locally under the stored
												// employee name instead of being fetched again.
												Comment newcomment = new Comment(0, AppUtil.getEmployeeName(activity), Content, "");
												allcomment.add(newcomment);
												KaizenList.get(i).setCommentList(allcomment);
												
												int commentcount = KaizenList.get(i).getCommentCount();
												KaizenList.get(i).setCommentCount(commentcount+1);
												break;
											}
										}
										dismisspopwindow();
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(activity, ResponseMessage, Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
				}).start();
			}
		});

		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Unregistering a receiver that was never registered throws, so this list has to match the
	 * registrations in onCreate.
	 */
	@Override
	public void onDestroy() {
		activity.unregisterReceiver(changeKaizenStatus);
		activity.unregisterReceiver(editSuggest);
		activity.unregisterReceiver(changeUserSite); 
		activity.unregisterReceiver(addZanCommentBroadcast); 
		activity.unregisterReceiver(addSuggestBroadcastReceiver); 
		super.onDestroy();
	}
	
	/**
	 * Paired with onPageEnd in onPause under the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	private void showtoast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Marks the item with the broadcast KaizenId as status 2 with the given assignee; the name
	 * comes from the local user table and stays unchanged if that user is missing. A missing extra
	 * reads as 0, which matches no item unless one has id 0.
	 */
	class ChangeKaizenStatus extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int KaizenId = intent.getIntExtra("KaizenId", 0);
			int AssigneeId = intent.getIntExtra("AssigneeId", 0);
			for (int i = 0; i < KaizenList.size(); i++) {
				if(KaizenList.get(i).getId() ==KaizenId){
					KaizenList.get(i).setAssigneeId(AssigneeId);
					KaizenList.get(i).setStatus(2);
					User user = DBUtil.getUser(context, AssigneeId);
					if(user!=null){
						KaizenList.get(i).setAssigneeName(user.getEmployeename());
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Any edit elsewhere reloads from page 0 instead of patching, since this receiver reads no
	 * extras.
	 */
	class EditSuggest extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			PageIndex = 0;
			loaddata();
		}
	}
	
	/**
	 * Resets the pickers from the user's stored department and work center, then reloads page 0
	 * with them.
	 */
	class ChangeUserSite extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			defaultchoice();
			PageIndex = 0;
			loaddata();
		}
	}
	
	/**
	 * Mirrors addzan and addcomment for actions taken elsewhere: type 1 adds a like, and type 2
	 * appends the content as a comment by the current employee; any other type does nothing.
	 */
	class AddZanCommentBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			int KaizenId = intent.getIntExtra("KaizenId", 0);
			if(type==1){
				for (int i = 0; i < KaizenList.size(); i++) {
					if(KaizenList.get(i).getId() ==KaizenId){
						KaizenList.get(i).setHasZan(true);
						int zancount = KaizenList.get(i).getZanCount();
						KaizenList.get(i).setZanCount(zancount+1);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}else if(type==2){
				String content = intent.getStringExtra("content");
				for (int i = 0; i < KaizenList.size(); i++) {
					if(KaizenList.get(i).getId() ==KaizenId){
						int commentcount = KaizenList.get(i).getCommentCount();
						KaizenList.get(i).setCommentCount(commentcount+1);
						List<Comment> allcomment = KaizenList.get(i).getCommentList();
						Comment newcomment = new Comment(0, AppUtil.getEmployeeName(activity), content, "");
						allcomment.add(newcomment);
						KaizenList.get(i).setCommentList(allcomment);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * A new suggestion reloads the first page so it appears in the list.
	 */
	class AddSuggestBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			PageIndex = 0;
			loaddata();
		}
		
	}
	
	
}
