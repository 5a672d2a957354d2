/*
 * Lets the user edit an existing improvement suggestion (a Kaizen passed in the launching intent
 * under "kaizen") and send the changes to the server. onCreate loads departments from the local
 * database and reads the record, then initview copies the record into fields and widgets and uses
 * its status to decide which widgets react to clicks. onClick opens popups that choose a
 * department, work center or validity flag, writing the chosen index and id back into fields that
 * the submit step later reads; choosing a new department reloads the work-center list. Photos come
 * from the camera or gallery through addimg and onActivityResult, which compress them and save one
 * file per photo slot for upload. The assign button checks its input, posts the edit on a
 * background thread, and on success broadcasts and closes; onDestroy deletes the image files made
 * here.
 */
package com.talmevan.ddjy.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.CMCPhotoUtil;
import com.talmevan.ddjy.util.FileUtil;
import com.talmevan.ddjy.util.PhoneUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so every widget wired with "this" is handled by the single
 * onClick switch on view id.
 */
public class EditSuggest extends BaseActivity implements OnClickListener{

	String TAG="EditSuggest";
	TextView suggestdetail_putman,suggestdetail_dep,suggestdetail_area,suggestdetail_puttime,suggestdetail_isenable,suggestdetail_chargeman,
	suggestdetail_status,suggestdetail_finishtime;
	EditText suggestdetail_suggestdesc,suggestdetail_suggestcomment;
	SeekBar suggestdetail_editpoint;
	Button suggestdetail_assign;
	ImageView suggestdetail_img1,suggestdetail_img2,back;
	/**
	 * Copies of the Kaizen's fields, taken in initview; departmentId and workCenterId are later
	 * overwritten by the popups, and workCenterId is what the submit step sends.
	 */
	int KaizenId ;
	int creatorId;
	String creatorName ;
	int assigneeId ;
	String assigneeName ;
	int status ;
	boolean isValid ;
	int workCenterId ;
	String workCenterName ;
	int departmentId ;
	String departmentName ;
	String description ;
	String createdOn ;
	String finishedOn ;
	String imageBeforePath ;
	String imageAfterPath;
	String comment;
	/**
	 * Only seeds the seek bar; the submit step reads the bar's progress, not this field.
	 */
	int Point=0;
	String Comment="";
	/**
	 * Holds only the most recently created popup, which is the one dismisspopwindow closes.
	 */
	PopupWindow mPopupWindow;
	/**
	 * Index into alldep and alldepname that the department popup highlights; stays 0 when no
	 * department matches the record.
	 */
	int selectdep=0;
	/**
	 * The department and work-center lists are kept parallel to their name lists, so a list
	 * position picks the same entry in both.
	 */
	List<Department> alldep=new ArrayList<Department>();
	List<WorkCenter> allworkcenter=new ArrayList<WorkCenter>();
	List<String> alldepname=new ArrayList<String>();
	List<String> allworkcentername=new ArrayList<String>();
	Kaizen kaizen;
	int selectworkcenter=0;
	/**
	 * Index 0 is the "valid" label and 1 the "not valid" one; selectvalid follows that order and
	 * is turned into 1 or 0 when submitting.
	 */
	List<String> allvalid=new ArrayList<String>();
	int selectvalid=0;
	/**
	 * Last decoded or compressed image; it is recycled in onDestroy.
	 */
	Bitmap bitmap;
	/**
	 * templogobitmappath is the camera's output file; logobitmappath1 and logobitmappath2 are the
	 * saved files for photo slots 1 and 2, left empty until a photo for that slot is chosen.
	 */
	String templogobitmappath="",logobitmappath1="",logobitmappath2="";	
	View view;
	/**
	 * Photo slot (1 or 2) chosen by the last addimg call; onActivityResult reads it because the
	 * request code only tells camera from gallery.
	 */
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initview maps isValid true to index 0 and false to index 1 of this
		// list.
		allvalid.add("是");
		allvalid.add("否");
		alldep=DBUtil.getDepartment(EditSuggest.this);
		for(int i=0;i<alldep.size();i++)
		{			
			alldepname.add(alldep.get(i).getDepartmentname());		
		}
		// initview calls kaizen.getId() straight away, so this extra must be present.
		kaizen=(Kaizen) getIntent().getSerializableExtra("kaizen");
		// The screen's own window view; it is used as the popup anchor and for hiding the
		// keyboard.
		view=getWindow().getDecorView();
		// The layout is set before initview because initview looks up every widget with
		// findViewById.
		setContentView(R.layout.editsuggestdetail);
		initview();
	}

	private void initview() {
		back=(ImageView) findViewById(R.id.back);
		suggestdetail_img1=(ImageView) findViewById(R.id.suggestdetail_img1);
		suggestdetail_img2=(ImageView) findViewById(R.id.suggestdetail_img2);
		suggestdetail_putman=(TextView) findViewById(R.id.suggestdetail_putman);
		suggestdetail_dep=(TextView) findViewById(R.id.suggestdetail_dep);
		suggestdetail_area=(TextView) findViewById(R.id.suggestdetail_area);
		suggestdetail_puttime=(TextView) findViewById(R.id.suggestdetail_puttime);
		suggestdetail_isenable=(TextView) findViewById(R.id.suggestdetail_isenable);
		suggestdetail_chargeman=(TextView) findViewById(R.id.suggestdetail_chargeman);
		suggestdetail_status=(TextView) findViewById(R.id.suggestdetail_status);
		suggestdetail_finishtime=(TextView) findViewById(R.id.suggestdetail_finishtime);
		suggestdetail_suggestdesc=(EditText) findViewById(R.id.suggestdetail_suggestdesc);
		suggestdetail_suggestcomment=(EditText) findViewById(R.id.suggestdetail_suggestcomment);
		suggestdetail_editpoint=(SeekBar) findViewById(R.id.suggestdetail_editpoint);
		suggestdetail_assign=(Button) findViewById(R.id.suggestdetail_assign);
		back.setOnClickListener(this);
		KaizenId = kaizen.getId();
		creatorId = kaizen.getCreatorId();
		creatorName = kaizen.getCreatorName();
		assigneeId = kaizen.getAssigneeId();  
		assigneeName = kaizen.getAssigneeName();
		status = kaizen.getStatus();
		isValid =  kaizen.isIsValid();
		workCenterId = kaizen.getWorkCenterId();  
		workCenterName = kaizen.getWorkCenterName(); 
		departmentId = kaizen.getDepartmentId();  
		departmentName = kaizen.getDepartmentName();
		description = kaizen.getDescription();
		createdOn = kaizen.getCreatedOn();  
		finishedOn = kaizen.getFinishedOn();
		imageBeforePath = kaizen.getImageBeforePath();  
		imageAfterPath = kaizen.getImageAfterPath();
		comment = kaizen.getComment(); 
		Point = kaizen.getPoint();
		// Finds the first department whose id matches the record, so the department popup opens
		// with it highlighted.
		for(int i=0;i<alldep.size();i++)
		{
			if(alldep.get(i).getDepid()==departmentId)
			{
				selectdep=i;
				break;
			}
		}
		suggestdetail_editpoint.setProgress(Point);
		// Work centers belong to a department, so only the record's department's centers are
		// loaded here.
		allworkcenter=DBUtil.getWorkCenter(EditSuggest.this, departmentId);	
		allworkcentername.removeAll(allworkcentername);	
		for(int i=0;i<allworkcenter.size();i++)
		{
			allworkcentername.add(allworkcenter.get(i).getWorkcentername());
			// No break here, so if several entries share the id, the last match is selected;
			// selectworkcenter stays 0 when none match.
			if(allworkcenter.get(i).getWorkcenterid()==workCenterId)
			{
				selectworkcenter=i;
			}
		}
		// The before photo is always handed to the loader; the after photo only when the record
		// has a path.
		ImageLoader.getInstance().displayImage(imageBeforePath, suggestdetail_img1);
		if(!TextUtils.isEmpty(imageAfterPath))
		{
			ImageLoader.getInstance().displayImage(imageAfterPath, suggestdetail_img2);	
		}
		suggestdetail_putman.setText(creatorName);
		suggestdetail_dep.setText(departmentName);
		suggestdetail_area.setText(workCenterName);
		suggestdetail_puttime.setText(createdOn);
		// Keeps selectvalid in step with the label so the validity popup highlights the current
		// value.
		if(isValid)
		{
			suggestdetail_isenable.setText("是");
			selectvalid=0;
		}
		else
		{
			suggestdetail_isenable.setText("否");
			selectvalid=1;
		}
		suggestdetail_chargeman.setText(assigneeName);
		// Status 1 and 2 have their own labels; any other value is shown with the third label.
		if(status==1)
		{
			suggestdetail_status.setText("未指派");
		}
		else if(status==2)
		{
			suggestdetail_status.setText("已指派");
		}
		else
		{
			suggestdetail_status.setText("已完成");
		}
		suggestdetail_finishtime.setText(finishedOn);
		suggestdetail_suggestdesc.setText(description);
		suggestdetail_suggestcomment.setText(comment);
		suggestdetail_assign.setOnClickListener(this);	
		// Status 1 leaves everything editable. Status 2 locks the description, validity and before
		// photo but still allows the after photo, department and area. Any other status also locks
		// department and area.
		if(status==1)
		{
			
			suggestdetail_img1.setOnClickListener(this);
			suggestdetail_img2.setOnClickListener(this);
			suggestdetail_dep.setOnClickListener(this);	
			suggestdetail_area.setOnClickListener(this);
		}
		else if(status==2)
		{
			suggestdetail_suggestdesc.setEnabled(false);
			suggestdetail_isenable.setEnabled(false);
			suggestdetail_img1.setOnClickListener(null);
			suggestdetail_img2.setOnClickListener(this);
			suggestdetail_dep.setOnClickListener(this);	
			suggestdetail_area.setOnClickListener(this);
		}
		else
		{
			suggestdetail_suggestdesc.setEnabled(false);
			suggestdetail_isenable.setEnabled(false);
			suggestdetail_img1.setOnClickListener(null);
			suggestdetail_img2.setOnClickListener(this);
			suggestdetail_dep.setOnClickListener(null);	
			suggestdetail_area.setOnClickListener(null);
		}
		// Without the points permission the bar is disabled, so the stored point value is sent
		// back unchanged.
		boolean havepermission=AppUtil.checkpermission(EditSuggest.this, Constant.Kaizen_Award_Point);
		if(!havepermission)
		{
			suggestdetail_editpoint.setEnabled(false);
		}
		suggestdetail_isenable.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.suggestdetail_img1:
			addimg(1);
			break;
		case R.id.suggestdetail_img2:
			addimg(2);
			break;
		case R.id.suggestdetail_dep:
			// Builds a new department popup on every tap; the adapter receives selectdep so the
			// current choice is highlighted.
			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_editsuggest_dep, null);
			mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			ListView popupwindow_add5s_dep_listview = (ListView) view.findViewById(R.id.popupwindow_add5s_dep_listview);
			PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(alldepname, selectdep, this);
			popupwindow_add5s_dep_listview.setAdapter(adapter);
			popupwindow_add5s_dep_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismisspopwindow();
					selectdep=position;
					// Work centers are reset only when the department really changes. Example:
					// picking a department with centers A (id 7) and B (id 9) sets workCenterId to
					// 7, selectworkcenter to 0 and the area label to A.
					int newDepartmentId = alldep.get(position).getDepid();
					if(newDepartmentId!=departmentId)
					{
						workCenterId=0;
						departmentId=newDepartmentId;
						allworkcenter=DBUtil.getWorkCenter(EditSuggest.this, newDepartmentId);
						allworkcentername.removeAll(allworkcentername);
						for(int i=0;i<allworkcenter.size();i++)
						{
							// A new department defaults to its first work center, matching
							// selectworkcenter = 0 set below.
							if(i==0)
							{
								workCenterId=allworkcenter.get(i).getWorkcenterid();
							}
							allworkcentername.add(allworkcenter.get(i).getWorkcentername());
						}
						selectworkcenter=0;
						// With no centers, workCenterId stays 0 and the area is disabled, so
						// submitting is blocked by the area check until another department is
						// picked.
						if(allworkcentername.size()>0)
						{
							suggestdetail_area.setEnabled(true);
							suggestdetail_area.setText(allworkcentername.get(selectworkcenter));
						}
						else
						{
							suggestdetail_area.setText("该部门下无区域");	
							suggestdetail_area.setEnabled(false);
						}
					}
					// The department label is refreshed even when the same department was picked
					// again.
					suggestdetail_dep.setText(alldepname.get(selectdep));
				}
			});
			// Taps on the popup's root view, outside the list rows, close the popup.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
			// this.view is the window decor view field; the local variable named view here is the
			// popup layout that hides it.
			mPopupWindow.showAtLocation(this.view, Gravity.TOP, 0, 0);
			break;
		case R.id.suggestdetail_area:
			View viewarea = LayoutInflater.from(this).inflate(R.layout.popupwindow_edit5suggest_choiceworkcenter, null);
			mPopupWindow = new PopupWindow(viewarea, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			ListView popupwindow_mine_listview = (ListView) viewarea.findViewById(R.id.popupwindow_mine_listview);
			// The adapter receives selectworkcenter so the current area is highlighted.
			PopwindowSelectAdapter  adapterarea=new PopwindowSelectAdapter(allworkcentername, selectworkcenter, this);
			popupwindow_mine_listview.setAdapter(adapterarea);
			popupwindow_mine_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismisspopwindow();
					suggestdetail_area.setText(allworkcentername.get(position));
					selectworkcenter=position;
					// Uses the same position in allworkcenter as in allworkcentername, which
					// depends on both lists being built in one loop.
					workCenterId=allworkcenter.get(position).getWorkcenterid();
				}
			});
			viewarea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});  
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
			mPopupWindow.showAtLocation(suggestdetail_area, Gravity.TOP, 0, 0);
			break;
		case R.id.suggestdetail_isenable:
			View viewisenable = LayoutInflater.from(this).inflate(R.layout.popupwindow_editsuggest_isvalid, null);
			mPopupWindow = new PopupWindow(viewisenable, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			ListView popupwindow_editsuggest_isValid_listview = (ListView) viewisenable.findViewById(R.id.popupwindow_editsuggest_isValid_listview);
			PopwindowSelectAdapter  adapterisenable=new PopwindowSelectAdapter(allvalid, selectvalid, this);
			popupwindow_editsuggest_isValid_listview.setAdapter(adapterisenable);
			popupwindow_editsuggest_isValid_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismisspopwindow();
					selectvalid=position;
					suggestdetail_isenable.setText(allvalid.get(selectvalid));
				}
			});
			viewisenable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});  
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
			mPopupWindow.showAtLocation(this.view, Gravity.TOP, 0, 0);
			break;
		case R.id.suggestdetail_assign:
			// The network, description and work-center checks run in that order, and each returns
			// before the loading view appears.
			if(!BaseUtils.isNetWork(getApplicationContext()))
			{
				showToast("请检查您的网络");
				return;
			}
			final String Description=suggestdetail_suggestdesc.getText().toString().trim();
			if(TextUtils.isEmpty(Description))
			{
				showToast("请输入描述");
				suggestdetail_suggestdesc.requestFocus();
				return;
			}
			// 0 means no work center is chosen, as when the chosen department has none.
			if(workCenterId==0)
			{
				showToast("请选择区域");
				return;
			}
			// The loading view is shown before the thread starts and is dismissed on the UI thread
			// once the reply arrives.
			showLoading2("");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Turns the popup index into the flag sent to the server: index 0 sends 1,
					// index 1 sends 0.
					int isValidint=0;
					if(selectvalid==0)
					{
						isValidint=1;
					}
					comment=suggestdetail_suggestcomment.getText().toString().trim();
					// Sends both slot paths; a slot whose photo was not replaced sends an empty
					// string. Points come from the bar's current progress.
					final Map<String, Object> returnmap = HttpUtil.EditKaizen(EditSuggest.this, KaizenId, workCenterId, "png",logobitmappath1,"png", logobitmappath2,Description, comment, suggestdetail_editpoint.getProgress(),assigneeId,isValidint);
					// The toast, broadcast and finish must run on the main thread, so the result
					// is handed back from the worker thread.
					EditSuggest.this.runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							// An empty map counts as a connection failure. Otherwise any server
							// message is shown, and the screen closes only when ResponseCode
							// equals Constant.Success, ignoring case.
							if (returnmap.size() == 0) {
								showToast("服务器连接失败");								
							} else {
								if (returnmap.containsKey("ResponseMessage")) {
									String ResponseMessage = (String) returnmap.get("ResponseMessage");
									showToast(ResponseMessage);
								}
								if (returnmap.containsKey("ResponseCode") && ((String) returnmap.get("ResponseCode")).equalsIgnoreCase(Constant.Success)) {
									// Broadcasts the Constant.EditSuggest action before closing
									// this screen.
									Intent intent=new Intent();
									intent.setAction(Constant.EditSuggest);
									sendBroadcast(intent);
									finish();
								}
							}
						}
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}
	
	// 调用系统方法，弹出popu
		private void addimg(int type) {
			// 隐藏软键盘，方便用户选图
			this.type = type;
			// The keyboard is hidden through the decor-view field; the local view declared next
			// hides that field for the rest of this method.
			PhoneUtil.hideSystemKeyBoard(EditSuggest.this, view);
			View view = getLayoutInflater().inflate(R.layout.choicepicpopwindow, null);
			// Full-screen popup with a translucent dark background, anchored to the bottom of the
			// window.
			mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPopupWindow.setFocusable(true);
			TextView choicepicpopwindow_camera = (TextView) view.findViewById(R.id.choicepicpopwindow_camera);
			choicepicpopwindow_camera.setText("拍照");
			TextView choicepicpopwindow_photo = (TextView) view.findViewById(R.id.choicepicpopwindow_photo);
			choicepicpopwindow_photo.setText("从相册中选择");
			TextView choicepicpopwindow_cancel = (TextView) view.findViewById(R.id.choicepicpopwindow_cancel);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			choicepicpopwindow_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			choicepicpopwindow_camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String path = Environment.getExternalStorageDirectory().toString()+"/ddjy";
					File path1 = new File(path);
					if (!path1.exists()) {
						path1.mkdirs();
					}
					// A timestamped name gives each capture a new file. Its path is stored because
					// onActivityResult reads the photo from this file, not from the result intent.
					File file = new File(path1, System.currentTimeMillis() + ".png");
					templogobitmappath = file.getAbsolutePath();
					Uri mOutPutFileUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
					// Request code 1 marks a camera capture; the gallery uses 2, and
					// onActivityResult branches on these values.
					startActivityForResult(intent, 1);
				}
			});

			choicepicpopwindow_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
					Intent intent_logo = new Intent();
					intent_logo.setType("image/*");
					intent_logo.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent_logo, 2);
				}
			});
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
			mPopupWindow.showAtLocation(this.view, Gravity.BOTTOM, 0, 0);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Camera result: the captured file is compressed with 760 and 480 as arguments, while
			// gallery images use 1280 and 720.
			if (resultCode == RESULT_OK && requestCode == 1) {


				bitmap = CMCPhotoUtil.CompressPhoto(templogobitmappath, 760, 480);
				// One file per photo slot, so replacing both photos keeps both.
				File file_logo = FileUtil.saveBitmap(bitmap, "editsuggest_img" + type + ".png");
				if (file_logo != null) {
					if(type==1)
					{
						logobitmappath1 = file_logo.getAbsolutePath();
					}
					else
					{
						logobitmappath2 = file_logo.getAbsolutePath();
					}					
				}
				// The preview is set even when saving failed; the slot's upload path then keeps
				// its earlier value.
				if(type==1)
				{
					suggestdetail_img1.setImageBitmap(bitmap);
				}
				else
				{
					suggestdetail_img2.setImageBitmap(bitmap);
				}
				
				
			}
			// Errors while decoding the gallery image are caught and reported, so a failed pick
			// leaves the previous image and path unchanged.
			if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
				try {
					Uri uri_logo = data.getData();
					if (uri_logo != null) {
						Uri uri = data.getData();
						Log.e("uri", uri.toString());
						ContentResolver cr = this.getContentResolver();
						InputStream in = cr.openInputStream(uri);
						// The stream is closed in finally, so it is released even when decoding
						// throws.
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// The decoded gallery bitmap is compressed before it is shown and saved.
						bitmap = CMCPhotoUtil.CompressPhoto_bitmap(bitmap, 1280, 720);
						if(type==1)
						{
							suggestdetail_img1.setImageBitmap(bitmap);
						}
						else
						{
							suggestdetail_img2.setImageBitmap(bitmap);
						}
						
						// One file per photo slot, so replacing both photos keeps both.
						File file_logo = FileUtil.saveBitmap(bitmap, "editsuggest_img" + type + ".png");
						if (file_logo != null) {
							if(type==1)
							{
								logobitmappath1 = file_logo.getAbsolutePath();
							}
							else
							{
								logobitmappath2 = file_logo.getAbsolutePath();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("读取图片失败");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		protected void onDestroy() {
			// Deletes the camera capture and both saved slot files, whichever of them exist.
			if(!TextUtils.isEmpty(templogobitmappath))
			{
				File file=new File(templogobitmappath);
				if(file.exists())
				{
					file.delete();
				}
			}		
			if(!TextUtils.isEmpty(logobitmappath1))
			{
				File file=new File(logobitmappath1);
				if(file.exists())
				{
					file.delete();
				}
			}
			if(!TextUtils.isEmpty(logobitmappath2))
			{
				File file=new File(logobitmappath2);
				if(file.exists())
				{
					file.delete();
				}
			}
			// Recycles the last bitmap as the screen ends.
			if(bitmap!=null)
			{
				bitmap.recycle();
				bitmap=null;
			}
			
			super.onDestroy();
		}
		
		/**
		 * The null check covers a call made before any popup has been created.
		 */
		private void dismisspopwindow() {
			if (mPopupWindow != null){
				mPopupWindow.dismiss();
			}
		}

}
