/*
 * Shows one task fetched from the server by the id in the launching intent, and decides which
 * actions the current user may take on it. onCreate registers a broadcast receiver, binds the
 * views, then starts a load if the device has a network. The receiver reruns the same load, and
 * onDestroy unregisters it. Each load calls HttpUtil.GetTaskDetail on a new thread and hands the
 * result map to the UI thread, which fills the text views and sets the status label, the assign
 * row, the related-item row and the edit button. Whether assign and edit are visible depends on
 * the task's status and on permission checks scoped to the user's id, department and site.
 */
package com.talmevan.ddjy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;

import java.util.Map;

public class TaskDetail extends BaseActivity {
	TextView taskdetail_no, taskdetail_createtime, taskdetail_createman,
			taskdetail_assign, taskdetail_dep, taskdetail_taskdesc,
			taskdetail_chargeman, taskdetail_plantime, taskdetail_completetime,
			taskdetail_score, taskdetail_remark;
	ImageView back, taskdetail_edit;

	RelativeLayout taskdetail_assign_layout;
	RelativeLayout taskdetail_showrelate_layout;
	Button taskdetail_showrelate_tv;

	/**
	 * Read from the "taskid" extra; 0 when the extra is absent.
	 */
	int taskid;
	
	/**
	 * A single instance created with the activity, so the same object is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	EditTaskBroadcastReceiver editTask=new EditTaskBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskdetail);
		taskid = getIntent().getIntExtra("taskid", 0);
		registerReceiver(editTask, new IntentFilter(Constant.EditTask));
		initView();
		initdata();
	}

	/**
	 * Runs once from initdata and again on each edit broadcast; every run starts its own thread,
	 * and results are applied in the order they arrive.
	 */
	private void getdatafornet() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Blocking network call, hence the worker thread; all view work happens inside
				// runOnUiThread below.
				final Map<String, Object> returnmap = HttpUtil.GetTaskDetail(
						TaskDetail.this, taskid);
				runOnUiThread(new Runnable() {
					public void run() {
						// Dismissed first, whatever the outcome of the request.
						dismissProgressDialog();

						// An empty map is treated as a failed connection, and nothing else is
						// done.
						if (returnmap.size() == 0) {
							showToast("服务器连接失败");
						} else {
							String ResponseCode = (String) returnmap
									.get("ResponseCode");
							String ResponseMessage = (String) returnmap
									.get("ResponseMessage");
							// A code that lacks the success marker only shows the server's
							// message; the task is still rendered if the map holds one.
							if (!ResponseCode.contains(Constant.Success)) {
								showToast(ResponseMessage);
							}
							// The map is taken to carry a task only when it has exactly three
							// entries, such as code, message and task; any other size leaves the
							// screen as it was.
							if (returnmap.size() == 3) {
								final Task task = (Task) returnmap.get("task");
								// Values used inside the click listeners are final so the
								// anonymous classes can capture them.
								final int Id = task.getId();
								final int CreatorId = task.getCreatorId();
								final String CreatorName = task
										.getCreatorName();
								int Status = task.getStatus();
								String Description = task.getDescription();
								String PlanDate = task.getPlanDate();
								final int AssigneeId = task.getAssigneeId();
								String AssigneeName = task.getAssigneeName();
								String CreateDate = task.getCreateDate();
								final int DepartmentId = task.getDepartmentId();
								String DepartmentName = task
										.getDepartmentName();
								String FinishDate = task.getFinishDate();
								int point = task.getPoint();
								String comment = task.getComment();
								final int relatedFiveSId = task
										.getRelatedFiveSId();
								final int relatedKaizenId = task
										.getRelatedKaizenId();
								final int SiteId = task.getSiteId();

								taskdetail_no.setText(Id + "");
								taskdetail_createtime.setText(CreateDate);
								taskdetail_createman.setText(CreatorName);
								taskdetail_dep.setText(DepartmentName);
								taskdetail_taskdesc.setText(Description);
								taskdetail_chargeman.setText(AssigneeName);
								taskdetail_plantime.setText(PlanDate);
								taskdetail_completetime.setText(FinishDate);
								taskdetail_score.setText(point + "");
								taskdetail_remark.setText(comment);

								// Status 1 is unassigned, 2 assigned and 3 completed, and anything
								// else is shown as cancelled; only status 1 offers the assign row.
								if (Status == 1) {
									taskdetail_assign.setText("未指派");
									// Made visible here, then overwritten by the permission check
									// below, so in the end the row shows only for users with one
									// of the assign permissions.
									taskdetail_assign_layout
											.setVisibility(View.VISIBLE);
									taskdetail_assign_layout
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View arg0) {
													Intent intent = new Intent();
													intent.setClass(
															TaskDetail.this,
															AssignTask.class);
													intent.putExtra(
															"TaskId", Id);
													// Request code 100 is shared with the edit screen;
													// onActivityResult does no more than the base class.
													startActivityForResult(
															intent, 100);
												}
											});
									// Each permission counts only inside its scope, checked only
									// when the task's department (or site) equals the user's.
									// Example: same department, other site, department permission
									// granted gives true || false, so the row shows.
									boolean havepermissionTask_Assign_Department_Item = false;
									if (DepartmentId == AppUtil
											.getDepartmentId(TaskDetail.this)) {
										havepermissionTask_Assign_Department_Item = AppUtil
												.checkpermission(
														TaskDetail.this,
														Constant.Task_Assign_Department_Item);
									}

									boolean havepermissionTask_Assign_Site_Item = false;
									if (SiteId == AppUtil
											.getSiteId(TaskDetail.this)) {
										havepermissionTask_Assign_Site_Item = AppUtil
												.checkpermission(
														TaskDetail.this,
														Constant.Task_Assign_Site_Item);
									}

									if (havepermissionTask_Assign_Department_Item
											|| havepermissionTask_Assign_Site_Item) {
										taskdetail_assign_layout
												.setVisibility(View.VISIBLE);
									} else {
										taskdetail_assign_layout
												.setVisibility(View.GONE);
									}

								} else if (Status == 2) {
									taskdetail_assign.setText("已指派");
								} else if (Status == 3) {
									taskdetail_assign.setText("已完成");
									// Completed and cancelled tasks hide edit here; the combined
									// check further down hides it for them as well.
									taskdetail_edit.setVisibility(View.GONE);
								} else {
									taskdetail_assign.setText("已取消");
									taskdetail_edit.setVisibility(View.GONE);
								}

								// A related 5S record takes priority, and a related suggestion is
								// offered only when relatedFiveSId is 0 or less.
								if (relatedFiveSId > 0) {
									taskdetail_showrelate_layout
											.setVisibility(View.VISIBLE);
									taskdetail_showrelate_tv.setText("查看关联5S");
									taskdetail_showrelate_tv
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.putExtra("fivesid",
															relatedFiveSId);
													intent.setClass(
															TaskDetail.this,
															Home_5s_Find_Detail.class);
													startActivity(intent);
												}
											});

								} else if (relatedKaizenId > 0) {
									taskdetail_showrelate_layout
											.setVisibility(View.VISIBLE);
									taskdetail_showrelate_tv.setText("查看关联建议");
									taskdetail_showrelate_tv
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.putExtra("haszan",
															false);
													intent.putExtra(
															"KaizenId",
															relatedKaizenId);
													intent.setClass(
															TaskDetail.this,
															SuggestDetail.class);
													startActivity(intent);
												}
											});

								} else {
									taskdetail_showrelate_layout
											.setVisibility(View.GONE);
								}

								// The listener is set for every status; completed or cancelled
								// tasks keep edit hidden, as the check below shows it only for
								// statuses 1 and 2.
								taskdetail_edit
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												// The whole Task goes to the edit screen as a
												// Serializable extra, so Task must stay
												// serializable.
												bundle.putSerializable("task",
														task);
												intent.putExtras(bundle);
												intent.setClass(
														TaskDetail.this,
														EditTask.class);
												startActivityForResult(intent,
														100);
											}
										});

								// Edit is shown for an unassigned or assigned task if any one of
								// four scopes matches: creator, assignee, same department or same
								// site, each also requiring its permission.
								final boolean havepermissionTask_Edit_Creator_Item;
								// Each flag is true only when the scope matches and the user holds
								// that scope's permission; a mismatch skips the permission lookup.
								if (CreatorId == AppUtil
										.getUserId(TaskDetail.this)) {
									havepermissionTask_Edit_Creator_Item = AppUtil
											.checkpermission(
													TaskDetail.this,
													Constant.Task_Edit_Creator_Item);
								} else {
									havepermissionTask_Edit_Creator_Item = false;
								}

								final boolean havepermissionTask_Edit_Assignee_Item;
								if (AssigneeId == AppUtil
										.getUserId(TaskDetail.this)) {
									havepermissionTask_Edit_Assignee_Item = AppUtil
											.checkpermission(
													TaskDetail.this,
													Constant.Task_Edit_Assignee_Item);
								} else {
									havepermissionTask_Edit_Assignee_Item = false;
								}

								final boolean havepermissionTask_Edit_Department_Item;
								if (DepartmentId == AppUtil
										.getDepartmentId(TaskDetail.this)) {
									havepermissionTask_Edit_Department_Item = AppUtil
											.checkpermission(
													TaskDetail.this,
													Constant.Task_Edit_Department_Item);
								} else {
									havepermissionTask_Edit_Department_Item = false;
								}

								final boolean havepermissionTask_Edit_Site_Item;
								if (SiteId == AppUtil.getSiteId(TaskDetail.this)) {
									havepermissionTask_Edit_Site_Item = AppUtil
											.checkpermission(
													TaskDetail.this,
													Constant.Task_Edit_Site_Item);
								} else {
									havepermissionTask_Edit_Site_Item = false;
								}

								// Example: status 2, and the user is the assignee with the
								// assignee permission while the other flags are false; true &&
								// true shows edit. With status 3 and the same flags it is hidden.
								if ((Status == 1 || Status == 2)
										&& (havepermissionTask_Edit_Creator_Item
										|| havepermissionTask_Edit_Assignee_Item
										|| havepermissionTask_Edit_Department_Item
										|| havepermissionTask_Edit_Site_Item)) {
									taskdetail_edit.setVisibility(View.VISIBLE);
								} else {
									taskdetail_edit.setVisibility(View.GONE);
								}
							}
						}

					}
				});

			}
		}).start();
	}

	private void initdata() {
		// Without a network no dialog or thread is started, and the views keep their initial
		// values from the layout.
		if (BaseUtils.isNetWork(getApplicationContext())) {
			// This dialog is closed by dismissProgressDialog in the UI-thread callback of
			// getdatafornet.
			showLoading2("正在获取任务信息");
			getdatafornet();
		} else {
			showToast("请检查您的网络");
		}
	}

	private void initView() {
		taskdetail_edit = (ImageView) findViewById(R.id.taskdetail_edit);
		back = (ImageView) findViewById(R.id.back);
		taskdetail_no = (TextView) findViewById(R.id.taskdetail_no);
		taskdetail_createtime = (TextView) findViewById(R.id.taskdetail_createtime);
		taskdetail_createman = (TextView) findViewById(R.id.taskdetail_createman);
		taskdetail_assign = (TextView) findViewById(R.id.taskdetail_assign);
		taskdetail_dep = (TextView) findViewById(R.id.taskdetail_dep);
		taskdetail_taskdesc = (TextView) findViewById(R.id.taskdetail_taskdesc);
		taskdetail_chargeman = (TextView) findViewById(R.id.taskdetail_chargeman);
		taskdetail_plantime = (TextView) findViewById(R.id.taskdetail_plantime);
		taskdetail_completetime = (TextView) findViewById(R.id.taskdetail_completetime);
		taskdetail_score = (TextView) findViewById(R.id.taskdetail_score);
		taskdetail_remark = (TextView) findViewById(R.id.taskdetail_remark);

		taskdetail_assign_layout = (RelativeLayout) findViewById(R.id.taskdetail_assign_layout);
		taskdetail_showrelate_layout = (RelativeLayout) findViewById(R.id.taskdetail_showrelate_layout);
		taskdetail_showrelate_tv = (Button) findViewById(R.id.taskdetail_showrelate_tv);

		// The back arrow closes the screen, and onDestroy then unregisters the receiver.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Reloads the task when it has been edited elsewhere
	class EditTaskBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delivered on the main thread; it reloads the task without opening the loading
			// dialog.
			getdatafornet();
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would leak along with
		// this activity.
		unregisterReceiver(editTask);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
