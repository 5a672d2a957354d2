/*
 * A form activity collects an improvement suggestion and uploads it: a required first image, an
 * optional second image, a required description, an optional comment, and a work center from the
 * user's department. onCreate binds the views, then initdata fills in the department and employee
 * name, loads the work centers from the local database and restores any draft saved earlier by the
 * same user. Images come from the camera or the gallery through addimg and onActivityResult, where
 * flag decides which of the two slots is filled. Leaving by back saves the draft with saveaddinfo.
 * addsuggest uploads on a worker thread and, on success, deletes the image files, clears the
 * draft, broadcasts and finishes.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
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

public class Add_Suggest extends BaseActivity {
	LinearLayout add_suggest_addimg;
	ImageView add_suggest_img;
	LinearLayout add_suggest_added;
	ImageView added_suggest_img;
	TextView add_suggest_dep;
	TextView add_suggest_presentman;
	LinearLayout add_suggest_areaspinner_layout;
	Button add_suggest_areaspinner;
	EditText add_suggest_desc;
	EditText add_suggest_comment;
	Button add_suggest_submit;
	ImageView back;
	View view;
	PopupWindow mPopupWindow;
	/**
	 * Work centers of the user's department, read once in initdata; the list is empty when the
	 * department has none.
	 */
	List<WorkCenter> allworkcenter;
	/**
	 * Names in the same order as allworkcenter, so one index selects the same entry in both lists
	 * and in the popup adapter.
	 */
	List<String> allworkcentername=new ArrayList<String>();
	/**
	 * Index into allworkcenter, not a work center id; it is turned into WorkCenterID only when the
	 * draft is saved or the suggestion is submitted.
	 */
	int selectworkcenter=0;
	int userid;
	/**
	 * File the camera is told to write to; onDestroy deletes it, while the slot images live in
	 * separate files.
	 */
	String templogobitmappath="";
	/**
	 * Absolute paths of the first and second slot images; an empty string means that slot has no
	 * image.
	 */
	String logobitmappath="";
	String logobitmappath2="";	
	/**
	 * Last decoded or compressed image, kept so onDestroy can recycle it.
	 */
	Bitmap bitmap;
	/**
	 * Which slot the next picked image fills: 0 is the first slot, 1 the second.
	 */
	int flag=0;
	/**
	 * Id sent to the server and stored in the draft; it stays 0 when the department has no work
	 * centers and no draft id matched.
	 */
	int WorkCenterID=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_suggest);
		view=getWindow().getDecorView();
		userid=AppUtil.getUserId(this);
		initview();
		initdata();
	}
	/**
	 * Runs after initview, because it writes into the bound views and attaches listeners to them.
	 */
	private void initdata() {
		int DepartmentId=AppUtil.getDepartmentId(this);
		Department dep=DBUtil.getDepartment(this,DepartmentId);
		String depname="";
		if(dep!=null){
			depname=dep.getDepartmentname();
		}
		String EmployeeName=AppUtil.getEmployeeName(this);
		add_suggest_dep.setText(depname);
		add_suggest_presentman.setText(EmployeeName);
		// The name list below is built in the same order, which keeps the shared index valid.
		allworkcenter=DBUtil.getWorkCenter(this,DepartmentId);
		int i;
		for(i=0;i<allworkcenter.size();i++){
			allworkcentername.add(allworkcenter.get(i).getWorkcentername());
		}
		// Shows the first name by default, which matches selectworkcenter starting at 0.
		if(allworkcentername.size()>0){
			add_suggest_areaspinner.setText(allworkcentername.get(0));
		}
		add_suggest_areaspinner_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceworkcenter();
			}
		});
		add_suggest_areaspinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceworkcenter();
			}
		});	
		
		// restore the draft saved by the same user
		int saveuserid=AppUtil.getAddSuggestUserId(this);
		// A draft is restored only when it was saved under the current user id, so one user's
		// draft is not shown to another.
		if(saveuserid==userid){
			String AddSuggestbeforimg=AppUtil.getAddSuggestbeforimg(this);
			String AddSuggestafterimg=AppUtil.getAddSuggestafterimg(this);		
			String desc=AppUtil.getAddSuggestdesc(this);
			String Comment=AppUtil.getAddSuggestcomment(this);	
			int selectWorkCenterID=AppUtil.getAddSuggestworkcenterId(this);
			// An image path is restored only if its file still exists; otherwise the path stays
			// empty and submitting asks for a new first image.
			if(!TextUtils.isEmpty(AddSuggestbeforimg)){
				File file=new File(AddSuggestbeforimg);
				if(file.exists()){
					logobitmappath=AddSuggestbeforimg;
					Bitmap bm=BitmapFactory.decodeFile(logobitmappath); 
					add_suggest_img.setImageBitmap(bm);
					// Hiding the placeholder leaves the image view itself as the tap target for
					// replacing the image.
					add_suggest_addimg.setVisibility(View.GONE);
				}
			}			
			if(!TextUtils.isEmpty(AddSuggestafterimg)){
				File file=new File(AddSuggestafterimg);
				if(file.exists()){
					logobitmappath2=AddSuggestafterimg;
					Bitmap bm=BitmapFactory.decodeFile(logobitmappath2); 
					added_suggest_img.setImageBitmap(bm);
					add_suggest_added.setVisibility(View.GONE);		
				}
			}
			add_suggest_desc.setText(desc);
			add_suggest_comment.setText(Comment);
			// Example: a saved id of 17 held by the third work center sets selectworkcenter to 2
			// and the label to that center's name.
			if(allworkcenter.size()>0){
				for(i=0;i<allworkcenter.size();i++){
					// The saved id is matched against the current department's work centers. If
					// none matches, selectworkcenter stays 0 and WorkCenterID stays 0.
					if(allworkcenter.get(i).getWorkcenterid()==selectWorkCenterID){
						selectworkcenter=i;
						WorkCenterID=selectWorkCenterID;
						add_suggest_areaspinner.setText(allworkcentername.get(i));
					}
				}
			}			
		}
	}
	private void choiceworkcenter() {
		// A new popup is built on every call and replaces mPopupWindow, so dismisspopwindow always
		// closes the one shown most recently.
		View view=LayoutInflater.from(this).inflate(R.layout.popupwindow_addsuggest,null);
		mPopupWindow=new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	mPopupWindow.setFocusable(true);
		ListView popupwindow_addsuggest_listview=(ListView)view.findViewById(R.id.popupwindow_addsuggest_listview);
		// The current index is passed in so the adapter can mark the current choice.
		PopwindowSelectAdapter adapter=new PopwindowSelectAdapter(allworkcentername,selectworkcenter,this);
		popupwindow_addsuggest_listview.setAdapter(adapter);
		popupwindow_addsuggest_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only the label and the index change here; the work center id is read from the
				// index later.
				dismisspopwindow();
				add_suggest_areaspinner.setText(allworkcentername.get(position));
				selectworkcenter=position;
			}
		});
    	// A tap on the popup's own background closes it without changing the choice.
    	view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismisspopwindow();
			}
		});
    	mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xf0a400));
    	mPopupWindow.showAtLocation(add_suggest_areaspinner, Gravity.TOP, 0, 0);
	}
	private void initview() {
		back=(ImageView)findViewById(R.id.back);
		add_suggest_img=(ImageView)findViewById(R.id.add_suggest_img);
		add_suggest_addimg=(LinearLayout)findViewById(R.id.add_suggest_addimg);
		added_suggest_img=(ImageView)findViewById(R.id.added_suggest_img);
		add_suggest_added=(LinearLayout)findViewById(R.id.add_suggest_added);
		add_suggest_dep=(TextView)findViewById(R.id.add_suggest_dep);
		add_suggest_presentman=(TextView)findViewById(R.id.add_suggest_presentman);
		add_suggest_areaspinner_layout=(LinearLayout)findViewById(R.id.add_suggest_areaspinner_layout);
		add_suggest_areaspinner=(Button)findViewById(R.id.add_suggest_areaspinner);
		add_suggest_desc=(EditText)findViewById(R.id.add_suggest_desc);
		add_suggest_comment=(EditText)findViewById(R.id.add_suggest_comment);
		add_suggest_submit=(Button)findViewById(R.id.add_suggest_submit);
		// flag is set after addimg returns, but addimg only shows a chooser and the image arrives
		// later in onActivityResult, so flag is already set when it is read; the image view and
		// the placeholder of a slot behave the same.
		add_suggest_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addimg();
				flag=0;
			}
		});
		added_suggest_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addimg();
				flag=1;
			}
		});	
		add_suggest_addimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addimg();
				flag=0;
			}
		});
		add_suggest_added.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addimg();
				flag=1;
			}
		});
		// The back button saves the draft before finishing, just as onBackPressed does for the
		// system back key.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveaddinfo();
				finish();
			}
		});
		add_suggest_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addsuggest();
			}
		});
	}
	@Override
	public void onBackPressed() {
		saveaddinfo();
		super.onBackPressed();
	}
	/**
	 * Text is trimmed before saving, so a draft made only of spaces restores as empty fields.
	 */
	private void saveaddinfo() {
		String Description=add_suggest_desc.getText().toString().trim();
		String Comment=add_suggest_comment.getText().toString().trim();
		AppUtil.saveAddSuggestUserId(this,userid);
		AppUtil.saveAddSuggestbeforimg(this,logobitmappath);
		AppUtil.saveAddSuggestafterimg(this,logobitmappath2);
		AppUtil.saveAddSuggestdesc(this,Description);
		AppUtil.saveAddSuggestcomment(this,Comment);		
		// With no work centers, WorkCenterID keeps its value, which is 0 or the id restored from
		// the draft.
		if(allworkcenter.size()>0){
			WorkCenterID=allworkcenter.get(selectworkcenter).getWorkcenterid();
		}
		AppUtil.saveAddSuggestworkcenterId(this,WorkCenterID);
	}
	private void addsuggest() {
		// The network is checked before any input is validated; the work center id is then
		// refreshed from the current selection.
		if(!BaseUtils.isNetWork(getApplicationContext())){
			showToast("请检查您的网络");
			return;
		}else{
			if(allworkcenter.size()>0){
				WorkCenterID=allworkcenter.get(selectworkcenter).getWorkcenterid();
			}
		}
		final String Description=add_suggest_desc.getText().toString().trim();
		final String Comment=add_suggest_comment.getText().toString().trim();
		// Only the first image and the description are required; an empty second path and an empty
		// comment are passed on unchanged.
		if(TextUtils.isEmpty(logobitmappath)){
		 	showToast("请添加改善前图片");
		 	return;
		}
		if(TextUtils.isEmpty(Description)){
		 	showToast("请输入改善描述");
		 	add_suggest_desc.requestFocus();
		 	return;
		}
		// The upload runs on a new thread so the network call does not block the UI thread, and
		// the result is handled back on the UI thread.
		showLoading2("正在提交建议");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> returnmap=HttpUtil.CreateKaizen(Add_Suggest.this,WorkCenterID, "png", logobitmappath,"png",logobitmappath2,Description,Comment);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// An empty map counts as a failed request, as opposed to a server reply
						// that carries a response code.
						if(returnmap.size()>0){
							String ResponseCode=returnmap.get("ResponseCode");
							String ResponseMessage=returnmap.get("ResponseMessage");
							// On success the uploaded image files are removed from storage.
							if(ResponseCode.equalsIgnoreCase(Constant.Success)){
								if(!TextUtils.isEmpty(logobitmappath)){
									File file=new File(logobitmappath);
									if(file.exists()){
										file.delete();
									}
								}
								if(!TextUtils.isEmpty(logobitmappath2)){
									File file=new File(logobitmappath2);
									if(file.exists()){
										file.delete();
									}
								}
								// The draft is reset to user 0 and empty values, so the next visit
								// starts with a blank form.
								AppUtil.saveAddSuggestUserId(Add_Suggest.this,0);
								AppUtil.saveAddSuggestbeforimg(Add_Suggest.this,"");
								AppUtil.saveAddSuggestafterimg(Add_Suggest.this,"");
								AppUtil.saveAddSuggestdesc(Add_Suggest.this,"");
								AppUtil.saveAddSuggestcomment(Add_Suggest.this,"");		
								AppUtil.saveAddSuggestworkcenterId(Add_Suggest.this,0);
								Intent intent=new Intent();
								intent.setAction(Constant.AddSuggest);
								// Receivers registered for this action learn that a suggestion was
								// added.
								sendBroadcast(intent);
								finish();
							}
							// The server message is shown on both success and failure codes.
							showToast(ResponseMessage);
						}else{
							showToast("提交失败");
						}
					}
				});
			}
		}).start();
	}
	private void dismisspopwindow() {
    	if(mPopupWindow!=null){
    		mPopupWindow.dismiss();
    	}
	}
	private void addimg() {
		// The keyboard is hidden through the decor view field, because the local view declared
		// next shadows it; this.view below also refers to the field.
		PhoneUtil.hideSystemKeyBoard(this, view);
		View view=getLayoutInflater().inflate(R.layout.choicepicpopwindow,null);
		mPopupWindow=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		TextView choicepicpopwindow_camera=(TextView)view.findViewById(R.id.choicepicpopwindow_camera);
		choicepicpopwindow_camera.setText("拍照");
		TextView choicepicpopwindow_photo=(TextView)view.findViewById(R.id.choicepicpopwindow_photo);
		choicepicpopwindow_photo.setText("从相册中选择");
		TextView choicepicpopwindow_cancel=(TextView)view.findViewById(R.id.choicepicpopwindow_cancel);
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
				// The photo goes to a new timestamped file in a ddjy folder under external
				// storage, and its path is kept so onActivityResult can read it back.
				String path = Environment.getExternalStorageDirectory().toString()+"/ddjy";
				File path1=new File(path);
				if(!path1.exists()){
					path1.mkdirs();
				}
				File file = new File(path1,System.currentTimeMillis()+".png");
				templogobitmappath=file.getAbsolutePath();
				Uri cameraUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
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
	// request code 1: camera, 2: gallery
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK && requestCode==1){
			// The camera photo is read back from the temporary file and compressed with arguments
			// 400 and 400 before it is shown.
			bitmap=CMCPhotoUtil.CompressPhoto(templogobitmappath,400, 400);			
			if(flag==0){
				add_suggest_img.setImageBitmap(bitmap);
				// Each slot saves under a fixed name, so a new pick overwrites the slot's old
				// file; if saveBitmap returns null, the view shows the new image while the path
				// keeps its old value.
				File file_logo= FileUtil.saveBitmap(bitmap, "add_suggest_img.png");
				if(file_logo!=null){
					logobitmappath=file_logo.getAbsolutePath();
				}
				add_suggest_addimg.setVisibility(View.GONE);
			}else{
				added_suggest_img.setImageBitmap(bitmap);
				File file_logo= FileUtil.saveBitmap(bitmap, "add_suggest_img2.png");
				if(file_logo!=null){
					logobitmappath2=file_logo.getAbsolutePath();
				}
				add_suggest_added.setVisibility(View.GONE);
			}
		}
		if(resultCode==RESULT_OK && requestCode==2){
			try {
				if(data!=null){
					Uri uri_logo=data.getData();
					if(uri_logo!=null){
						Uri uri = data.getData();
						Log.e("uri", uri.toString());
						ContentResolver cr = this.getContentResolver();
						// Gallery images arrive as a content Uri and are read through the
						// ContentResolver. A read or decode failure leaves the slot as it was
						// and tells the user.
						InputStream in = cr.openInputStream(uri);
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// Gallery images are compressed with arguments 760 and 480, unlike camera
						// photos.
						bitmap=CMCPhotoUtil.CompressPhoto_bitmap(bitmap, 760, 480);
						if(flag==0){
							add_suggest_img.setImageBitmap(bitmap);
							// Gallery results use the same fixed file names as camera results, so
							// each slot keeps one file whichever source filled it.
							File file_logo= FileUtil.saveBitmap(bitmap, "add_suggest_img.png");
							if(file_logo!=null){
								logobitmappath=file_logo.getAbsolutePath();
							}
							add_suggest_addimg.setVisibility(View.GONE);
						}else{
							added_suggest_img.setImageBitmap(bitmap);
							File file_logo= FileUtil.saveBitmap(bitmap, "add_suggest_img2.png");
							if(file_logo!=null){
								logobitmappath2=file_logo.getAbsolutePath();
							}
							add_suggest_added.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("读取图片失败");
			}
		}
		// super is called for every request code, including results this activity does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Only the temporary camera file is removed; the slot files stay so a saved draft can show
		// them again.
		if(!TextUtils.isEmpty(templogobitmappath)){
			File file=new File(templogobitmappath);
			if(file.exists()){
				file.delete();
			}
		}
		// Recycling frees the bitmap's pixel memory; the reference is then cleared so it cannot be
		// reused.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		super.onDestroy();
	}
}
