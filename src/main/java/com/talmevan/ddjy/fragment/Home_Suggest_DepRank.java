/*
 * Shows a ranking of departments by their suggestion-and-improvement figures in a pull-to-refresh
 * list, with three header tabs that pick the sort key. loaddata fetches the department summaries
 * on a worker thread. Then, on the UI thread, it replaces the shared list, sorts it in descending
 * order by the key held in type, and tells the adapter to redraw. onClick changes type, re-sorts
 * the same list in place and recolors the tabs, so a later refresh keeps the chosen order. The
 * inner Adapter reads the shared list directly, so every change to it must be followed by
 * notifyDataSetChanged on the UI thread.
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
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.DepartmentKaizenSummary;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.XListViewUtil;
import com.talmevan.ddjy.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Home_Suggest_DepRank extends Fragment implements View.OnClickListener
{

	String TAG = "Home_Suggest_DepRank";
	View rootview;
	Activity activity;
	TextView home_suggest_deprank_count, home_suggest_deprank_completecount, home_suggest_deprank_completerate;
	RelativeLayout home_suggest_deprank_count_layout, home_suggest_deprank_completecount_layout, home_suggest_deprank_completerate_layout;
	XListView home_suggest_deprank_xlistview;
	/**
	 * Created with the fragment instance rather than in initview, so a recreated view is given the
	 * same adapter, still reading the current list.
	 */
	Adapter adapter = new Adapter();
	/**
	 * Guards the first load: only the first onCreateView of this fragment instance fetches data.
	 * Later view recreations show the list already held, and fresh data then comes only from
	 * pull-to-refresh.
	 */
	int flag = 0;
	/**
	 * Read after every refresh to pick the sort key; any value other than 1 or 2 falls through to
	 * sorting by finish rate. It starts at 1, so the first load is ordered by total count.
	 */
	int type = 1;// 1代表建议与改善数量 2代表建议与改善完成数 3代表建议与改善完成率
	/**
	 * Touched only on the UI thread: it is replaced in loaddata's UI-thread callback, sorted in
	 * place by onClick, and read by the adapter for every row. It starts empty, so the adapter
	 * reports zero rows before the first response.
	 */
	List<DepartmentKaizenSummary> allDepartmentKaizenSummary = new ArrayList<DepartmentKaizenSummary>();

	/**
	 * The host activity is cached for toasts and for posting the worker thread's result back to
	 * the UI thread in loaddata.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootview = inflater.inflate(R.layout.home_suggest_deprank, container, false);
		initview();
		// flag is raised before loaddata runs, so this check fails on any later view creation.
		if (flag == 0)
		{
			flag++;
			loaddata();
		}
		return rootview;
	}

	private void initview()
	{
		home_suggest_deprank_count_layout = (RelativeLayout) rootview.findViewById(R.id.home_suggest_deprank_count_layout);
		home_suggest_deprank_count = (TextView) rootview.findViewById(R.id.home_suggest_deprank_count);

		home_suggest_deprank_completecount_layout = (RelativeLayout) rootview.findViewById(R.id.home_suggest_deprank_completecount_layout);
		home_suggest_deprank_completecount = (TextView) rootview.findViewById(R.id.home_suggest_deprank_completecount);

		home_suggest_deprank_completerate_layout = (RelativeLayout) rootview.findViewById(R.id.home_suggest_deprank_completerate_layout);
		home_suggest_deprank_completerate = (TextView) rootview.findViewById(R.id.home_suggest_deprank_completerate);

		home_suggest_deprank_xlistview = (XListView) rootview.findViewById(R.id.home_suggest_deprank_xlistview);
		home_suggest_deprank_xlistview.setAdapter(adapter);
		// Paging is off because the whole ranking arrives in one response; only pull-down refresh
		// is offered, and it reruns loaddata.
		home_suggest_deprank_xlistview.setPullLoadEnable(false);
		home_suggest_deprank_xlistview.setPullRefreshEnable(true);
		home_suggest_deprank_xlistview.setXListViewListener(new XListView.IXListViewListener()
		{
			public void onRefresh()
			{
				loaddata();
			}

			// There is nothing to page in, so this only calls endload.
			public void onLoadMore()
			{
				XListViewUtil.endload(home_suggest_deprank_xlistview);
			}
		});
		home_suggest_deprank_count_layout.setOnClickListener(this);
		home_suggest_deprank_completecount_layout.setOnClickListener(this);
		home_suggest_deprank_completerate_layout.setOnClickListener(this);
	}

	/**
	 * Without a network it shows a toast and calls endload at once. Otherwise the request, a
	 * synchronous call that returns the result map, runs on a new thread to keep it off the UI
	 * thread.
	 */
	private void loaddata()
	{
		// 需要先判断网络是否连接
		if (!BaseUtils.isNetWork(getActivity()))
		{
			Toast.makeText(activity, "请检查您的网络", Toast.LENGTH_SHORT).show();
			XListViewUtil.endload(home_suggest_deprank_xlistview);
		} else
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					final Map<String, Object> returnmap = HttpUtil.GetDepartmentKaizenRank(activity);
					// 更新UI控件
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// An empty map is treated as a failed request. A non-empty one is
							// expected to carry the department list under the key
							// allDepartmentKaizenSummary.
							if (returnmap.size() != 0)
							{
								// 如果连接服务器成功
								String ResponseCode = (String) returnmap.get("ResponseCode");
								String ResponseMessage = (String) returnmap.get("ResponseMessage");
								// The list from the response replaces the field, so the adapter
								// reads this new list from here on; it is sorted in place below
								// before the adapter is notified.
								allDepartmentKaizenSummary = (List<DepartmentKaizenSummary>) returnmap.get("allDepartmentKaizenSummary");
								if (type == 1)
								{
									// Bubble sort in descending order of the key. Example with
									// total counts 3, 7, 5: pass i=0 swaps 3 with 7, then 3 with
									// 5, giving 7, 5, 3; pass i=1 compares 7 and 5 and leaves
									// them. Lists of zero or one element skip the outer loop,
									// since size()-1 is at most 0. The strict less-than never
									// swaps equal values, so ties keep their previous order.
									for (int i = 0; i < allDepartmentKaizenSummary.size() - 1; i++)
									{
										for (int j = 0; j < allDepartmentKaizenSummary.size() - 1 - i; j++)
										{
											if (allDepartmentKaizenSummary.get(j).getTotalKaizenCount() < allDepartmentKaizenSummary.get(j + 1).getTotalKaizenCount())
											{
												DepartmentKaizenSummary temp = allDepartmentKaizenSummary.get(j);
												allDepartmentKaizenSummary.set(j, allDepartmentKaizenSummary.get(j + 1));
												allDepartmentKaizenSummary.set(j + 1, temp);
											}
										}
									}
								} else if (type == 2)
								{
									// Same descending sort, keyed on finished count.
									for (int i = 0; i < allDepartmentKaizenSummary.size() - 1; i++)
									{
										for (int j = 0; j < allDepartmentKaizenSummary.size() - 1 - i; j++)
										{
											if (allDepartmentKaizenSummary.get(j).getFinishedKaizenCount() < allDepartmentKaizenSummary.get(j + 1).getFinishedKaizenCount())
											{
												DepartmentKaizenSummary temp = allDepartmentKaizenSummary.get(j);
												allDepartmentKaizenSummary.set(j, allDepartmentKaizenSummary.get(j + 1));
												allDepartmentKaizenSummary.set(j + 1, temp);
											}
										}
									}
								} else
								{
									// Same descending sort, keyed on finish rate.
									for (int i = 0; i < allDepartmentKaizenSummary.size() - 1; i++)
									{
										for (int j = 0; j < allDepartmentKaizenSummary.size() - 1 - i; j++)
										{
											if (allDepartmentKaizenSummary.get(j).getFinishRate() < allDepartmentKaizenSummary.get(j + 1).getFinishRate())
											{
												DepartmentKaizenSummary temp = allDepartmentKaizenSummary.get(j);
												allDepartmentKaizenSummary.set(j, allDepartmentKaizenSummary.get(j + 1));
												allDepartmentKaizenSummary.set(j + 1, temp);
											}
										}
									}
								}

								// Writes each row's finished count to the verbose log in its
								// sorted order.
								for (int i = 0; i < allDepartmentKaizenSummary.size(); i++)
								{
									Log.v(TAG, allDepartmentKaizenSummary.get(i).getFinishedKaizenCount() + "");
								}

								adapter.notifyDataSetChanged();
							} else
							{
								// 服务器连接失败
								Toast.makeText(activity, "服务器连接失败", Toast.LENGTH_SHORT).show();
							}
							// Runs on both the success and the failure path, so the list's refresh
							// ends whatever the server returned.
							XListViewUtil.endload(home_suggest_deprank_xlistview);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Each tab sets type before sorting, so a later refresh reapplies the same key. The sort uses
	 * the list already held, with no network call. The chosen tab's text gets the topbar_bg color
	 * and the other two get content_color.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.home_suggest_deprank_count_layout:
			type = 1;
			Log.v(TAG, "home_suggest_deprank_count_layout    " + type);
			// Same descending bubble sort as in loaddata. Equal totals keep the order from the
			// previous sort; for example, departments tied on total stay in finished-count order
			// if that tab was used last.
			for (int i = 0; i < allDepartmentKaizenSummary.size() - 1; i++)
			{
				for (int j = 0; j < allDepartmentKaizenSummary.size() - 1 - i; j++)
				{
					if (allDepartmentKaizenSummary.get(j).getTotalKaizenCount() < allDepartmentKaizenSummary.get(j + 1).getTotalKaizenCount())
					{
						DepartmentKaizenSummary temp = allDepartmentKaizenSummary.get(j);
						allDepartmentKaizenSummary.set(j, allDepartmentKaizenSummary.get(j + 1));
						allDepartmentKaizenSummary.set(j + 1, temp);
					}
				}
			}
			home_suggest_deprank_count.setTextColor(getResources().getColor(R.color.topbar_bg));
			home_suggest_deprank_completecount.setTextColor(getResources().getColor(R.color.content_color));
			home_suggest_deprank_completerate.setTextColor(getResources().getColor(R.color.content_color));
			adapter.notifyDataSetChanged();
			break;
		case R.id.home_suggest_deprank_completecount_layout:
			type = 2;
			Log.v(TAG, "home_suggest_deprank_completecount_layout    " + type);
			// Sorts by finished count, as in loaddata's type 2 branch.
			for (int i = 0; i < allDepartmentKaizenSummary.size() - 1; i++)
			{
				for (int j = 0; j < allDepartmentKaizenSummary.size() - 1 - i; j++)
				{
					if (allDepartmentKaizenSummary.get(j).getFinishedKaizenCount() < allDepartmentKaizenSummary.get(j + 1).getFinishedKaizenCount())
					{
						DepartmentKaizenSummary temp = allDepartmentKaizenSummary.get(j);
						allDepartmentKaizenSummary.set(j, allDepartmentKaizenSummary.get(j + 1));
						allDepartmentKaizenSummary.set(j + 1, temp);
					}
				}
			}
			for (int i = 0; i < allDepartmentKaizenSummary.size(); i++)
			{
				Log.v(TAG, allDepartmentKaizenSummary.get(i).getFinishedKaizenCount() + "");
			}
			home_suggest_deprank_count.setTextColor(getResources().getColor(R.color.content_color));
			home_suggest_deprank_completecount.setTextColor(getResources().getColor(R.color.topbar_bg));
			home_suggest_deprank_completerate.setTextColor(getResources().getColor(R.color.content_color));
			adapter.notifyDataSetChanged();
			break;
		case R.id.home_suggest_deprank_completerate_layout:
			type = 3;
			Log.v(TAG, "home_suggest_deprank_completerate_layout    " + type);
			// Sorts by finish rate, as in loaddata's final branch.
			for (int i = 0; i < allDepartmentKaizenSummary.size() - 1; i++)
			{
				for (int j = 0; j < allDepartmentKaizenSummary.size() - 1 - i; j++)
				{
					if (allDepartmentKaizenSummary.get(j).getFinishRate() < allDepartmentKaizenSummary.get(j + 1).getFinishRate())
					{
						DepartmentKaizenSummary temp = allDepartmentKaizenSummary.get(j);
						allDepartmentKaizenSummary.set(j, allDepartmentKaizenSummary.get(j + 1));
						allDepartmentKaizenSummary.set(j + 1, temp);
					}
				}
			}
			home_suggest_deprank_count.setTextColor(getResources().getColor(R.color.content_color));
			home_suggest_deprank_completecount.setTextColor(getResources().getColor(R.color.content_color));
			home_suggest_deprank_completerate.setTextColor(getResources().getColor(R.color.topbar_bg));
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Maps each position of the shared list to a row. It holds no copy, so its count and content
	 * follow whatever list the field currently refers to.
	 */
	class Adapter extends BaseAdapter
	{

		public int getCount()
		{
			return allDepartmentKaizenSummary.size();
		}

		public Object getItem(int position)
		{
			return allDepartmentKaizenSummary.get(position);
		}

		public long getItemId(int position)
		{
			// The position doubles as the id, so a row's id changes whenever the list is
			// re-sorted.
			return position;
		}

		/**
		 * Reuses convertView when the list passes one back; the ViewHolder stored as its tag
		 * supplies the five TextViews without another findViewById. A new ViewHolder is built on
		 * every call but is kept only when a row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewholder = new ViewHolder();
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_suggest_deprank_item, null);
				viewholder.home_suggest_deprank_item_position = (TextView) convertView.findViewById(R.id.home_suggest_deprank_item_position);
				viewholder.home_suggest_deprank_item_name = (TextView) convertView.findViewById(R.id.home_suggest_deprank_item_name);
				viewholder.home_suggest_deprank_item_count = (TextView) convertView.findViewById(R.id.home_suggest_deprank_item_count);
				viewholder.home_suggest_deprank_item_finish = (TextView) convertView.findViewById(R.id.home_suggest_deprank_item_finish);
				viewholder.home_suggest_deprank_item_finishrate = (TextView) convertView.findViewById(R.id.home_suggest_deprank_item_finishrate);
				convertView.setTag(viewholder);
			} else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}
			// The rank is the 1-based position in the current sort, so it follows whichever key
			// was chosen; index 0 shows 1.
			viewholder.home_suggest_deprank_item_position.setText((position + 1) + "");
			DepartmentKaizenSummary departmentKaizenSummary = allDepartmentKaizenSummary.get(position);
			viewholder.home_suggest_deprank_item_name.setText(departmentKaizenSummary.getDepartmentName());
			viewholder.home_suggest_deprank_item_count.setText(departmentKaizenSummary.getTotalKaizenCount() + "");
			viewholder.home_suggest_deprank_item_finish.setText(departmentKaizenSummary.getFinishedKaizenCount() + "");
			// Shows the finish rate getter's value with a percent sign appended.
			viewholder.home_suggest_deprank_item_finishrate.setText(departmentKaizenSummary.getFinishRate() + "%");
			return convertView;
		}

		class ViewHolder
		{
			TextView home_suggest_deprank_item_position, home_suggest_deprank_item_name, home_suggest_deprank_item_count, home_suggest_deprank_item_finish, home_suggest_deprank_item_finishrate;
		}
	}

	/**
	 * Reports the page start to Umeng analytics under the name MainScreen; it is paired with
	 * onPageEnd in onPause.
	 */
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	/**
	 * Ends the MainScreen page that onResume started, so each visible period is recorded once.
	 */
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
