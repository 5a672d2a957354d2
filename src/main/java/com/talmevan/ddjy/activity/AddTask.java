/*
 * Screen for creating a task. onCreate reads the current employee and department through AppUtil
 * and looks up the department name through DBUtil. The assignee comes back from ChoiceUser through
 * onActivityResult, and the due date comes from a DatePickerDialog. Both are stored in AssigneeId
 * and PlanDate, which addtask later checks. addtask validates the input, sends HttpUtil.CreateTask
 * on a background thread, then reports the result on the UI thread and closes the screen on
 * success.
 */
package com.talmevan.ddjy.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AddTask extends BaseActivity {
	
	String TAG = "AddTask";
	ImageView back;
	int DepartmentId;
	String EmployeeId;
	String EmployeeName;
	/**
	 * Stays empty when no department is found, so the label shows nothing.
	 */
	String depname = "";
	/**
	 * An empty string means no assignee has been picked yet, which blocks addtask.
	 */
	String AssigneeId = "";
	String Description = "";
	String Comment = "";
	
	TextView addtask_depname;
	Department dep;
	TextView addtask_presendname;
	TextView addtask_chargeman;
	TextView addtask_finishdate;
	
	EditText addtask_desc;
	EditText addtask_comment;
	Button addtask_submit;
	
	String PlanDate = "";
	/**
	 * Created on the first date click and reused afterwards. It keeps the last picked date even if
	 * that date was rejected, so the picker reopens there.
	 */
	Calendar c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtask);
		
		EmployeeId = AppUtil.getEmployeeId(this);
		EmployeeName = AppUtil.getEmployeeName(this);
		DepartmentId = AppUtil.getDepartmentId(this);
		
		Log.v(TAG, "EmployeeId   " + EmployeeId);
		Log.v(TAG, "EmployeeName   " + EmployeeName);
		Log.v(TAG, "DepartmentId   " + DepartmentId);
		
		dep = DBUtil.getDepartment(this, DepartmentId);
		
		if(dep != null){
			depname = dep.getDepartmentname();
		}
		
		initView();
	}

	private void initView() {
		
		back = (ImageView) findViewById(R.id.back);
		addtask_depname = (TextView) findViewById(R.id.addtask_depname);
		addtask_presendname = (TextView) findViewById(R.id.addtask_presendname);
		addtask_chargeman = (TextView) findViewById(R.id.addtask_chargeman);
		addtask_finishdate = (TextView) findViewById(R.id.addtask_finishdate);
		
		addtask_desc = (EditText) findViewById(R.id.addtask_desc);
		addtask_comment = (EditText) findViewById(R.id.addtask_comment);
		addtask_submit = (Button) findViewById(R.id.addtask_submit);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addtask_depname.setText(depname);
		addtask_presendname.setText(EmployeeName);
		
		
		addtask_chargeman.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(AddTask.this, ChoiceUser.class);
				// The request code 100 must match the check in onActivityResult.
				startActivityForResult(intent, 100);
				
			}
		});
		
		addtask_finishdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(c == null){
					c = Calendar.getInstance();
				}
				
				DatePickerDialog dialog = new DatePickerDialog(AddTask.this, 
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Only year, month and day are replaced, so the clock time from
								// when c was created is kept.
								c.set(year, monthOfYear, dayOfMonth);
								long date1 = c.getTimeInMillis();
								long date2 = new Date().getTime();
								// Picking today gives a difference near zero and is accepted.
								// Picking two days back gives about -172,800,000 ms and is
								// rejected.
								long tag = date1 - date2;
								// reject dates more than one day in the past
								if(tag < -1*24*60*60*1000){
									Toast.makeText(AddTask.this, "不能选择过去的时间", Toast.LENGTH_SHORT).show();
								}else{
									// format returns a CharSequence, hence the cast. The
									// zero-padded year-month-day text is what gets sent as
									// PlanDate.
									PlanDate = (String) DateFormat.format("yyyy-MM-dd", c);
									addtask_finishdate.setText(PlanDate);
								}
							}
						},
						c.get(Calendar.YEAR),
						c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				dialog.show();

			}
		});  
		
		addtask_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				addtask();
				
			}
		});
		
	}
	
	

	
	private void addtask() {
		
		// Checks run in order, and the first failure shows a toast and returns. The description is
		// trimmed, so whitespace alone counts as empty.
		if(!BaseUtils.isNetWork(getApplicationContext())){
			showToast("请检查您的网络");
			return;
		}
		
		if(TextUtils.isEmpty(AssigneeId)){
			showToast("请选择负责人");
			return;
		}
		
		if(TextUtils.isEmpty(PlanDate)){
			showToast("请选择计划完成如期");
			return;
		}
		
		Description = addtask_desc.getText().toString().trim();
		
		if(TextUtils.isEmpty(Description)){
			showToast("请输入任务描述");
			addtask_desc.requestFocus();
			return;
		}
		
		// The comment is optional and may be sent empty.
		Comment = addtask_comment.getText().toString().trim();
		
		// The loading dialog is dismissed on the UI thread whatever the response is.
		showLoading2("正在新增任务");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The network call runs off the main thread. It reads the fields that were filled
				// on the UI thread before the thread started.
				final Map<String, Object> returnmap = HttpUtil.CreateTask(AddTask.this, AssigneeId, Description, Comment, DepartmentId, PlanDate);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressDialog();
						// An empty map is reported as a lost connection. Otherwise the response
						// code and message are read as Strings, and the screen closes only when
						// the code matches Constant.Success, ignoring case.
						if(returnmap.size() == 0){
							showToast("与服务器失去连接");
						}
						else{
							String ResponseCode = (String) returnmap.get("ResponseCode");
							String ResponseMessage = (String) returnmap.get("ResponseMessage");
							showToast(ResponseMessage);
							if(ResponseCode.equalsIgnoreCase(Constant.Success)){
								finish();
							}
						}
					}
				});
				
			}
		}).start();
		
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.v(TAG, "requestCode  " + requestCode);
		Log.v(TAG, "resultCode  " + resultCode);
		
		if(requestCode == 100 && resultCode == 200){
			if(data != null){
				// A missing userid defaults to 0, which becomes "0" and passes the empty check in
				// addtask.
				int userid = data.getIntExtra("userid", 0);
				String employeeid = data.getStringExtra("employeeid");
				String employeename = data.getStringExtra("employeename");
				
				Log.v(TAG, "userid  " + userid);
				Log.v(TAG, "employeeid  " + employeeid);
				Log.v(TAG, "employeename  " + employeename);
				
				AssigneeId = String.valueOf(userid);
				addtask_chargeman.setText(employeename);
			}
		}
		
		// The superclass is called after local handling, for every request and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
