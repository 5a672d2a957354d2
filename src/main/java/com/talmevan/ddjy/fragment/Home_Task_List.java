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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.activity.TaskDetail;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.model.User;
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
public class Home_Task_List extends Fragment implements OnClickListener
{

	String TAG = "Home_Task_List";

	RelativeLayout Home_Task_List_mygettask_layout;
	TextView Home_Task_List_mygettask;
	RelativeLayout Home_Task_List_myinittask_layout;
	TextView Home_Task_List_myinittask;
	RelativeLayout Home_Task_List_alltask_layout;
	TextView Home_Task_List_alltask;
	XListView home_Task_List_xlistview;
	/**
	 * Created once with the fragment and reads the alltask field on every call, so replacing
	 * alltask after page 0 is still seen once notifyDataSetChanged runs.
	 */
	Adapter adapter = new Adapter();

	/**
	 * Stays 0 until the first onCreateView, so the first load and the department-name fill run
	 * once per fragment, not once per rebuilt view.
	 */
	int flag = 0;

	Button home_task_list_dep;
	Button home_task_list_month;
	Button home_task_list_chargeman;
	Button home_task_list_status;

	/**
	 * Display lists for the four popups; the select fields below are positions in them.
	 * allchargename starts with a placeholder, so its position i > 0 names allcharge.get(i - 1).
	 */
	List<String> alldepname = new ArrayList<String>();
	List<String> allmonth = new ArrayList<String>();
	List<String> allchargename = new ArrayList<String>();
	List<String> allstatus = new ArrayList<String>();
	int selectdep = 0;
	int selectmonth = 0;
	int selectcharge = 0;
	int selectstatus = 0;
	List<User> allcharge = new ArrayList<User>();
	List<User> allpresend = new ArrayList<User>();
	List<Department> alldep = new ArrayList<Department>();
	List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();

	int checkselect = 1;
	String myname = "";

	int userid;
	Activity activity;

	List<Task> alltask = new ArrayList<Task>();

	ChangeTaskStatus changeTaskStatus = new ChangeTaskStatus();
	EditTask editTask = new EditTask();

	/**
	 * Request parameters. loaddata rewrites all but CreatorId, PageIndex and PageSize from the
	 * selections before each request; the tab handlers set CreatorId.
	 */
	int PageIndex = 0;
	/**
	 * Also the full-page size: a reply shorter than this is taken as the last page.
	 */
	int PageSize = 15;
	int Status = 1;
	int AssigneeId = 0;
	int CreatorId = 0;
	int Month = 1;
	int DepartmentId = 1;

	boolean havepermission_Task_View_Department_List;
	boolean havepermission_Task_View_Site_List;

	/**
	 * Holds only the most recently shown popup, the one dismisspopwindow closes.
	 */
	PopupWindow mPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		activity = getActivity();
		// Registered on the host activity here and unregistered in onDestroy; the two calls must
		// stay paired.
		activity.registerReceiver(changeTaskStatus, new IntentFilter(
				Constant.changetaskstatus));
		activity.registerReceiver(editTask, new IntentFilter(Constant.EditTask));

		allcharge = DBUtil.getUserList(activity);
		allpresend = DBUtil.getUserList(activity);
		alldep = DBUtil.getDepartment(activity);
		allworkcenter = DBUtil.getWorkCenter(activity);
		userid = AppUtil.getUserId(activity);

		havepermission_Task_View_Department_List = AppUtil.checkpermission(
				activity, Constant.Task_View_Department_List);
		havepermission_Task_View_Site_List = AppUtil.checkpermission(activity,
				Constant.Task_View_Site_List);

		// Clears the list, since onCreate adds the "所有部门" entry and initdata later appends names.
		alldepname.removeAll(alldepname);
		List<Department> tempalldep = new ArrayList<Department>();
		int depid = AppUtil.getDepartmentId(activity);
		// With department permission only the user's own department is kept and no "all" entry is
		// added; with site permission "所有部门" comes first, then every department of the user's
		// site. With neither, alldep ends empty and so does alldepname.
		if (havepermission_Task_View_Department_List)
		{
			Log.v(TAG, "havepermission_Task_View_Department_List  操作");
			for (int i = 0; i < alldep.size(); i++)
			{
				if (alldep.get(i).getDepid() == depid)
				{
					Log.v(TAG, "havepermission_Task_View_Department_List  ++");
					tempalldep.add(alldep.get(i));
				}
			}

		}
		else
			if (havepermission_Task_View_Site_List)
			{
				Log.v(TAG, "havepermission_Task_View_Site_List  操作");
				alldepname.add("所有部门");
				int siteid = AppUtil.getSiteId(activity);
				for (int i = 0; i < alldep.size(); i++)
				{
					if (alldep.get(i).getSiteid() == siteid)
					{

						tempalldep.add(alldep.get(i));
					}
				}

			}

		// From here alldep holds only the allowed departments, which loaddata and initView index
		// by position.
		alldep = tempalldep;

		Log.v(TAG, "havepermission_Task_View_Department_List  "
				+ havepermission_Task_View_Department_List);
		Log.v(TAG, "havepermission_Task_View_Site_List  "
				+ havepermission_Task_View_Site_List);
		Log.v(TAG, "alldep  " + alldep.size());

		myname = AppUtil.getEmployeeName(activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootview = inflater.inflate(R.layout.home_task_list, container,
				false);
		initView(rootview);
		initdata();

		// A rebuilt view (after a back-stack return, say) keeps the loaded tasks in alltask and is
		// not reloaded here.
		if (flag == 0)
		{
			flag++;
			loaddata();
		}
		return rootview;
	}

	private void initdata()
	{
		int i;
		// The names are added to onCreate's list at the first view creation only (flag still 0); a
		// rebuilt view keeps them.
		for (i = 0; flag == 0 && i < alldep.size(); i++)
		{
			alldepname.add(alldep.get(i).getDepartmentname());
		}

		// Rebuilt on every call so a rebuilt view does not duplicate entries.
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

		allchargename.removeAll(allchargename);
		// Position 0 means no assignee filter; loaddata sends AssigneeId 0 for it.
		allchargename.add("负责人");
		for (i = 0; i < allcharge.size(); i++)
		{
			allchargename.add(allcharge.get(i).getEmployeename());
		}

		allstatus.removeAll(allstatus);
		allstatus.add("所有状态");
		allstatus.add("已创建");
		allstatus.add("已指派");
		allstatus.add("已完成");
		allstatus.add("已取消");

		home_task_list_dep.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A new popup is made for each click and stored in mPopupWindow so an item click
				// or a tap on its root view can close it.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.popupwindow1_4_task, null);
				mPopupWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);

				ListView popupwindow1_4_listview = (ListView) view
						.findViewById(R.id.popupwindow1_4_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(
						alldepname, selectdep, getActivity());
				popupwindow1_4_listview.setAdapter(adapter);
				popupwindow1_4_listview
						.setOnItemClickListener(new OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								dismisspopwindow();

								home_task_list_dep.setText(alldepname.get(position));

								selectdep = position;

								PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
								loaddata();

							}
						});
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						dismisspopwindow();
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
				mPopupWindow.showAtLocation(home_task_list_dep,
						Gravity.TOP, 0, 0);
			}
		});

		home_task_list_month.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.popupwindow2_4_task, null);
				mPopupWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);

				ListView popupwindow2_4_listview = (ListView) view
						.findViewById(R.id.popupwindow2_4_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(
						allmonth, selectmonth, getActivity());
				popupwindow2_4_listview.setAdapter(adapter);
				popupwindow2_4_listview
						.setOnItemClickListener(new OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								dismisspopwindow();
								selectmonth = position;
								home_task_list_month.setText(allmonth.get(position));
								PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
								loaddata();

							}
						});
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						dismisspopwindow();
					}
				});
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
				mPopupWindow.showAtLocation(home_task_list_month,
						Gravity.TOP, 0, 0);
			}
		});

		// In the default tab 1 the assignee is fixed to the current user, so the assignee button
		// gets no popup.
		home_task_list_chargeman.setOnClickListener(null);

		home_task_list_status.setOnClickListener(this);

		// Puts back the tab's assignee and creator state after the view is rebuilt; this mirrors
		// the tab cases in onClick.
		if (checkselect == 1)
		{

			// The last name equal to myname, ignoring case, wins; with no match selectcharge keeps
			// its previous value.
			for (i = 0; i < allchargename.size(); i++)
			{
				if (allchargename.get(i).equalsIgnoreCase(myname))
				{
					selectcharge = i;
					home_task_list_chargeman.setText(allchargename
							.get(selectcharge));
				}
			}

			CreatorId = 0;
		}
		else
			if (checkselect == 2)
			{
				selectcharge = 0;
				home_task_list_chargeman.setText(allchargename.get(selectcharge));
				CreatorId = userid;
			}
			else
			{
				CreatorId = 0;
			}

		// AppUtil.getCurrentMonth is read as 1 to 12; subtracting 1 turns it into an index into
		// the twelve entries of allmonth.
		selectmonth = AppUtil.getCurrentMonth(getActivity()) - 1;
		home_task_list_month.setText(allmonth.get(selectmonth));
	}

	private void loaddata()
	{
		// Without a network no request is made and no list data changes.
		if (!BaseUtils.isNetWork(getActivity()))
		{
			Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
			// No page is loaded: the refresh or load-more ends, and a load more asks for the same
			// page next time.
			if (PageIndex > 0) PageIndex--;
			XListViewUtil.endload(home_Task_List_xlistview);
		}
		else
		{
			Log.v(TAG, "selectcharge  " + selectcharge);
			Log.v(TAG, "allcharge  " + allcharge.size());
			// Example: selectcharge 3 sends the id of allcharge.get(2), since position 0 is the
			// placeholder.
			if (selectcharge == 0)
				AssigneeId = 0;
			else
				AssigneeId = allcharge.get(selectcharge - 1).getUserid();
			// Sent as the list position: 0 is the "所有状态" entry, and the later positions are sent
			// as their index.
			Status = selectstatus;
			// Example: position 4, "5月", sends Month 5.
			Month = selectmonth + 1;

			Log.v(TAG, "selectdep  " + selectdep);
			Log.v(TAG, "havepermission_Task_View_Department_List  "
					+ havepermission_Task_View_Department_List);
			Log.v(TAG, "havepermission_Task_View_Site_List  "
					+ havepermission_Task_View_Site_List);

			// The id sent follows the branch that built the department list in onCreate.
			if (selectdep == 0 && !havepermission_Task_View_Department_List)
				DepartmentId = 0;
			else
				if (havepermission_Task_View_Department_List)
				{
					// The department list has no "all" entry in this branch, so list position maps
					// straight to alldep, position 0 included.
					DepartmentId = alldep.get(selectdep).getDepid();
				}
				else
					if (havepermission_Task_View_Site_List
							&& !havepermission_Task_View_Department_List)
					{
						// Site branch: position 0 is "所有部门" and was handled above as 0, so
						// position k names alldep.get(k - 1).
						DepartmentId = alldep.get(selectdep - 1).getDepid();
					}

			// The request runs off the UI thread; all view and list changes are posted back
			// through runOnUiThread below.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{

					final Map<String, Object> returnmap = HttpUtil
							.GetAllTask(activity, AssigneeId, CreatorId, Month,
									DepartmentId, PageIndex, PageSize, Status);

					activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// An empty map is treated as a failed connection; PageIndex steps back
							// so a later load-more asks for the same page again.
							if (returnmap.size() == 0)
							{
								Toast.makeText(activity, "服务器连接失败",
										Toast.LENGTH_SHORT).show();
								if (PageIndex > 0) PageIndex--;
							}
							else
							{
								String ResponseCode = (String) returnmap
										.get("ResponseCode");
								String ResponseMessage = (String) returnmap
										.get("ResponseMessage");
								List<Task> returntask = (List<Task>) returnmap
										.get("TaskList");
								if (ResponseCode.equalsIgnoreCase(Constant.Success))
								{
									// Page 0 replaces the list and later pages are appended.
									// Example: with PageSize 15, a reply of 15 tasks keeps
									// load-more on, and a reply of 7 turns it off.
									if (PageIndex == 0)
										alltask = returntask;
									else
										alltask.addAll(returntask);

									adapter.notifyDataSetChanged();
									if (returntask.size() < PageSize)
										home_Task_List_xlistview.setPullLoadEnable(false);
									else
										home_Task_List_xlistview.setPullLoadEnable(true);
								}
								else
								{
									Toast.makeText(activity, ResponseMessage,
											Toast.LENGTH_SHORT).show();
									if (PageIndex > 0) PageIndex--;
								}

							}

							// Runs on every outcome, so the list's refresh or load-more indicator
							// always stops.
							XListViewUtil.endload(home_Task_List_xlistview);

						}
					});
				}
			}).start();

		}
	}

	private void initView(View rootview)
	{
		Home_Task_List_mygettask_layout = (RelativeLayout) rootview
				.findViewById(R.id.Home_Task_List_mygettask_layout);
		Home_Task_List_mygettask = (TextView) rootview
				.findViewById(R.id.Home_Task_List_mygettask);
		Home_Task_List_myinittask_layout = (RelativeLayout) rootview
				.findViewById(R.id.Home_Task_List_myinittask_layout);
		Home_Task_List_myinittask = (TextView) rootview
				.findViewById(R.id.Home_Task_List_myinittask);
		Home_Task_List_alltask_layout = (RelativeLayout) rootview
				.findViewById(R.id.Home_Task_List_alltask_layout);
		Home_Task_List_alltask = (TextView) rootview
				.findViewById(R.id.Home_Task_List_alltask);

		home_Task_List_xlistview = (XListView) rootview
				.findViewById(R.id.home_Task_List_xlistview);
		home_Task_List_xlistview.setAdapter(adapter);
		// Load-more stays off until a full page has arrived, so an empty or short list cannot ask
		// for page 1.
		home_Task_List_xlistview.setPullLoadEnable(false);
		home_Task_List_xlistview.setPullRefreshEnable(true);
		home_Task_List_xlistview.setXListViewListener(new IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				PageIndex = 0;
				loaddata();

			}

			@Override
			public void onLoadMore()
			{
				// Moved forward before loading; loaddata moves it back if the request fails.
				PageIndex++;
				loaddata();

			}
		});

		Home_Task_List_mygettask_layout.setOnClickListener(this);
		Home_Task_List_myinittask_layout.setOnClickListener(this);
		Home_Task_List_alltask_layout.setOnClickListener(this);

		home_task_list_dep = (Button) rootview
				.findViewById(R.id.home_task_list_dep);
		home_task_list_month = (Button) rootview
				.findViewById(R.id.home_task_list_month);
		home_task_list_chargeman = (Button) rootview
				.findViewById(R.id.home_task_list_chargeman);
		home_task_list_status = (Button) rootview
				.findViewById(R.id.home_task_list_status);

		// The button names what loaddata sends for selectdep: with department permission alldep's
		// entry, else the name list's, which starts with "所有部门" (its only entry yet at the first
		// view).
		if (alldep.size() > 0)
		{
			String depname = havepermission_Task_View_Department_List ? alldep
					.get(selectdep).getDepartmentname() : alldepname.get(selectdep);
			home_task_list_dep.setText(depname);
		}

	}

	@Override
	public void onClick(View v)
	{
		// Each tab case sets checkselect, colours its label, sets the assignee and creator
		// filters, and reloads from page 0.
		switch (v.getId())
		{
		case R.id.Home_Task_List_mygettask_layout:
			checkselect = 1;
			Home_Task_List_mygettask.setTextColor(getResources().getColor(
					R.color.topbar_bg));
			Home_Task_List_myinittask.setTextColor(getResources().getColor(
					R.color.content_color));
			Home_Task_List_alltask.setTextColor(getResources().getColor(
					R.color.content_color));

			// Tab 1 selects the current user as assignee, as initdata does.
			for (int i = 0; i < allchargename.size(); i++)
			{
				if (allchargename.get(i).equalsIgnoreCase(myname))
				{
					selectcharge = i;
					home_task_list_chargeman.setText(allchargename
							.get(selectcharge));
				}
			}
			home_task_list_chargeman.setOnClickListener(null);
			home_task_list_status.setOnClickListener(this);

			CreatorId = 0;

			PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
			loaddata();

			break;
		case R.id.Home_Task_List_myinittask_layout:
			// Tab 2 lists tasks created by the current user, with any assignee, and lets the
			// assignee be changed.
			checkselect = 2;
			Home_Task_List_mygettask.setTextColor(getResources().getColor(
					R.color.content_color));
			Home_Task_List_myinittask.setTextColor(getResources().getColor(
					R.color.topbar_bg));
			Home_Task_List_alltask.setTextColor(getResources().getColor(
					R.color.content_color));

			selectcharge = 0;
			home_task_list_chargeman.setText(allchargename.get(selectcharge));
			home_task_list_status.setOnClickListener(this);
			home_task_list_chargeman.setOnClickListener(this);

			CreatorId = userid;

			PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
			loaddata();

			break;
		case R.id.Home_Task_List_alltask_layout:
			// Tab 3 clears both the creator and assignee filters.
			checkselect = 3;
			Home_Task_List_mygettask.setTextColor(getResources().getColor(
					R.color.content_color));
			Home_Task_List_myinittask.setTextColor(getResources().getColor(
					R.color.content_color));
			Home_Task_List_alltask.setTextColor(getResources().getColor(
					R.color.topbar_bg));

			selectcharge = 0;
			home_task_list_chargeman.setText(allchargename.get(selectcharge));
			home_task_list_status.setOnClickListener(this);
			home_task_list_chargeman.setOnClickListener(this);

			CreatorId = 0;

			PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
			loaddata();

			break;

		case R.id.home_task_list_chargeman:
			// The assignee popup is reachable only in tabs 2 and 3, where the listener is set.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.popupwindow3_4_task, null);
			mPopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);

			ListView popupwindow3_4_listview = (ListView) view
					.findViewById(R.id.popupwindow3_4_listview);
			// The current selection is passed so the popup can mark it; positions match
			// allchargename, placeholder included.
			PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(
					allchargename, selectcharge, getActivity());
			popupwindow3_4_listview.setAdapter(adapter);
			popupwindow3_4_listview
					.setOnItemClickListener(new OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							dismisspopwindow();

							home_task_list_chargeman.setText(allchargename.get(position));

							selectcharge = position;

							PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
							loaddata();
						}
					});
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dismisspopwindow();
				}
			});
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
			mPopupWindow.showAtLocation(home_task_list_chargeman,
					Gravity.TOP, 0, 0);
			break;

		case R.id.home_task_list_status:
			View statusPopupView = LayoutInflater.from(getActivity()).inflate(
					R.layout.popupwindow4_4_task, null);
			mPopupWindow = new PopupWindow(statusPopupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);

			ListView popupwindow4_4_listview = (ListView) statusPopupView
					.findViewById(R.id.popupwindow4_4_listview);
			// Status positions: 0 for all, then the four named states in the order of allstatus.
			PopwindowSelectAdapter statusAdapter = new PopwindowSelectAdapter(
					allstatus, selectstatus, getActivity());
			popupwindow4_4_listview.setAdapter(statusAdapter);
			popupwindow4_4_listview
					.setOnItemClickListener(new OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							dismisspopwindow();

							home_task_list_status.setText(allstatus.get(position));

							selectstatus = position;
							PageIndex = 0; // a new tab or filter starts again at page 0, not after the loaded pages
							loaddata();
						}
					});
			statusPopupView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dismisspopwindow();
				}
			});
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
			mPopupWindow.showAtLocation(home_task_list_status,
					Gravity.TOP, 0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops the broadcasts registered in onCreate, so they no longer reach this fragment's
		// task list.
		activity.unregisterReceiver(changeTaskStatus);
		activity.unregisterReceiver(editTask);
		super.onDestroy();
	}

	private void dismisspopwindow()
	{
		// Null until the first popup is shown.
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
		}
	}

	class Adapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return alltask.size();
		}

		@Override
		public Object getItem(int position)
		{
			return alltask.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A row view is inflated only when none is recycled; its ViewHolder rides in the view's
		 * tag so later binds skip findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.home_task_list_item, null);
				viewholder.home_task_list_item_plantime = (TextView) convertView
						.findViewById(R.id.home_task_list_item_plantime);
				viewholder.home_task_list_item_chargeman = (TextView) convertView
						.findViewById(R.id.home_task_list_item_chargeman);
				viewholder.home_task_list_item_startman = (TextView) convertView
						.findViewById(R.id.home_task_list_item_startman);
				viewholder.home_task_list_item_content = (TextView) convertView
						.findViewById(R.id.home_task_list_item_content);
				viewholder.home_task_list_item_assign = (TextView) convertView
						.findViewById(R.id.home_task_list_item_assign);
				convertView.setTag(viewholder);
			}
			else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}

			final Task task = alltask.get(position);
			String PlanDate = task.getPlanDate();
			int CreatorId = task.getCreatorId();
			int AssigneeId = task.getAssigneeId();
			String AssigneeName = task.getAssigneeName();
			String CreatorName = task.getCreatorName();
			int Status = task.getStatus();
			String Description = task.getDescription();

			viewholder.home_task_list_item_startman.setText("发起人：" + CreatorName);
			viewholder.home_task_list_item_plantime.setText("计划日期：" + PlanDate);
			viewholder.home_task_list_item_chargeman.setText("负责人："
					+ AssigneeName);
			viewholder.home_task_list_item_content.setText(Description);

			// Set on every bind because a recycled row may now show another task; the captured
			// task gives the id passed to TaskDetail as "taskid".
			convertView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					int TaskId = task.getId();
					Intent intent = new Intent();
					intent.putExtra("taskid", TaskId);
					intent.setClass(getActivity(), TaskDetail.class);
					startActivity(intent);
				}
			});

			// Status codes 1, 2 and 3 get their own labels; any other value is shown as cancelled.
			if (Status == 1)
			{
				viewholder.home_task_list_item_assign.setText("未指派");
			}
			else
				if (Status == 2)
				{
					viewholder.home_task_list_item_assign.setText("已指派");
				}
				else
					if (Status == 3)
					{
						viewholder.home_task_list_item_assign.setText("已完成");
					}
					else
					{
						viewholder.home_task_list_item_assign.setText("已取消");
					}

			return convertView;
		}

		class ViewHolder
		{
			// home_task_list_item
			TextView home_task_list_item_plantime;
			TextView home_task_list_item_chargeman;
			TextView home_task_list_item_startman;
			TextView home_task_list_item_content;
			TextView home_task_list_item_assign;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Updates the loaded task with the broadcast "TaskId": it stores the new assignee, sets status
	 * 2 and takes the name from the local user table when found. The adapter is not notified here,
	 * so rows show the change when next bound.
	 */
	class ChangeTaskStatus extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing extra reads as 0, which matches only a task whose id is 0.
			int TaskId = intent.getIntExtra("TaskId", 0);
			int AssigneeId = intent.getIntExtra("AssigneeId", 0);
			for (int i = 0; i < alltask.size(); i++)
			{
				if (alltask.get(i).getId() == TaskId)
				{
					alltask.get(i).setAssigneeId(AssigneeId);
					alltask.get(i).setStatus(2);
					User user = DBUtil.getUser(activity, AssigneeId);
					if (user != null)
						alltask.get(i).setAssigneeName(user.getEmployeename());

				}
			}
		}

	}

	/**
	 * Any EditTask broadcast reloads the list from page 0 with the current filters.
	 */
	class EditTask extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			PageIndex = 0;
			loaddata();
		}

	}
}
