/*
 * Shows one task passed in through the intent's "task" extra and lets the user change its status,
 * department, assignee, plan date, description, remark and score, then sends the edits to the
 * server. onCreate loads departments from the local database and reads the task. initview then
 * fills the widgets and enables only the controls that the task's status code allows. The fields
 * AssigneeId, DepartmentId, PlanDate, FinishDate and Status hold the pending values: the popups,
 * the date pickers and onActivityResult overwrite them, and the submit handler sends them. A
 * successful reply broadcasts Constant.EditTask and closes the screen.
 */
package com.talmevan.ddjy.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Handles taps on the status label, the department, the assignee, the date labels and the submit
 * button itself, in onClick, by view id.
 */
public class EditTask extends BaseActivity implements OnClickListener {

	TextView edittaskdetail_no, edittaskdetail_assign, edittaskdetail_createtime, edittaskdetail_createman, edittaskdetail_dep, edittaskdetail_chargeman, edittaskdetail_plantime,
			edittaskdetail_completetime;

	EditText edittaskdetail_taskdesc, edittaskdetail_remark;

	SeekBar edittaskdetail_score;

	Button edittaskdetail_submit;

	View view;
	ImageView back;

	Calendar c;

	PopupWindow mPopupWindow;

	String TAG = "EditTask ";

	/**
	 * Index into both alldep and alldepname, which are filled in the same order so one index
	 * serves both; it marks the highlighted row in the department popup.
	 */
	int selectdep = 0;

	List<Department> alldep = new ArrayList<Department>();

	List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();

	int DefaultFiveSPoint = 0;

	List<User> alluser = new ArrayList<User>();

	List<String> alldepname = new ArrayList<String>();
	/**
	 * Status labels offered in the status popup, built once in initview from the task's starting
	 * status; the first entry is always the current status.
	 */
	List<String> allstatus = new ArrayList<String>();

	/**
	 * Row highlighted in the status popup; 0 matches the current status because initview adds that
	 * label first.
	 */
	int selectstatus = 0;

	/**
	 * Pending values sent on submit; they start from the task and change as the user picks.
	 */
	int AssigneeId = 0;
	String PlanDate = "";
	String FinishDate = "";
	int Status = 0;

	int TaskId = 0;

	Task task;
	int DepartmentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The department names must be collected before initview runs, since the department popup
		// and the selectdep lookup rely on alldep and alldepname.
		alldep = DBUtil.getDepartment(EditTask.this);
		for (int i = 0; i < alldep.size(); i++) {
			alldepname.add(alldep.get(i).getDepartmentname());
		}

		// Read before initview, which dereferences task without a null check.
		task = (Task) getIntent().getSerializableExtra("task");
		// The anchor view for the popups is this screen's own window, so they open over it.
		view = getWindow().getDecorView();
		// Must come before initview, as findViewById only finds views once the layout is set.
		setContentView(R.layout.edittask);

		initview();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditTask.this.finish();
			}
		});
		edittaskdetail_no = (TextView) findViewById(R.id.edittaskdetail_no);
		edittaskdetail_createtime = (TextView) findViewById(R.id.edittaskdetail_createtime);
		edittaskdetail_createman = (TextView) findViewById(R.id.edittaskdetail_createman);
		edittaskdetail_assign = (TextView) findViewById(R.id.edittaskdetail_assign);
		edittaskdetail_dep = (TextView) findViewById(R.id.edittaskdetail_dep);
		edittaskdetail_taskdesc = (EditText) findViewById(R.id.edittaskdetail_taskdesc);
		edittaskdetail_chargeman = (TextView) findViewById(R.id.edittaskdetail_chargeman);
		edittaskdetail_plantime = (TextView) findViewById(R.id.edittaskdetail_plantime);
		edittaskdetail_completetime = (TextView) findViewById(R.id.edittaskdetail_completetime);
		edittaskdetail_score = (SeekBar) findViewById(R.id.edittaskdetail_score);
		edittaskdetail_remark = (EditText) findViewById(R.id.edittaskdetail_remark);
		edittaskdetail_submit = (Button) findViewById(R.id.edittaskdetail_submit);

		TaskId = task.getId();
		String CreatorName = task.getCreatorName();
		Status = task.getStatus();
		String Description = task.getDescription();
		PlanDate = task.getPlanDate();
		AssigneeId = task.getAssigneeId();
		String AssigneeName = task.getAssigneeName();
		String CreateDate = task.getCreateDate();
		DepartmentId = task.getDepartmentId();
		String DepartmentName = task.getDepartmentName();
		FinishDate = task.getFinishDate();
		int Point = task.getPoint();
		String Comment = task.getComment();
		int RelatedFiveSId = task.getRelatedFiveSId();
		int RelatedKaizenId = task.getRelatedKaizenId();

		edittaskdetail_no.setText(TaskId + "");

		edittaskdetail_createtime.setText(CreateDate);
		edittaskdetail_createman.setText(CreatorName);

		// Builds the status choices from the current code. Code 1 may stay or be cancelled; code 2
		// may stay, complete or be cancelled; code 3 and any other code offer only themselves.
		// Cancelling is offered only when RelatedFiveSId and RelatedKaizenId are both 0. For
		// example, status 2 with both ids 0 gives three choices, but with RelatedFiveSId of 7 it
		// gives two.
		if (Status == 1) {
			edittaskdetail_assign.setText("未指派");
			allstatus.add("未指派");
			if (RelatedFiveSId == 0 && RelatedKaizenId == 0) {
				allstatus.add("已取消");
			}
		} else if (Status == 2) {
			edittaskdetail_assign.setText("已指派");
			allstatus.add("已指派");
			allstatus.add("已完成");
			if (RelatedFiveSId == 0 && RelatedKaizenId == 0) {
				allstatus.add("已取消");
			}
		} else if (Status == 3) {
			edittaskdetail_assign.setText("已完成");
			allstatus.add("已完成");
		} else {
			edittaskdetail_assign.setText("已取消");
			allstatus.add("已取消");
		}

		edittaskdetail_assign.setOnClickListener(this);
		edittaskdetail_dep.setText(DepartmentName);
		edittaskdetail_taskdesc.setText(Description);
		edittaskdetail_chargeman.setText(AssigneeName);
		edittaskdetail_plantime.setText(PlanDate);
		edittaskdetail_completetime.setText(FinishDate);
		edittaskdetail_score.setProgress(Point);
		edittaskdetail_remark.setText(Comment);
		// Finds the list position of the task's department; if none matches, selectdep stays 0 and
		// the first department is highlighted.
		for (int i = 0; i < alldep.size(); i++) {
			if (alldep.get(i).getDepid() == DepartmentId) {
				selectdep = i;
				break;
			}
		}
		
		edittaskdetail_submit.setOnClickListener(this);
		// Editing narrows with status: code 1 allows department, assignee and plan date; code 2
		// locks the description and plan date; code 3 locks all of them. Other codes change none
		// of these controls here.
		if(Status==1){
			edittaskdetail_dep.setOnClickListener(this);
			edittaskdetail_chargeman.setOnClickListener(this);
			edittaskdetail_plantime.setOnClickListener(this);
		}else if(Status==2){
			edittaskdetail_taskdesc.setEnabled(false);
			edittaskdetail_plantime.setOnClickListener(null);
			edittaskdetail_dep.setOnClickListener(this);
			edittaskdetail_chargeman.setOnClickListener(this);
		}else if(Status==3){
			edittaskdetail_taskdesc.setEnabled(false);
			edittaskdetail_plantime.setOnClickListener(null);
			edittaskdetail_dep.setOnClickListener(null);
			edittaskdetail_chargeman.setOnClickListener(null);
		}

		// Without the Constant.Task_Award_Point permission the score bar is read-only, but its
		// value is still read and sent on submit.
		boolean havepermission = AppUtil.checkpermission(EditTask.this, Constant.Task_Award_Point);

		if (!havepermission) {
			edittaskdetail_score.setEnabled(false);
		}

	}

	/**
	 * Guards the case where no popup has been created yet; each popup opening replaces
	 * mPopupWindow, so this closes the most recent one.
	 */
	private void dismisspopwindow() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edittaskdetail_assign:
			View assignPopupView = LayoutInflater.from(EditTask.this).inflate(R.layout.popupwindow4_4_edittask, null);
			// A new popup is built on every tap, full width and as tall as its content, shown at
			// the top of the window.
			mPopupWindow = new PopupWindow(assignPopupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			ListView popupwindow4_4_listview = (ListView) assignPopupView.findViewById(R.id.popupwindow4_4_listview);
			PopwindowSelectAdapter statusAdapter = new PopwindowSelectAdapter(allstatus, selectstatus,
					EditTask.this);
			popupwindow4_4_listview.setAdapter(statusAdapter);
			popupwindow4_4_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismisspopwindow();
					selectstatus = position;
					String statusstr=allstatus.get(position);
					edittaskdetail_assign.setText(statusstr);
					// Maps the chosen label back to a code by its text: the three known labels
					// give 1, 2 and 3, and anything else, which here can only be the cancel label,
					// gives 4.
					if(statusstr.equals("未指派")){
						Status=1;
					}else if(statusstr.equals("已指派")){
						Status=2;
					}else if(statusstr.equals("已完成")){
						Status=3;
					}else{
						Status=4;
					}
				}
			});
			// Tapping the popup's background closes it without changing the selection.
			assignPopupView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			// The alpha byte of this colour is 0, so the background is fully transparent.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00F0A400));
			mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
			break;
		case R.id.edittaskdetail_dep:
			Log.v(TAG, "edittaskdetail_dep   click");
			View depPopupView = LayoutInflater.from(EditTask.this).inflate(R.layout.popupwindow_editdep_dep, null);
			mPopupWindow = new PopupWindow(depPopupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			ListView popupwindow_add5s_dep_listview = (ListView) depPopupView.findViewById(R.id.popupwindow_add5s_dep_listview);
			PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(alldepname, selectdep, EditTask.this);
			popupwindow_add5s_dep_listview.setAdapter(adapter);
			popupwindow_add5s_dep_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismisspopwindow();
					selectdep = position;
					// Stores the database id from alldep, not the list position, since the id is
					// what submit sends.
					DepartmentId = alldep.get(position).getDepid();
					edittaskdetail_dep.setText(alldepname.get(selectdep));
				}
			});
			depPopupView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00F0A400));
			mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
			break;
		case R.id.edittaskdetail_chargeman:
			Intent intent = new Intent();
			intent.setClass(EditTask.this, ChoiceUser.class);
			// Request code 100 is what onActivityResult checks for; the chosen user arrives there.
			EditTask.this.startActivityForResult(intent, 100);
			break;
		case R.id.edittaskdetail_plantime:
			// The calendar is shared by both date pickers and created lazily. c.set changes only
			// the date, so c keeps the clock time from when it was created, and each dialog opens
			// at the last date picked in either one, even a rejected one.
			if (c == null) {
				c = Calendar.getInstance();
			}

			DatePickerDialog planDialog = new DatePickerDialog(EditTask.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.set(year, monthOfYear, dayOfMonth);
					// The threshold is -1000*3600*24 = -86,400,000 ms. Picking today gives a
					// difference of minus the time since c was created, which passes. Picking
					// yesterday gives about -86,400,000 less that same time, which is rejected.
					long TimeInMillis = c.getTimeInMillis();
					// dates more than a day in the past are rejected
					if ((TimeInMillis - new Date().getTime()) < -1000 * 3600 * 24) {
						Toast.makeText(EditTask.this, "不能选择过去的时间", Toast.LENGTH_SHORT).show();
					} else {
						// Kept as yyyy-MM-dd text, the same form the submit thread later reads
						// back from the label.
						PlanDate = (String) DateFormat.format("yyyy-MM-dd", c);
						edittaskdetail_plantime.setText(PlanDate);
					}

				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			planDialog.show();
			break;
		case R.id.edittaskdetail_completetime:
			if (c == null) {
				c = Calendar.getInstance();
			}
			// Same check and shared calendar as the plan date picker; the result goes to
			// FinishDate and the completion label.
			DatePickerDialog completeDialog = new DatePickerDialog(EditTask.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.set(year, monthOfYear, dayOfMonth);
					long TimeInMillis = c.getTimeInMillis();
					if ((TimeInMillis - new Date().getTime()) < -1000 * 3600 * 24) {
						Toast.makeText(EditTask.this, "不能选择过去的时间", Toast.LENGTH_SHORT).show();
					} else {
						FinishDate = (String) DateFormat.format("yyyy-MM-dd", c);
						edittaskdetail_completetime.setText(FinishDate);
					}
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
			completeDialog.show();
			break;
		case R.id.edittaskdetail_submit:
			// Checked before any validation, so no request starts without a network.
			if (!BaseUtils.isNetWork(getApplicationContext())) {
				showToast("请检查您的网络");
				return;
			}
			
			// Trimmed, so a description of only spaces counts as empty and blocks the submit.
			final String Description=edittaskdetail_taskdesc.getText().toString().trim();			
			final String Comment = edittaskdetail_remark.getText().toString().trim();
			
			if (TextUtils.isEmpty(Description)) {
				showToast("请输入任务描述");
				edittaskdetail_taskdesc.requestFocus();
				return;
			}
			// The network call runs on a new thread to keep it off the main thread; widget changes
			// made from the reply go through runOnUiThread.
			showLoading2("");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The plan date sent is the text shown in the plan-date label, which holds the
					// task's original date or the last accepted pick.
					final String PlanDate = edittaskdetail_plantime.getText().toString()
							.trim();
					
					final int Point =edittaskdetail_score.getProgress();
					// Sends the pending field values; Status may have been changed by the status
					// popup or by choosing an assignee.
					final Map<String, Object> returnmap=HttpUtil.EditTask(EditTask.this,TaskId,AssigneeId,Description,Comment,DepartmentId,PlanDate,Status,Point);
					EditTask.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							dismissProgressDialog();
							// An empty map is taken as no answer from the server. Otherwise any
							// ResponseMessage is shown, whether or not the code means success.
							if(returnmap.size()==0){
								showToast("服务器连接失败");
							}else{
								if(returnmap.containsKey("ResponseMessage")){
									String ResponseMessage=(String) returnmap.get("ResponseMessage");
									showToast(ResponseMessage);
								}
								if(returnmap.containsKey("ResponseCode")){
									String ResponseCode=(String) returnmap.get("ResponseCode");
									// On a Constant.Success code, compared ignoring case, a
									// broadcast with action Constant.EditTask goes out before the
									// screen closes.
									if(ResponseCode.equalsIgnoreCase(Constant.Success)){
										Intent intent=new Intent();
										intent.setAction(Constant.EditTask);
										EditTask.this.sendBroadcast(intent);
										EditTask.this.finish();
									}
								}
							}
							
						}
					});
					
				}
			}).start();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode  " + requestCode);
		Log.v(TAG, "resultCode  " + resultCode);
		// Only result code 200 with data counts as a pick; backing out of the chooser leaves the
		// assignee as it was. A missing userid extra reads as 0.
		if (requestCode == 100 && resultCode == 200 && data != null) {
			int userid = data.getIntExtra("userid", 0);
			String employeeid = data.getStringExtra("employeeid");
			String employeename = data.getStringExtra("employeename");
			Log.v(TAG, "userid  " + userid);
			Log.v(TAG, "employeeid  " + employeeid);
			Log.v(TAG, "employeename  " + employeename);
			AssigneeId=userid;
			edittaskdetail_chargeman.setText(employeename);
			// Choosing an assignee always sets the status to assigned, overriding any status
			// picked earlier; the status label shows it.
			Status=2;
			edittaskdetail_assign.setText("已指派");

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
