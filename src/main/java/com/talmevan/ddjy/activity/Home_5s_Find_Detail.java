/*
 * Loads one 5S record from the server by id and fills this screen's text fields, image and action
 * buttons from it. onCreate registers a broadcast receiver, reads the id from the launching
 * intent, binds the views in initview, then initdata starts a background thread that calls
 * HttpUtil and posts the result to the UI thread. The loaded FiveS is kept in a field that the
 * click handlers and the receiver share, and the receiver reloads the record when an edit
 * broadcast arrives. Creator, owner, department and work-center names come from the local
 * database, looked up by the ids in the record.
 */
package com.talmevan.ddjy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.ContextUtil;

import java.util.List;
import java.util.Map;

public class Home_5s_Find_Detail extends BaseActivity {

	ImageView back;
	ImageView home_5s_find_detail_image;
	TextView home_5s_find_detail_id;
	TextView home_5s_find_detail_createname;
	TextView home_5s_find_detail_dep;
	TextView home_5s_find_detail_time;
	TextView home_5s_find_detail_class;
	TextView home_5s_find_detail_score;
	TextView home_5s_find_detail_chargeman;
	TextView home_5s_find_detail_area;
	TextView home_5s_find_detail_description;
	RelativeLayout home_5s_find_detail_assign_layout;
	Button home_5s_find_detail_assign;
	ImageView home_5s_find_detail_edit;
	String TAG="Home_5s_Find_Detail";
	/**
	 * Read from the "fivesid" intent extra; when the extra is absent it stays 0 and is still sent
	 * to the server.
	 */
	int fivesid=0;
	int assigneeId=0;
	/**
	 * Null until the first successful load, so the image click and the receiver do nothing before
	 * then.
	 */
	FiveS fives=null;
	Edit5s edit5s=new Edit5s();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout is set and unregistered in onDestroy; the two calls must
		// stay paired, or unregisterReceiver throws.
		registerReceiver(edit5s, new IntentFilter(Constant.Edit5s));
		fivesid=getIntent().getIntExtra("fivesid",0);
		setContentView(R.layout.home_5s_find_detail);
		initview();
		initdata();
	}

	/**
	 * ImageActivity gets the array of image paths plus the position to open at.
	 */
	private void showimage(String[] url, int index) {
		Intent intent = new Intent();
		intent.setClass(Home_5s_Find_Detail.this, ImageActivity.class);
		intent.putExtra("pic", url);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	/**
	 * The HTTP call runs on a new thread, and every widget update is posted back with
	 * runOnUiThread, because views may only be touched on the UI thread.
	 */
	private void threadgetdata(final int Id) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> returnmap = HttpUtil
						.GetFiveSDetail(Home_5s_Find_Detail.this,  Id);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The loading dialog is closed first, whatever the outcome.
						dismissProgressDialog();
						// An empty map is reported as a lost connection, a map of exactly three
						// entries counts as success, and any other size takes the failure toast at
						// the end.
						if (returnmap.size() == 0) {
							showToast("服务器失去连接");
						} else if (returnmap.size() == 3) {
							fives = (FiveS) returnmap.get("fives");
							String ThumbnailPath = fives.getThumbnailPath();
							 int WorkCenterId = fives.getWorkCenterId();
							String Description=fives.getDescription();
							String CreatedOn=fives.getCreatedOn();
							int Category=fives.getCategory();
							int OwnerId=fives.getOwnerId();
							int DepartmentId=fives.getDepartmentId();
							int Point=fives.getPoint();
							int SiteId=fives.getSiteId();
							int CreatorId=fives.getCreatorId();
							assigneeId=fives.getAssigneeId();
							final int RelatedTaskId=fives.getRelatedTaskId();
							// Category shown with "S" appended, so a category of 3 displays as
							// "3S".
							home_5s_find_detail_class.setText(Category+"S");
							ImageLoader.getInstance().displayImage(
									ThumbnailPath, home_5s_find_detail_image);
							home_5s_find_detail_id.setText(Id+"");
							List<User> alluser=DBUtil.getUserList(Home_5s_Find_Detail.this);
							// Linear scan of all cached users; if none has CreatorId, the creator
							// label keeps its previous text.
							for(int i=0;i<alluser.size();i++){
								if(alluser.get(i).getUserid()==CreatorId){
									home_5s_find_detail_createname.setText(alluser.get(i).getEmployeename());
									break;
								}
							}
							home_5s_find_detail_time.setText(CreatedOn);
							// With no related task (id 0) the button opens Assign5S; otherwise it
							// is relabelled and opens TaskDetail for that task id.
							if(RelatedTaskId==0){
							home_5s_find_detail_assign.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.putExtra("FiveSId",fives.getId());
									intent.setClass(Home_5s_Find_Detail.this, Assign5S.class);
									// Request code 150 is shared with the task link, so
									// onActivityResult closes this screen when either screen
									// returns 200.
									startActivityForResult(intent, 150);
								}
							});
							boolean havepermissionFiveS_Assign_Department_Item=false;
							// Each assign permission is only checked when the user's scope matches
							// the record's; for example, user department 7 and record department 7
							// checks the department permission, any other department leaves it
							// false.
							if(AppUtil.getDepartmentId(Home_5s_Find_Detail.this)==DepartmentId){
								havepermissionFiveS_Assign_Department_Item=AppUtil.checkpermission(Home_5s_Find_Detail.this, Constant.FiveS_Assign_Department_Item);
							}
							boolean havepermissionFiveS_Assign_Workcenter_Item=false;
							// A user whose work center is 0 is matched by department instead for
							// the work-center permission.
							if(AppUtil.getWorkCenterId(Home_5s_Find_Detail.this)!=0){
								if(AppUtil.getWorkCenterId(Home_5s_Find_Detail.this)==WorkCenterId){
									havepermissionFiveS_Assign_Workcenter_Item=AppUtil.checkpermission(Home_5s_Find_Detail.this, Constant.FiveS_Assign_Workcenter_Item);
								}
							}else{
								if(AppUtil.getDepartmentId(Home_5s_Find_Detail.this)==DepartmentId){
									havepermissionFiveS_Assign_Workcenter_Item=AppUtil.checkpermission(Home_5s_Find_Detail.this, Constant.FiveS_Assign_Workcenter_Item);
								}	
							}
							boolean havepermissionFiveS_Assign_Site_Item=false;
							if(AppUtil.getSiteId(Home_5s_Find_Detail.this)==SiteId){
								havepermissionFiveS_Assign_Site_Item=AppUtil.checkpermission(Home_5s_Find_Detail.this, Constant.FiveS_Assign_Site_Item);
							}
							// The assign area shows when at least one of the three checks passed.
							if(!havepermissionFiveS_Assign_Department_Item&&!havepermissionFiveS_Assign_Workcenter_Item&&!havepermissionFiveS_Assign_Site_Item){
								home_5s_find_detail_assign_layout.setVisibility(View.GONE);
							}else{
								home_5s_find_detail_assign_layout.setVisibility(View.VISIBLE);
							}
							}else{
							home_5s_find_detail_assign.setText("跳转到任务");
							home_5s_find_detail_assign.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.putExtra("taskid",RelatedTaskId);
									intent.setClass(Home_5s_Find_Detail.this, TaskDetail.class);
									startActivityForResult(intent, 150);
								}
							});
							}
							// Looked up locally by id; when no row is found the area label is left
							// unchanged.
							WorkCenter workcenter=DBUtil.getWorkCenterByworkcenterid(Home_5s_Find_Detail.this,WorkCenterId);
							if(workcenter!=null){
							home_5s_find_detail_area.setText(workcenter.getWorkcentername());
							}
							home_5s_find_detail_description.setText(Description);
							// Same rule: a missing department leaves the label as it was.
							Department dep=DBUtil.getDepartment(Home_5s_Find_Detail.this,DepartmentId);
							if(dep!=null){
							home_5s_find_detail_dep.setText(dep.getDepartmentname());
							Log.v(TAG, dep.getDepartmentname());
							Log.v(TAG, dep.getDepid()+"");
							}
							home_5s_find_detail_score.setText(Point+"");
							// The whole loaded FiveS is passed as a Serializable extra, so its
							// type must stay serializable.
							home_5s_find_detail_edit.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.setClass(Home_5s_Find_Detail.this, Edit_Home_5s_Find_Detail.class);
									Bundle bundle=new Bundle();
									bundle.putSerializable("fives", fives);
									intent.putExtras(bundle);
									startActivityForResult(intent, 100);
								}
							});
							boolean havepermissionFiveS_Edit_Creator_Item=false;
							Log.v(TAG, "CreatorId  "+CreatorId);
							Log.v(TAG, "AppUtil.getUserId(Home_5s_Find_Detail.this)  "+AppUtil.getUserId(Home_5s_Find_Detail.this));
							// The edit icon appears only when the current user created the record
							// and also holds the creator edit permission.
							if(CreatorId==AppUtil.getUserId(Home_5s_Find_Detail.this)){
								havepermissionFiveS_Edit_Creator_Item=AppUtil.checkpermission(Home_5s_Find_Detail.this, Constant.FiveS_Edit_Creator_Item);
							}
							if(havepermissionFiveS_Edit_Creator_Item){
								home_5s_find_detail_edit.setVisibility(View.VISIBLE);
							}else{
								home_5s_find_detail_edit.setVisibility(View.GONE);
							}
							// A missing owner row leaves the person-in-charge label unchanged.
							User owner=DBUtil.getUser(Home_5s_Find_Detail.this,OwnerId);
							if(owner!=null){
							home_5s_find_detail_chargeman.setText(owner.getEmployeename());
							}

						}else {
							showToast("获取失败");
						}
					}
				});
			}
		};
		new Thread(runnable).start();
	}

	private void initdata() {
		// Without a network no request starts, so fives stays null and the image click does
		// nothing.
		if(!BaseUtils.isNetWork(getApplicationContext())){
			showToast("请检查您的网络");
		}else{
			// Dismissed by the UI-thread callback in threadgetdata once the request returns.
			showLoading2("");
			threadgetdata(fivesid);
		}
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		home_5s_find_detail_image = (ImageView) findViewById(R.id.home_5s_find_detail_image);
		home_5s_find_detail_id = (TextView) findViewById(R.id.home_5s_find_detail_id);
		home_5s_find_detail_createname = (TextView) findViewById(R.id.home_5s_find_detail_createname);
		home_5s_find_detail_dep = (TextView) findViewById(R.id.home_5s_find_detail_dep);
		home_5s_find_detail_time = (TextView) findViewById(R.id.home_5s_find_detail_time);
		home_5s_find_detail_class = (TextView) findViewById(R.id.home_5s_find_detail_class);
		home_5s_find_detail_score = (TextView) findViewById(R.id.home_5s_find_detail_score);
		home_5s_find_detail_chargeman = (TextView) findViewById(R.id.home_5s_find_detail_chargeman);
		home_5s_find_detail_area = (TextView) findViewById(R.id.home_5s_find_detail_area);
		home_5s_find_detail_description = (TextView) findViewById(R.id.home_5s_find_detail_description);
		home_5s_find_detail_assign_layout = (RelativeLayout) findViewById(R.id.home_5s_find_detail_assign_layout);
		home_5s_find_detail_assign = (Button) findViewById(R.id.home_5s_find_detail_assign);
		home_5s_find_detail_edit = (ImageView) findViewById(R.id.home_5s_find_detail_edit);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		home_5s_find_detail_image.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(fives!=null){
					// The thumbnail path is handed to ContextUtil before ImageActivity opens; the
					// full-size path is passed as the only entry, at index 0.
					ContextUtil.setDefaultshowimg(fives.getThumbnailPath());
					String [] pic = {fives.getImagePath()};
					showimage(pic,0);
				}
			}
			
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 150 returning 200 closes this screen; all other results go to the
		// superclass.
		if(requestCode==150 && resultCode==200){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	  @Override
	    protected void onDestroy() {
	    	unregisterReceiver(edit5s);
	    	super.onDestroy();
	    }
	  /**
	   * Reloads using the id of the already loaded record, so broadcasts that arrive before the
	   * first successful load are ignored; each reload rewrites the views and reattaches the click
	   * listeners.
	   */
	  class Edit5s extends BroadcastReceiver{
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    	if(fives!=null){
		    		threadgetdata(fives.getId());
		    	}
		    }
	  }
}
