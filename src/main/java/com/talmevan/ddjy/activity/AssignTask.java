/*
 * Lets the user assign the record named by the TaskId extra to a person, with a plan date and a
 * comment. ChoiceUser, started with request code 100, returns the person, and onActivityResult
 * sets AssigneeId and the name label. A DatePickerDialog fills PlanDate. assign() checks network,
 * assignee, date and comment, then calls HttpUtil.AssignTask on a worker thread. On a success code
 * it broadcasts Constant.changetaskstatus with the ids, sets result 200 and finishes.
 */
package com.talmevan.ddjy.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.util.BaseUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AssignTask extends BaseActivity {
	String TAG = "AssignTask";
	ImageView back;
	RelativeLayout AssignKaizen_layout;
	TextView assign_date, assign_name;
	EditText assign_comment;
	Button assign_submit;
	/**
	 * Made on the first date click and reused, so the picker reopens at the last date set. Setting
	 * only year, month and day keeps the time of day from when it was made.
	 */
	Calendar c;
	/**
	 * 0 marks no assignee, and assign() will not submit while it is 0.
	 */
	int AssigneeId=0;
	/**
	 * PlanDate is blank until a date passes the past-date check, then holds it as yyyy-MM-dd.
	 * Comment is taken from the text box on submit for the worker thread to send.
	 */
	String PlanDate="", Comment="";
	int TaskId=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent extra gives 0, which is still passed to the server.
		TaskId=getIntent().getIntExtra("TaskId", 0);
		setContentView(R.layout.assign);
		initView();
	}

	private void initView() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();
			}
		});
		AssignKaizen_layout=(RelativeLayout) findViewById(R.id.AssignKaizen_layout);
		AssignKaizen_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.setClass(AssignTask.this, ChoiceUser.class);
				// onActivityResult only handles request code 100, which is where the chosen user
				// comes back.
				startActivityForResult(intent, 100);
			}
		});
		assign_date=(TextView) findViewById(R.id.assign_date);
		assign_name=(TextView) findViewById(R.id.assign_name);
		assign_comment=(EditText) findViewById(R.id.assign_comment);
		assign_submit=(Button) findViewById(R.id.assign_submit);
		
		assign_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if (c == null) {
					c = Calendar.getInstance();
				}
				DatePickerDialog dialog = new DatePickerDialog(AssignTask.this, new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
						long time = c.getTimeInMillis();
						// Up to one day in the past is tolerated. Today gives a small negative gap
						// and passes. Two days earlier gives about -172,800,000 ms against the
						// -86,400,000 limit and fails. Yesterday fails by however long ago c was
						// created.
						if (time - new Date().getTime() < -(24 * 3600 * 1000)) {
							Toast.makeText(AssignTask.this, "不能选择过去的时间", Toast.LENGTH_SHORT).show();
						} else {
							// A rejected date never reaches this line, so PlanDate keeps its last
							// accepted value.
							PlanDate = (String) DateFormat.format("yyyy-MM-dd",c);
							assign_date.setText(PlanDate);
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		
				assign_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			assign();
			}
		});
	}

	//指派责任人后 改变状态
	private void assign() {
		// The first failing check shows its toast and ends the call. The comment is read only
		// after the other three pass.
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
		} else if (AssigneeId==0) {
			showToast("请选择负责人");
		} else if (TextUtils.isEmpty(PlanDate)) {
			showToast("请选择计划完成如期");
		}else {
			// After trimming, a comment of only whitespace counts as empty.
			Comment=assign_comment.getText().toString().trim();
			if (TextUtils.isEmpty(Comment)) {
				showToast("请填写备注");
				assign_comment.requestFocus();
			}else {
				showLoading2("正在指派");
				// The network call runs on its own thread. Its result goes back through
				// runOnUiThread because toasts, the progress dialog and finish() need the UI
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Map<String, Object> returnmap = HttpUtil.AssignTask(AssignTask.this,AssigneeId, TaskId, Comment, PlanDate);
						AssignTask.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								// An empty result map is reported as a lost connection without
								// reading any response fields.
								if (returnmap.size() == 0) {
									showToast("与服务器失去连接");
								} else {
									String ResponseCode = (String) returnmap.get("ResponseCode");
									String ResponseMessage = (String) returnmap.get("ResponseMessage");
									// The server message is shown for every non-empty response,
									// success or not.
									showToast(ResponseMessage);
									// Only on success are TaskId and AssigneeId broadcast, result
									// 200 set for the caller and the screen closed. Any other code
									// keeps the form for a retry.
									if (ResponseCode.equalsIgnoreCase(Constant.Success)) {
										Intent mIntent=new Intent();
										mIntent.setAction(Constant.changetaskstatus);
										mIntent.putExtra("TaskId", TaskId);
										mIntent.putExtra("AssigneeId", AssigneeId);
										sendBroadcast(mIntent);
										setResult(200);
										finish();
										
									}
								}
							}
						});
					}
				}).start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.v(TAG, "requestCode  "+requestCode);
		Log.v(TAG, "resultCode  "+resultCode);
		// Only request 100 with result 200 is applied. A missing userid becomes 0, so assign()
		// keeps asking for an assignee.
		if (requestCode == 100 && resultCode == 200) {
			if (data != null) {
				int userid = data.getIntExtra("userid", 0);
				// employeeid is logged and then dropped.
				String employeeid = data.getStringExtra("employeeid");
				String employeename = data.getStringExtra("employeename");
				Log.v(TAG, "userid  "+userid);
				Log.v(TAG, "employeeid  "+employeeid);
				Log.v(TAG, "employeename  "+employeename);
				AssigneeId = userid;
				assign_name.setText(employeename);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
