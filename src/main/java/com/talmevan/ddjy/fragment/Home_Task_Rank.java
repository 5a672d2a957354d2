/*
 * Shows a ranking of staff by task finish rate for one month and one department, as a paged
 * pull-to-refresh list. onCreateView builds the department choices from the local department
 * table, filtered by the user's report permission, and the twelve month labels, then initview
 * wires up the list and two filter buttons. loaddata turns the chosen popup indexes into a month
 * and department id and fetches one page on a worker thread. On the UI thread it replaces or
 * extends allStaffTaskSummary, re-sorts it and notifies the adapter. Refresh, load-more and each
 * popup pick set PageIndex before calling loaddata.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.StaffTaskSummary;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.XListViewUtil;
import com.talmevan.ddjy.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Home_Task_Rank extends  Fragment{ 
	  View rootview;
	  XListView home_task_rank_xlistview;
	    Activity activity;
	  PopupWindow mPopupWindow;
	  /**
	   * Created with the fragment so it exists before initview attaches it; it reads the
	   * allStaffTaskSummary field on every call, so replacing that list at page 0 is seen without
	   * re-attaching.
	   */
	  Adapter adapter=new Adapter();
		 Button home_task_rank_dep;
		    Button home_task_rank_month;
		    /**
		     * Labels for the department popup; under site permission index 0 is the
		     * all-departments entry and the real departments follow.
		     */
		    List<String> alldepname=new ArrayList<String>();
			 List<String> allmonth=new ArrayList<String>();
			 /**
			  * Read on each view creation; the department report permission takes precedence over
			  * the site one wherever both are checked.
			  */
			 boolean havepermission_Task_View_Department_Report;
				boolean havepermission_Task_View_Site_Report;

			  /**
			   * Fields outlive the fragment's view, so this lets only the first view creation
			   * request data; a rebuilt view shows the kept list.
			   */
			  int flag=0; 
			  List<Department> alldep=new ArrayList<Department>();
			  /**
			   * Indexes into alldepname and allmonth, turned into DepartmentId and Month by
			   * loaddata.
			   */
			  int selectdep=0;
			  int selectmonth=0;
				/**
				 * Zero-based page requested next; PageSize is also the threshold that decides
				 * whether load-more stays enabled.
				 */
				int PageIndex=0;
				int PageSize=15;
				int Month=1;
				/**
				 * 0 asks for every department of the site, used when the all-departments entry is
				 * chosen.
				 */
				int DepartmentId=0;

			  /**
			   * Shared by loaddata's UI-thread callback, which writes it, and the Adapter, which
			   * reads it.
			   */
			  List<StaffTaskSummary> allStaffTaskSummary=new ArrayList<StaffTaskSummary>();

			  @Override
				public void onCreate(Bundle savedInstanceState) {
				  // Cached for the worker thread's runOnUiThread call and for the toasts.
				  activity=getActivity();
					super.onCreate(savedInstanceState);
				}
			  @Override
				public View onCreateView(LayoutInflater inflater,
						ViewGroup container, Bundle savedInstanceState) {
				  	rootview=inflater.inflate(R.layout.home_task_rank, container, false);
					alldep=DBUtil.getDepartment(activity);
					 havepermission_Task_View_Department_Report=AppUtil.checkpermission(activity, Constant.Task_View_Department_Report);
					  havepermission_Task_View_Site_Report=AppUtil.checkpermission(activity, Constant.Task_View_Site_Report);
					 // Cleared because the field survives view recreation; otherwise each new view
					 // would append the names again.
					 alldepname.removeAll(alldepname);
					  List<Department> tempalldep=new ArrayList<Department>();
					  int depid=AppUtil.getDepartmentId(activity);
					  // Department permission keeps only rows whose depid equals the user's own
					  // department id; with neither permission no row is kept and both lists stay
					  // empty.
					  if(havepermission_Task_View_Department_Report){
						  for(int i=0;i<alldep.size();i++){  //指定部门
							  if(alldep.get(i).getDepid()==depid){
								  tempalldep.add(alldep.get(i));
							  }
						  }
						 }else if(havepermission_Task_View_Site_Report){       //指定公司
							 // Added before the site's departments so it sits at index 0.
							 alldepname.add("所有部门");
							  int siteid=AppUtil.getSiteId(activity);
							  for(int i=0;i<alldep.size();i++){
								  if(alldep.get(i).getSiteid()==siteid){
									  tempalldep.add(alldep.get(i));
								  }
							  }
						 }
						 // alldep is replaced by the filtered rows so its indexes line up with
						 // alldepname, offset by one under site permission.
						 alldep=tempalldep;
						 //填充部门名
						 for(int i=0;i<alldep.size();i++){
							 alldepname.add(alldep.get(i).getDepartmentname());
						 }
						 // Cleared for the same reason; the label at index i is month i+1.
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
				  // initview must run after both lists are filled because it reads them for the
				  // button labels, and loaddata after initview because its callback uses the list
				  // view.
				  initview();
				  if(flag==0){
					  flag++;
					  loaddata();
				  }
					return rootview;
				}
			  
			  //请求服务器获取数据
			  private void loaddata(){
				  // Without a network connection nothing is requested and the current list stays
				  // as it is; the refresh or load-more ends, and a load more asks for the same page
				  // next time.
				  if (!BaseUtils.isNetWork(getActivity())) {
						Toast.makeText(activity,  //请检查您的网络
								"请检查您的网络", Toast.LENGTH_SHORT).show();
						if (PageIndex > 0) PageIndex--;
						XListViewUtil.endload(home_task_rank_xlistview);
					} else {		
						 // With site permission, alldepname has the extra "所有部门" entry at index 0,
						 // so popup index n maps to alldep index n-1 and index 0 means
						 // DepartmentId 0. With department permission there is no extra entry and
						 // the indexes match; this branch is taken whenever the user holds it, as
						 // onCreate builds the list. With neither, DepartmentId keeps its value.
						 if(selectdep==0){
							  if(havepermission_Task_View_Department_Report){  //指定部门
		        				  DepartmentId=alldep.get(selectdep).getDepid(); 
		        			  }else if(havepermission_Task_View_Site_Report&&!havepermission_Task_View_Department_Report){ // 指定公司
		        				  DepartmentId=0;
		        			  }
		        		  }else{
		        			  if(havepermission_Task_View_Department_Report){
		        				  DepartmentId=alldep.get(selectdep).getDepid(); 
		        			  }else if(havepermission_Task_View_Site_Report&&!havepermission_Task_View_Department_Report){
		        				  DepartmentId=alldep.get(selectdep-1).getDepid();
		        			  }
		        		  }
						 Month=selectmonth+1;
						 
							// The request runs off the UI thread; its result is applied through
							// runOnUiThread because the list and views are only touched on the UI
							// thread.
							new Thread(new Runnable() {
								public void run() {
									final Map<String, Object> returnmap=HttpUtil.GetStaffTaskSummary(activity, PageIndex, PageSize, Month, DepartmentId);
									activity.runOnUiThread(new Runnable() {
										public void run() {
											// An empty map is treated as a connection failure, and
											// the page counter steps back so the same page is
											// asked for again.
											if (returnmap.size() == 0) {				// 	服务器连接失败
												Toast.makeText(activity,"服务器连接失败"
														, Toast.LENGTH_SHORT).show();  	//服务器连接失败
												if (PageIndex > 0) PageIndex--;
											} else {							//服务器成功响应
												String ResponseCode=(String) returnmap.get("ResponseCode");
												String ResponseMessage=(String)returnmap.get("ResponseMessage");
												List<StaffTaskSummary> tempStaffTaskSummary=(List<StaffTaskSummary>) returnmap.get("allStaffTaskSummary");
												if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
													if(PageIndex==0){
														// Page 0 replaces the list, so a refresh or a new
														// filter never keeps rows from the earlier query.
														allStaffTaskSummary=tempStaffTaskSummary;
													}else{
														allStaffTaskSummary.addAll(tempStaffTaskSummary);
													}
													// A full page of 15 means more may follow; for
													// example 15 rows enable load-more, 9 rows disable
													// it.
													if(tempStaffTaskSummary.size()==PageSize){
		        										home_task_rank_xlistview.setPullLoadEnable(true);
		        									}else{
		        										home_task_rank_xlistview.setPullLoadEnable(false);
		        									}
													
													//降序排序
													for(int i=0;i<allStaffTaskSummary.size()-1;i++){
														for(int j=0;j<allStaffTaskSummary.size()-1-i;j++){
															if(allStaffTaskSummary.get(j).getFinishRate()<allStaffTaskSummary.get(j+1).getFinishRate()){
																StaffTaskSummary temp=allStaffTaskSummary.get(j);
																allStaffTaskSummary.set(j, allStaffTaskSummary.get(j+1));
																allStaffTaskSummary.set(j+1, temp);
															}
														}
													}
													adapter.notifyDataSetChanged();
												} else {
													Toast.makeText(activity,
															ResponseMessage, Toast.LENGTH_SHORT).show();
													if (PageIndex > 0) PageIndex--;
												}
											}
											// Reached on every outcome, so the refresh or
											// load-more indicator always stops.
											XListViewUtil.endload(home_task_rank_xlistview);
										}
									});
									
								}
							}).start();
						
					}
			  }
			  
			  /**
			   * mPopupWindow holds only the most recently shown popup, which is the one closed
			   * here.
			   */
			  private void dismisspopwindow() {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				}
			  
			  private void initview(){
				  home_task_rank_dep=(Button) rootview.findViewById(R.id.home_task_rank_dep);
				    home_task_rank_month=(Button) rootview.findViewById(R.id.home_task_rank_month);
				    home_task_rank_xlistview=(XListView) rootview.findViewById(R.id.home_task_rank_xlistview);
				    home_task_rank_xlistview.setAdapter(adapter);
				    // Load-more stays off until a full page has arrived.
				    home_task_rank_xlistview.setPullLoadEnable(false);
					home_task_rank_xlistview.setPullRefreshEnable(true);
					home_task_rank_xlistview.setXListViewListener(new XListView.IXListViewListener() {
						
						@Override
						public void onRefresh() {   //下拉刷新
							// Restarting at page 0 makes the result replace the list instead of
							// being appended.
							PageIndex=0;
							loaddata();
						}
						
						@Override
						public void onLoadMore() { //上啦加载
							// Incremented before the request; each failure branch in loaddata
							// steps it back.
							PageIndex++;
							loaddata();
						}
					});
				    home_task_rank_dep.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View  v) {
							 View view = LayoutInflater.from(getActivity())
										.inflate(R.layout.popupwindow1_2, null);
								// A new popup is built on every tap and replaces the one held in
								// mPopupWindow.
								mPopupWindow = new PopupWindow(view,
										android.view.ViewGroup.LayoutParams.MATCH_PARENT,
										android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
								mPopupWindow.setFocusable(true);
								ListView popupwindow1_2_listview=(ListView) view.findViewById(R.id.popupwindow1_2_listview);
								// Gets the labels and the current selectdep; this local adapter
								// hides the list's adapter field only inside this listener.
								PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(alldepname, selectdep, getActivity());
								popupwindow1_2_listview.setAdapter(adapter);
								popupwindow1_2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										dismisspopwindow();
										home_task_rank_dep.setText(alldepname.get(position));
										selectdep=position;
										PageIndex=0; // a new department or month starts again at page 0, not after the loaded pages
										loaddata();
									}
								});
								
								// 点击周围popowindow消失
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dismisspopwindow();
									}
								});
								// A focusable PopupWindow needs a background drawable to close on
								// the back key or an outside touch on older platform versions.
								mPopupWindow
										.setBackgroundDrawable(new ColorDrawable(
												0xf0a400));

								// The anchor only supplies the window; Gravity.TOP with zero
								// offsets places the popup at the top of that window.
								mPopupWindow.showAtLocation(home_task_rank_dep,
										Gravity.TOP, 0, 0);

							
						}
					});
				   home_task_rank_month.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View  v) {
							// Works like the department popup, but over allmonth and selectmonth.
							View view = LayoutInflater.from(getActivity())
									.inflate(R.layout.popupwindow2_2, null);
							mPopupWindow = new PopupWindow(view,
									android.view.ViewGroup.LayoutParams.MATCH_PARENT,
									android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
							mPopupWindow.setFocusable(true);
							ListView popupwindow2_2_listview=(ListView) view.findViewById(R.id.popupwindow2_2_listview);
							PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(allmonth, selectmonth, getActivity());
							popupwindow2_2_listview.setAdapter(adapter);
							popupwindow2_2_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									dismisspopwindow();
									home_task_rank_month.setText(allmonth.get(position));
									selectmonth=position;
									PageIndex=0; // a new department or month starts again at page 0, not after the loaded pages
									loaddata();
								}
							});
							
							// 点击周围popowindow消失
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dismisspopwindow();
								}
							});
							mPopupWindow
									.setBackgroundDrawable(new ColorDrawable(
											0xf0a400));

							mPopupWindow.showAtLocation(home_task_rank_month,
									Gravity.TOP, 0, 0);

						
					}
				});
				    
				    // The label is the name at selectdep, "所有部门" included, as loaddata reads it; it
				    // is set only when there is a name, so an empty list leaves the button text unchanged.
				    if(alldepname.size()>0){
				    	home_task_rank_dep.setText(alldepname.get(selectdep));
				    }
				   
				   // For example, month 3 gives selectmonth 2, the label "3月", and Month 3 in
				   // loaddata.
				   int month=AppUtil.getCurrentMonth(getActivity());
				   selectmonth=month-1;
				   home_task_rank_month.setText(allmonth.get(selectmonth));
			  }
			  
			  /**
				 * 适配器
				 *
				 */
				class Adapter extends BaseAdapter {

					@Override
					public int getCount() {
						return allStaffTaskSummary.size();
					}

					@Override
					public Object getItem(int position) {
						return allStaffTaskSummary.get(position);
					}

					@Override
					public long getItemId(int position) {
						// The row position doubles as the id.
						return position;
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// Row views are looked up once per inflated row and kept in its tag, so
						// reused rows skip findViewById.
						ViewHolder viewholder = new ViewHolder();
						if (convertView == null) {
							convertView = LayoutInflater.from(getActivity()).inflate(
									R.layout.home_task_rank_item, null);
							 viewholder.home_task_rank_item_position=(TextView) convertView.findViewById(R.id.home_task_rank_item_position);
							 viewholder.home_task_rank_item_name=(TextView) convertView.findViewById(R.id.home_task_rank_item_name);
							 viewholder.home_task_rank_item_get=(TextView) convertView.findViewById(R.id.home_task_rank_item_get);
							 viewholder. home_task_rank_item_finish=(TextView) convertView.findViewById(R.id.home_task_rank_item_finish);
							 viewholder. home_task_rank_item_overdue=(TextView) convertView.findViewById(R.id.home_task_rank_item_overdue);
							 viewholder. home_task_rank_item_finishrate=(TextView) convertView.findViewById(R.id.home_task_rank_item_finishrate);
							convertView.setTag(viewholder);

						} else {
							viewholder = (ViewHolder) convertView.getTag();
						}

						
						StaffTaskSummary summary=allStaffTaskSummary.get(position);
						String EmployeeName=summary.getEmployeeName();
						int ResponsibleCount=summary.getResponsibleCount();
						int FinishCount=summary.getFinishCount();
						int OverdueCount=summary.getOverdueCount();
						int FinishRate=summary.getFinishRate();
						// For example, a finish rate of 85 is shown as "85%".
						String FinishRateStr=FinishRate+"%";
					    // The rank is position+1 because the list is sorted by falling finish
					    // rate; appending "" makes a String, so setText does not take the number
					    // as a resource id.
					    viewholder.home_task_rank_item_position.setText(position+1+"");
					    viewholder.home_task_rank_item_name.setText(EmployeeName);
					    viewholder.home_task_rank_item_get.setText(ResponsibleCount+"");
					    viewholder.home_task_rank_item_finish.setText(FinishCount+"");
					    viewholder.home_task_rank_item_overdue.setText(OverdueCount+"");
					    viewholder.home_task_rank_item_finishrate.setText(FinishRateStr);
					   
						return convertView;
					}

					class ViewHolder {
						 TextView home_task_rank_item_position;
						 TextView home_task_rank_item_name;
						 TextView home_task_rank_item_get;
						 TextView home_task_rank_item_finish;
						 TextView home_task_rank_item_overdue;
						 TextView home_task_rank_item_finishrate;
					}

				}
			  
			  
			  @Override
				public void onResume() {
					super.onResume();
					// Each onPageStart is paired with an onPageEnd under the same name in onPause.
					MobclickAgent.onPageStart("MainScreen"); // 统计页面
				}

				@Override
				public void onPause() {
					super.onPause();
					MobclickAgent.onPageEnd("MainScreen");
				}


}
