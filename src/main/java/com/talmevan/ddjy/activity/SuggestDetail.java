/*
 * Shows one Kaizen record, chosen by the "KaizenId" intent extra, and lets the user open its
 * images, assign or edit it, post a zan or add a comment. getdatafornet fetches the record with
 * HttpUtil.GetKaizenDetail on a worker thread, then fills the views on the UI thread. It compares
 * the record's creator, assignee, work center, department and site ids with the current user's ids
 * from AppUtil to decide whether the assign bar and edit icon show. Zan and comment both go
 * through HttpUtil.AddKaizenComment, with type 1 or 2, and broadcast
 * Constant.AddZanCommentBroadcast on success. A Constant.EditSuggest broadcast triggers a reload,
 * and returning from any screen started with request code 150 closes this one.
 */
package com.talmevan.ddjy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Comment;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields copy values out of the loaded Kaizen so click handlers and the permission checks can read
 * them after getdatafornet's callback has run.
 */
public class SuggestDetail extends BaseActivity implements OnClickListener{
	ImageView back;
	ImageView suggestdetail_img1,suggestdetail_img2,suggestdetail_praise_img,suggestdetail_comment_img,suggestdetail_edit;
	TextView suggestdetail_putman,suggestdetail_dep,suggestdetail_area,suggestdetail_puttime,suggestdetail_isenable,suggestdetail_chargeman
	,suggestdetail_status,suggestdetail_finishtime,suggestdetail_suggestdesc,suggestdetail_suggestcomment,suggestdetail_point,suggestdetail_praise_tv;
	LinearLayout suggestdetail_praise_layout,suggestdetail_comment_layout;
	/**
	 * Falls back to 0 when the extra is missing, and that 0 is then sent to the server as the
	 * record id.
	 */
	int KaizenId;
	/**
	 * ImagePathBefore and ImagePathAfter are what ImageActivity receives; the lower-case
	 * imageBeforePath and imageAfterPath feed the thumbnails and ContextUtil.setDefaultshowimg.
	 */
	String ImagePathBefore,ImagePathAfter,TAG="SuggestDetail";
	/**
	 * Replaced as a whole by kaizen.getCommentList() on every successful load.
	 */
	List<Comment> commentList=new ArrayList<Comment>();
	Kaizen kaizen;
	int creatorId,assigneeId,workCenterId,departmentId,zanCount,commentCount;
	String creatorName,assigneeName,workCenterName,departmentName,description,createdOn,finishedOn,imageBeforePath,imageAfterPath
	     ,comment;
	int status;
	/**
	 * haszan starts from the intent extra and is only ever set to true afterwards, after a
	 * successful zan.
	 */
	boolean haszan,isValid;
	/**
	 * Holds the most recent comment popup; each addcomment call replaces it, so dismisspopwindow
	 * closes only the latest one.
	 */
	PopupWindow mPopupWindow;
	View rootview;
	RelativeLayout suggestdetail_assign_layout;
	Button suggestdetail_assign;
	EditSuggestBroadcastReceiver editSuggest=new EditSuggestBroadcastReceiver();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the first load so an edit broadcast arriving while this screen exists
		// reloads it; onDestroy unregisters this same instance.
		registerReceiver(editSuggest, new IntentFilter(Constant.EditSuggest));
		KaizenId=getIntent().getIntExtra("KaizenId", 0);
		haszan=getIntent().getBooleanExtra("haszan", false);
		// The screen's own window view; it only serves as the anchor token for showAtLocation in
		// addcomment.
		rootview = getWindow().getDecorView();
		// setContentView must run before initview, because findViewById returns null without the
		// layout, and initview must run before initdata so the load callback finds its views.
		setContentView(R.layout.suggestdetail);
		initview();
		initdata();
	}
	/**
	 * Runs the request off the main thread, where Android forbids network calls. Every view update
	 * happens inside runOnUiThread. Called by initdata and again by EditSuggestBroadcastReceiver,
	 * and each call overwrites all record fields.
	 */
	private void getdatafornet() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Map<String, Object> returnmap=HttpUtil.GetKaizenDetail(SuggestDetail.this, KaizenId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs before any branch, so the loading indicator closes on failure as
						// well as success.
						dismissProgressDialog();
						// Result rules: an empty map means no connection; exactly three entries
						// means success; any other size, say two, gives the second failure toast
						// and leaves the views unchanged.
						if(returnmap.size()==0){
			     			showToast("服务器连接失败");
			     		}else{
			     			if(returnmap.size()==3){
			     				kaizen=(Kaizen) returnmap.get("kaizen");
			     				creatorId=kaizen.getCreatorId();
			     				creatorName=kaizen.getCreatorName();
			     				assigneeId=kaizen.getAssigneeId();
			     				assigneeName=kaizen.getAssigneeName();
			     				status=kaizen.getStatus();
			     				isValid=kaizen.isIsValid();
			     				workCenterId=kaizen.getWorkCenterId();
			     				workCenterName=kaizen.getWorkCenterName();
			     				departmentId=kaizen.getDepartmentId();
			     				departmentName=kaizen.getDepartmentName();
			     				description=kaizen.getDescription();
			     				createdOn=kaizen.getCreatedOn();
			     				finishedOn=kaizen.getFinishedOn();
			     				imageBeforePath=kaizen.getImageBeforePath();
			     				imageAfterPath=kaizen.getImageAfterPath();
			     				ImagePathBefore=kaizen.getImagePathBefore();
			     				ImagePathAfter=kaizen.getImagePathAfter();
			     				zanCount=kaizen.getZanCount();
			     				commentCount=kaizen.getCommentCount();
			     				commentList=kaizen.getCommentList();
			     				comment=kaizen.getComment();
			     				// Copied into final locals so the anonymous click listeners below
			     				// can capture them.
			     				final int Point=kaizen.getPoint();
			     				final int SiteId=kaizen.getSiteId();
			     				final int RelatedTaskId=kaizen.getRelatedTaskId();
			     				ImageLoader.getInstance().displayImage(imageBeforePath, suggestdetail_img1);
			     				Log.v(TAG, "imageBeforePath  "+imageBeforePath);
			     				// The after image is optional. Only a non-empty path gets loaded
			     				// and gets a click listener, so tapping an empty second image does
			     				// nothing.
			     				if(!TextUtils.isEmpty(imageAfterPath)){
			     					ImageLoader.getInstance().displayImage(imageAfterPath, suggestdetail_img2);
			     					suggestdetail_img2.setOnClickListener(SuggestDetail.this);
			     				}
			     				// Image listeners are attached only here, so onClick cannot read
			     				// the image path fields before a load has filled them.
			     				suggestdetail_img1.setOnClickListener(SuggestDetail.this);
			     				suggestdetail_putman.setText(creatorName);
			     				suggestdetail_dep.setText(departmentName);
			     				suggestdetail_area.setText(workCenterName);
			     				suggestdetail_puttime.setText(createdOn);
			     				if(isValid){
			     					suggestdetail_isenable.setText("是");
			     				}else{
			     					suggestdetail_isenable.setText("否");
			     				}
			     				suggestdetail_chargeman.setText(assigneeName);
			     				// Status 1 and 2 have their own labels; any other value, such as 0
			     				// or 3, shows the third label.
			     				if(status==1){
			     					suggestdetail_status.setText("未指派");
			     				}else if(status==2){
			     					suggestdetail_status.setText("已指派");
			     				}else{
			     					suggestdetail_status.setText("已完成");
			     				}
			     				suggestdetail_finishtime.setText(finishedOn);
			     				suggestdetail_suggestdesc.setText(description);
			     				suggestdetail_suggestcomment.setText(comment);
			     				suggestdetail_point.setText(String.valueOf(Point));
			     				// Shown first; when a related task exists it stays visible
			     				// whatever the permissions, otherwise the checks below may hide it
			     				// again.
			     				suggestdetail_assign_layout.setVisibility(View.VISIBLE);
			     				// A related task id above 0 relabels the button to open
			     				// TaskDetail; otherwise it opens AssignSuggest. Both use request
			     				// code 150, so coming back finishes this screen.
			     				if(RelatedTaskId>0){
			     					suggestdetail_assign.setText("跳转到任务");
			     					suggestdetail_assign.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View view) {
											Intent intent=new Intent();
											intent.putExtra("taskid", RelatedTaskId);
											intent.setClass(SuggestDetail.this, TaskDetail.class);
											startActivityForResult(intent, 150);
										}
									});
			     				}else{
			     					suggestdetail_assign.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View view) {
											Intent intent=new Intent();
											// Sends the id from the loaded record, not the
											// KaizenId extra.
											intent.putExtra("KaizenId", kaizen.getId());
											intent.setClass(SuggestDetail.this, AssignSuggest.class);
											startActivityForResult(intent, 150);
										}
									});
			     					// A user with a non-zero work center needs the record's work
			     					// center to match. A user whose work center is 0 is matched on
			     					// department instead, still against the work-center
			     					// permission. Example: user work center 0, department 5,
			     					// record department 5, so Kaizen_Assign_Workcenter_Item is
			     					// checked.
			     					boolean havepermissionKaizen_Assign_Workcenter_Item=false;
			     					if(AppUtil.getWorkCenterId(SuggestDetail.this)!=0){
			     						if(workCenterId==AppUtil.getWorkCenterId(SuggestDetail.this)){
			     							havepermissionKaizen_Assign_Workcenter_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Assign_Workcenter_Item);
			     						}
			     					}else{
			     						if(departmentId==AppUtil.getDepartmentId(SuggestDetail.this)){
			     							havepermissionKaizen_Assign_Workcenter_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Assign_Workcenter_Item);
			     						}
			     					}
			     					// The department and site checks do not depend on the
			     					// work-center result; any one true grant is enough.
			     					boolean havepermissionKaizen_Assign_Department_Item=false;
			     					if(departmentId==AppUtil.getDepartmentId(SuggestDetail.this)){
			     						havepermissionKaizen_Assign_Department_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Assign_Department_Item);
			     					}
			     					boolean havepermissionKaizen_Assign_Site_Item=false;
			     					if(SiteId==AppUtil.getSiteId(SuggestDetail.this)){
			     						havepermissionKaizen_Assign_Site_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Assign_Site_Item);
			     					}
			     					if(havepermissionKaizen_Assign_Workcenter_Item||havepermissionKaizen_Assign_Department_Item||havepermissionKaizen_Assign_Site_Item){
			     						suggestdetail_assign_layout.setVisibility(View.VISIBLE);
			     					}else{
			     						suggestdetail_assign_layout.setVisibility(View.GONE);
			     					}
			     				}
			     				Log.v(TAG, "creatorId  "+creatorId);
			     				Log.v(TAG, "AppUtil.getUserId(SuggestDetail.this)  "+AppUtil.getUserId(SuggestDetail.this));
			     				// Edit rights follow the same pattern as assign rights, plus
			     				// creator and assignee matches against the user id. Example: the
			     				// assignee with no other match sees the edit icon only if
			     				// Kaizen_Edit_Assignee_Item is granted.
			     				boolean havepermissionKaizen_Edit_Creator_Item=false;
			     				if(creatorId==AppUtil.getUserId(SuggestDetail.this)){
			     					havepermissionKaizen_Edit_Creator_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Edit_Creator_Item);
			     				}
			     				boolean havepermissionKaizen_Edit_Workcenter_Item=false;
			     				if(AppUtil.getWorkCenterId(SuggestDetail.this)!=0){
			     					if(workCenterId==AppUtil.getWorkCenterId(SuggestDetail.this)){
			     						havepermissionKaizen_Edit_Workcenter_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Edit_Workcenter_Item);
			        					}
			        				}else{
			        					if(departmentId==AppUtil.getDepartmentId(SuggestDetail.this)){
			        						havepermissionKaizen_Edit_Workcenter_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Edit_Workcenter_Item);
			        					}
			        				}
			     				boolean havepermissionKaizen_Edit_Department_Item=false;
			     				if(departmentId==AppUtil.getDepartmentId(SuggestDetail.this)){
			     					havepermissionKaizen_Edit_Department_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Edit_Department_Item);
			     				}
			     				boolean havepermissionKaizen_Edit_Site_Item=false;
			     				if(SiteId==AppUtil.getSiteId(SuggestDetail.this)){
			     					havepermissionKaizen_Edit_Site_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Edit_Site_Item);
			     				}
			     				boolean havepermissionKaizen_Edit_Assignee_Item=false;
			     				if(assigneeId==AppUtil.getUserId(SuggestDetail.this)){
			     					havepermissionKaizen_Edit_Assignee_Item=AppUtil.checkpermission(SuggestDetail.this, Constant.Kaizen_Edit_Assignee_Item);
			     				}
			     				// The five grants are ORed; with none, the icon is removed from
			     				// layout with GONE, not just hidden.
			     				if(havepermissionKaizen_Edit_Creator_Item||havepermissionKaizen_Edit_Workcenter_Item||havepermissionKaizen_Edit_Department_Item||havepermissionKaizen_Edit_Site_Item||havepermissionKaizen_Edit_Assignee_Item){
			     					suggestdetail_edit.setVisibility(View.VISIBLE);
			     				}else{
			     					suggestdetail_edit.setVisibility(View.GONE);
			     				}
			     			}else{
			     				showToast("数据获取失败");
			     			}
			     		}
					}
				});
			}
		}).start();
	}
	/**
	 * Without a network it only shows a toast and never loads, leaving the screen unfilled. The
	 * loading dialog is shown only when a request actually starts, matching the dismiss in the
	 * callback.
	 */
	private void initdata() {
		if(!BaseUtils.isNetWork(SuggestDetail.this)){
			Toast.makeText(SuggestDetail.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}else{
			showLoading2("");
			getdatafornet();
		}
	}
	/**
	 * Binds views and attaches the listeners that need no loaded data. If haszan is already true,
	 * the praise layout gets a null listener so this screen cannot send a second zan.
	 */
	private void initview() {
		back=(ImageView)findViewById(R.id.back);
		suggestdetail_img1=(ImageView)findViewById(R.id.suggestdetail_img1);
		suggestdetail_img2=(ImageView)findViewById(R.id.suggestdetail_img2);
		suggestdetail_putman=(TextView)findViewById(R.id.suggestdetail_putman);
		suggestdetail_dep=(TextView)findViewById(R.id.suggestdetail_dep);
		suggestdetail_area=(TextView)findViewById(R.id.suggestdetail_area);
		suggestdetail_puttime=(TextView)findViewById(R.id.suggestdetail_puttime);
		suggestdetail_isenable=(TextView)findViewById(R.id.suggestdetail_isenable);
		suggestdetail_chargeman=(TextView)findViewById(R.id.suggestdetail_chargeman);
		suggestdetail_status=(TextView)findViewById(R.id.suggestdetail_status);
		suggestdetail_finishtime=(TextView)findViewById(R.id.suggestdetail_finishtime);
		suggestdetail_suggestdesc=(TextView)findViewById(R.id.suggestdetail_suggestdesc);
		suggestdetail_suggestcomment=(TextView)findViewById(R.id.suggestdetail_suggestcomment);
		suggestdetail_point=(TextView)findViewById(R.id.suggestdetail_point);
		suggestdetail_praise_layout=(LinearLayout)findViewById(R.id.suggestdetail_praise_layout);
		suggestdetail_praise_img=(ImageView)findViewById(R.id.suggestdetail_praise_img);
		suggestdetail_comment_layout=(LinearLayout)findViewById(R.id.suggestdetail_comment_layout);
		suggestdetail_comment_img=(ImageView)findViewById(R.id.suggestdetail_comment_img);
		suggestdetail_praise_tv=(TextView)findViewById(R.id.suggestdetail_praise_tv);
		suggestdetail_assign_layout=(RelativeLayout)findViewById(R.id.suggestdetail_assign_layout);
		suggestdetail_assign=(Button)findViewById(R.id.suggestdetail_assign);
		suggestdetail_edit=(ImageView)findViewById(R.id.suggestdetail_edit);
		back.setOnClickListener(this);
		suggestdetail_comment_layout.setOnClickListener(this);
		suggestdetail_edit.setOnClickListener(this);
		if(haszan){
			suggestdetail_praise_img.setImageResource(R.drawable.icon_zan_num);
			suggestdetail_praise_layout.setOnClickListener(null);
			suggestdetail_praise_tv.setText("已赞");
		}else{
			suggestdetail_praise_img.setImageResource(R.drawable.icon_zan);
			suggestdetail_praise_layout.setOnClickListener(this);
			suggestdetail_praise_tv.setText("点赞");
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Each image case wraps a single path in a one-element array and
		// starts at index 0.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.suggestdetail_img1:
			// The thumbnail path goes to ContextUtil while ImageActivity receives the other path
			// field.
			ContextUtil.setDefaultshowimg(imageBeforePath);
			String[] pic=new String[]{ImagePathBefore};
     		showimage(pic,0);
			break;
		case R.id.suggestdetail_img2:
			ContextUtil.setDefaultshowimg(imageAfterPath);
			String[] pic2=new String[]{ImagePathAfter};
     		showimage(pic2,0);
			break;
		// Passes the whole Kaizen from the last successful load as a Serializable. Request code
		// 150 makes this screen finish when EditSuggest returns.
		case R.id.suggestdetail_edit:
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("kaizen", kaizen);
			intent.putExtras(bundle);
			intent.setClass(SuggestDetail.this, EditSuggest.class);
			startActivityForResult(intent, 150);
			break;
		case R.id.suggestdetail_praise_layout:
			addzan(KaizenId);
			break;
		case R.id.suggestdetail_comment_layout:
			addcomment(KaizenId);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens ImageActivity with the path array under "pic" and the start position under "index".
	 */
	private void showimage(String[] pic,int position) {
		Intent intent=new Intent();
		intent.setClass(SuggestDetail.this, ImageActivity.class);
		intent.putExtra("pic", pic);
		intent.putExtra("index", position);
		startActivity(intent);
	}
	/**
	 * Shows a full-screen popup for the comment text. Tapping the popup's root view or cancel
	 * dismisses it. OK checks the network and the trimmed text before posting. Example: input of
	 * only spaces trims to empty, so a toast appears, focus returns to the field and no request is
	 * sent.
	 */
	private void addcomment(final int KaizenId) {
		View view=LayoutInflater.from(this).inflate(R.layout.addsuggestcomment, null);
		mPopupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// 使其聚集
		mPopupWindow.setFocusable(true);
		final EditText addsuggestcomment_et=(EditText)view.findViewById(R.id.addsuggestcomment_et);
		TextView addsuggestcomment_ok=(TextView)view.findViewById(R.id.addsuggestcomment_ok);
		TextView addsuggestcomment_cancel=(TextView)view.findViewById(R.id.addsuggestcomment_cancel);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismisspopwindow();
			}
		});
		addsuggestcomment_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismisspopwindow();
			}
		});
		addsuggestcomment_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!BaseUtils.isNetWork(SuggestDetail.this)){
					Toast.makeText(SuggestDetail.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
				}else{
					final String Content=addsuggestcomment_et.getText().toString().trim();
					if(TextUtils.isEmpty(Content)){
						Toast.makeText(SuggestDetail.this, "评论不能为空", Toast.LENGTH_SHORT).show();
						addsuggestcomment_et.requestFocus();
					}else{
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Type 2 marks a comment here; addzan uses type 1 with empty
								// content.
								final Map<String, Object> returnmap=HttpUtil.AddKaizenComment(SuggestDetail.this, KaizenId, 2, Content);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Same outcome rules as addzan: an empty map means lost
										// connection, and otherwise ResponseCode is compared
										// case-insensitively with Constant.Success. On failure the
										// server's ResponseMessage is shown and the popup stays
										// open for another try.
										if(returnmap.size()==0){
						     				Toast.makeText(SuggestDetail.this, "与服务器失去连接", Toast.LENGTH_SHORT).show();
						     			}else{
						     				String ResponseCode=(String) returnmap.get("ResponseCode");
						     				String ResponseMessage=(String) returnmap.get("ResponseMessage");
						     				if(ResponseCode.equalsIgnoreCase(Constant.Success)){
						     					Toast.makeText(SuggestDetail.this, "评论成功", Toast.LENGTH_SHORT).show();
						     					Intent intent=new Intent();
						     					intent.setAction(Constant.AddZanCommentBroadcast);
						     					intent.putExtra("KaizenId", KaizenId);
						     					intent.putExtra("type", 2);
						     					intent.putExtra("content", Content);
						     					// Announces the new comment with its KaizenId, type
						     					// 2 and text; the popup closes only after this
						     					// success path.
						     					sendBroadcast(intent);
						     					dismisspopwindow();
						     				}else{
						     					Toast.makeText(SuggestDetail.this, ResponseMessage, Toast.LENGTH_SHORT).show();
						     				}
						     			}
									}
								});
							}
						}).start();
					}
				}
			}
		});
		// Gives the full-screen popup a translucent ColorDrawable backdrop before showing it
		// centred over rootview.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
	 	// 设置在屏幕中的显示位置
		mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
	/**
	 * Null check covers the case where no popup has been created yet.
	 */
	private void dismisspopwindow() {
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
	/**
	 * Posts a zan as type 1 with empty content, under the same network check and outcome rules as
	 * comments.
	 */
	private void addzan(final int KaizenId) {
		if(!BaseUtils.isNetWork(SuggestDetail.this)){
			Toast.makeText(SuggestDetail.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Map<String, Object> returnmap=HttpUtil.AddKaizenComment(SuggestDetail.this, KaizenId, 1, "");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(returnmap.size()==0){
			     				Toast.makeText(SuggestDetail.this, "与服务器失去连接", Toast.LENGTH_SHORT).show();
			     			}else{
			     				String ResponseCode=(String) returnmap.get("ResponseCode");
			     				String ResponseMessage=(String) returnmap.get("ResponseMessage");
			     				if(ResponseCode.equalsIgnoreCase(Constant.Success)){
			     					// On success it sets the same state initview sets for haszan
			     					// true: zan icon, null listener and the done text. No toast is
			     					// shown, and the broadcast carries type 1 with no content.
			     					haszan=true;
			     					suggestdetail_praise_img.setImageResource(R.drawable.icon_zan_num);
			     					suggestdetail_praise_layout.setOnClickListener(null);
			     					suggestdetail_praise_tv.setText("已赞");
			     					Intent intent=new Intent();
			     					intent.setAction(Constant.AddZanCommentBroadcast);
			     					intent.putExtra("KaizenId", KaizenId);
			     					intent.putExtra("type", 1);
			     					sendBroadcast(intent);
			     				}else{
			     					Toast.makeText(SuggestDetail.this, ResponseMessage, Toast.LENGTH_SHORT).show();
			     				}
			     			}
						}
					});
				}
			}).start();
		}
	}
	/**
	 * Any Constant.EditSuggest broadcast reloads this screen; the intent's extras are ignored, so
	 * it reloads whichever record is shown.
	 */
	class EditSuggestBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			getdatafornet();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three screens started from here use 150, so returning from TaskDetail, AssignSuggest
		// or EditSuggest closes this screen whatever the resultCode.
		if(requestCode==150){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Balances the registerReceiver in onCreate; doing this before super.onDestroy keeps the
		// receiver from being called on a destroyed activity.
		unregisterReceiver(editSuggest);
		super.onDestroy();
	}
}
