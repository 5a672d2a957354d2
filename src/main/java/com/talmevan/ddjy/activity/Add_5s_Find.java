/*
 * Records a 5S finding: the user attaches a photo, picks a department, work center and responsible
 * user from popup lists, chooses one of five categories and a point score, writes a description,
 * and submits. initdata loads the departments, work centers, users and default point from local
 * storage and app settings, fills the name lists and wires the three pickers, each of which stores
 * its chosen row in a select* index. onActivityResult compresses the picked image, shows it and
 * saves it to a file whose path the submit step sends. Submit sends the request on a background
 * thread and handles the reply on the UI thread. onDestroy deletes the image files and recycles
 * the bitmap.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talmevan.ddjy.model.User;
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
 * 5s拍照
 */
public class Add_5s_Find extends BaseActivity implements OnClickListener{

	private String TAG = "Add_5s_Find";
	ImageView back;
	ImageView add_5s_find_img;
	LinearLayout add_5s_find_addimg;
	Button add_5s_find_depspiner;
	Button add_5s_find_areaspinner;
	Button add_5s_find_type1;
	Button add_5s_find_type2;
	Button add_5s_find_type3;
	Button add_5s_find_type4;
	Button add_5s_find_type5;
	Button add_5s_find_chargeperson;
	EditText add_5s_find_description;
	SeekBar pointSeekBar;
	Button add_5s_find_submit;
	
	/**
	 * Path of the compressed, saved image; submit sends this path, and an empty value means no
	 * image yet, so submit refuses. onDestroy deletes the file it names.
	 */
	String logobitmappath = "";
	/**
	 * Path handed to the camera as its output file, set just before the camera starts, because the
	 * camera result carries no path; onActivityResult reads it for request code 1, and onDestroy
	 * deletes it.
	 */
	String templogobitmappath = "";
	/**
	 * Category sent on submit, 1 to 5, set by the five type buttons; it starts at 1 until the user
	 * taps another.
	 */
	int CategoryId = 1;
	
	List<Department> alldep = new ArrayList<Department>(); 
	List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();
	/**
	 * Initial seek bar progress, read from app settings in initdata.
	 */
	int DefaultFiveSPoint = 0;
	List<User> alluser = new ArrayList<User>();
	/**
	 * These three name lists run parallel to alldep, allworkcenter and alluser, in the same order,
	 * so a row position picked in a popup indexes both the name and the model list.
	 */
	List<String> alldepname = new ArrayList<String>();
	List<String> allworkcentername = new ArrayList<String>();
	List<String> alluserlistname = new ArrayList<String>();
	/**
	 * Department id from app settings; it picks the starting department row and the work centers
	 * loaded at start.
	 */
	int DepartmentId = 0;
	int WorkCenterId = 0;
	int OwnerId = 0;
	/**
	 * Row indices into the lists above, each starting at 0; they are passed to the popup adapters
	 * to mark the current row, and submit turns them back into ids.
	 */
	int selectdep = 0;
	int selectworkcenter = 0;
	int selectuser = 0;
	
	/**
	 * Shared by every popup on this screen; each new popup replaces the reference, so
	 * dismisspopwindow closes only the newest one.
	 */
	PopupWindow mPopupWindow;
	/**
	 * Last decoded and compressed image, kept so onDestroy can recycle it.
	 */
	Bitmap bitmap = null;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_5s_find);
		// The shown window's view, the anchor for the keyboard hide and the image chooser popup:
		// both need its window token.
		view = getWindow().getDecorView();
		// initview must run first: initdata sets text on buttons and attaches listeners to the
		// views that initview looks up.
		initview();
		initdata();
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		add_5s_find_img = (ImageView) findViewById(R.id.add_5s_find_img);
		add_5s_find_addimg = (LinearLayout) findViewById(R.id.add_5s_find_addimg);
		add_5s_find_depspiner = (Button) findViewById(R.id.add_5s_find_depspiner);
		add_5s_find_areaspinner = (Button) findViewById(R.id.add_5s_find_areaspinner);
		add_5s_find_type1 = (Button) findViewById(R.id.add_5s_find_type1);
		add_5s_find_type2 = (Button) findViewById(R.id.add_5s_find_type2);
		add_5s_find_type3 = (Button) findViewById(R.id.add_5s_find_type3);
		add_5s_find_type4 = (Button) findViewById(R.id.add_5s_find_type4);
		add_5s_find_type5 = (Button) findViewById(R.id.add_5s_find_type5);
		add_5s_find_chargeperson = (Button) findViewById(R.id.add_5s_find_chargeperson);
		add_5s_find_description = (EditText) findViewById(R.id.add_5s_find_description);
		pointSeekBar = (SeekBar) findViewById(R.id.pointSeekBar);
		add_5s_find_submit = (Button) findViewById(R.id.add_5s_find_submit);
		
		back.setOnClickListener(this);
		add_5s_find_img.setOnClickListener(this);
		add_5s_find_addimg.setOnClickListener(this);
		add_5s_find_type1.setOnClickListener(this);
		add_5s_find_type2.setOnClickListener(this);
		add_5s_find_type3.setOnClickListener(this);
		add_5s_find_type4.setOnClickListener(this);
		add_5s_find_type5.setOnClickListener(this);
		add_5s_find_submit.setOnClickListener(this);
	}

	private void initdata() {
		alldep = DBUtil.getDepartment(this);
		DefaultFiveSPoint = AppUtil.getDefaultFiveSPoint(this);
		alluser = DBUtil.getUserList(this);
		
		//---获取部门---------------------------------------
		DepartmentId = AppUtil.getDepartmentId(this);
		// Work centers are loaded for the stored department id, not for a row of alldep, so they
		// match the department shown even before any pick.
		allworkcenter = DBUtil.getWorkCenter(this, DepartmentId);
		
		// Finds the row whose id equals the stored department; with no match selectdep stays 0 and
		// the button keeps its layout text, and with duplicate ids the last match wins.
		for (int i = 0; i < alldep.size(); i++) {
			if (alldep.get(i).getDepid() == DepartmentId) {
				selectdep = i;
				add_5s_find_depspiner.setText(alldep.get(i).getDepartmentname());
			}
			alldepname.add(alldep.get(i).getDepartmentname());
		}
		add_5s_find_depspiner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View depview = LayoutInflater.from(Add_5s_Find.this).inflate(R.layout.popupwindow_add5s_dep, null);
				// Every popup is assigned to the one mPopupWindow field, so dismisspopwindow
				// always closes the most recently opened popup.
				mPopupWindow = new PopupWindow(depview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow_add5s_dep_listview = (ListView) depview.findViewById(R.id.popupwindow_add5s_dep_listview);
				// The adapter gets the current selectdep so the open list can mark the chosen row.
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(alldepname, selectdep, Add_5s_Find.this);
				popupwindow_add5s_dep_listview.setAdapter(adapter);
				popupwindow_add5s_dep_listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						dismisspopwindow();
						selectdep = position;
						add_5s_find_depspiner.setText(alldepname.get(selectdep));
						// Picking a department re-queries its work centers by that department's
						// id, replacing the list that submit indexes.
						allworkcenter = DBUtil.getWorkCenter(Add_5s_Find.this, alldep.get(selectdep).getDepid());
						// Clears the name list in place rather than replacing it, so the same list
						// object keeps being handed to the area picker.
						allworkcentername.removeAll(allworkcentername);
						for (int i = 0; i < allworkcenter.size(); i++) {
							if (i == 0) {
								WorkCenterId = allworkcenter.get(i).getWorkcenterid();
							}
							allworkcentername.add(allworkcenter.get(i).getWorkcentername());
						}
						// Resets the area row to 0, because the old index may not exist in the new
						// list; with an empty list, the submit guard catches the 0 index.
						selectworkcenter = 0;
						if (allworkcentername.size() > 0) {
							add_5s_find_areaspinner.setText(allworkcentername.get(selectworkcenter));
						} else {
							// The area button then keeps the previous department's work center
							// name, but submit still refuses because allworkcenter is empty.
							Add_5s_Find.this.showToast("该部门下无区域");
						}
					}
				});
				// A tap on the popup's own root view, outside the list rows, closes it without
				// changing the selection.
				depview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clicked) {
						dismisspopwindow();
					}
				});
				// The alpha byte of this color is 00, so the popup background is fully
				// transparent.
				ColorDrawable dw = new ColorDrawable(0x00F0A400);
				mPopupWindow.setBackgroundDrawable(dw);
				mPopupWindow.showAtLocation(add_5s_find_depspiner, Gravity.TOP, 0, 0);
			}
		});
		
		// The first work center becomes the default area, with selectworkcenter left at 0; if the
		// list is empty the button keeps its layout text.
		for (int i = 0; i < allworkcenter.size(); i++) {
			if (i == 0) {
				WorkCenterId = allworkcenter.get(i).getWorkcenterid();
				add_5s_find_areaspinner.setText(allworkcenter.get(i).getWorkcentername());
			}
			allworkcentername.add(allworkcenter.get(i).getWorkcentername());
		}
		add_5s_find_areaspinner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name list opens no popup and shows a toast instead.
				if (allworkcentername.size() > 0) {
					View areaview = LayoutInflater.from(Add_5s_Find.this).inflate(R.layout.popupwindow_add5s_area, null);
					mPopupWindow = new PopupWindow(areaview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mPopupWindow.setFocusable(true);
					ListView popupwindow_add5s_area_listview = (ListView) areaview.findViewById(R.id.popupwindow_add5s_area_listview);
					PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(allworkcentername, selectworkcenter, Add_5s_Find.this);
					popupwindow_add5s_area_listview.setAdapter(adapter);
					popupwindow_add5s_area_listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long id) {
							dismisspopwindow();
							// Only the row index is stored here; submit reads the work center id
							// from allworkcenter at that index.
							selectworkcenter = position;
							add_5s_find_areaspinner.setText(allworkcentername.get(selectworkcenter));
						}
					});
					areaview.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View clicked) {
							dismisspopwindow();
						}
					});
					ColorDrawable dw = new ColorDrawable(0x00F0A400);
					mPopupWindow.setBackgroundDrawable(dw);
					mPopupWindow.showAtLocation(add_5s_find_areaspinner, Gravity.TOP, 0, 0);
				} else {
					Add_5s_Find.this.showToast("该部门下无区域");
				}
			}
		});
		
		// The first user becomes the default responsible person, matching selectuser starting at
		// 0.
		for (int i = 0; i < alluser.size(); i++) {
			if (i == 0) {
				OwnerId = alluser.get(i).getUserid();
				add_5s_find_chargeperson.setText(alluser.get(i).getEmployeename());
			}
			alluserlistname.add(alluser.get(i).getEmployeename());
		}
		add_5s_find_chargeperson.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View chargemanview = LayoutInflater.from(Add_5s_Find.this).inflate(R.layout.popupwindow_add5s_chargeman, null);
				mPopupWindow = new PopupWindow(chargemanview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				ListView popupwindow_add5s_chargeman_listview = (ListView) chargemanview.findViewById(R.id.popupwindow_add5s_chargeman_listview);
				PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(alluserlistname, selectuser, Add_5s_Find.this);
				popupwindow_add5s_chargeman_listview.setAdapter(adapter);
				popupwindow_add5s_chargeman_listview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						dismisspopwindow();
						// As with the area, only the index is kept; submit maps it back through
						// alluser.
						selectuser = position;
						add_5s_find_chargeperson.setText(alluserlistname.get(selectuser));
					}
				});
				chargemanview.setOnClickListener(new OnClickListener() {
					
					@Override public void onClick(View clicked) {
						dismisspopwindow();
					}
				});
				ColorDrawable dw = new ColorDrawable(0x00F0A400);
				mPopupWindow.setBackgroundDrawable(dw);
				mPopupWindow.showAtLocation(add_5s_find_chargeperson, Gravity.TOP, 0, 0);
			}
		});
		
		// Applied after the lists are set up; the user can move it before submitting, and submit
		// reads the live progress.
		pointSeekBar.setProgress(DefaultFiveSPoint);
	}

	/**
	 * Null check covers a back tap or item callback before any popup was ever created.
	 */
	private void dismisspopwindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Both the image view and the add-image placeholder open the same chooser.
		case R.id.add_5s_find_img:
			addimg();
			break;
		case R.id.add_5s_find_addimg:
			addimg();
			break;
		// Each type case sets CategoryId and restyles all five buttons, so exactly one shows the
		// selected background and white text.
		case R.id.add_5s_find_type1:
			CategoryId = 1;
			add_5s_find_type1.setBackgroundResource(R.drawable.corners_add5s_select);
			add_5s_find_type2.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type3.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type4.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type5.setBackgroundResource(R.drawable.corners_add5s_noselect);
			
			add_5s_find_type1.setTextColor(getResources().getColor(R.color.white));
			add_5s_find_type2.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type3.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type4.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type5.setTextColor(getResources().getColor(R.color.content_color));
			break;
		case R.id.add_5s_find_type2:
			CategoryId = 2;
			add_5s_find_type1.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type2.setBackgroundResource(R.drawable.corners_add5s_select);
			add_5s_find_type3.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type4.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type5.setBackgroundResource(R.drawable.corners_add5s_noselect);
			
			add_5s_find_type1.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type2.setTextColor(getResources().getColor(R.color.white));
			add_5s_find_type3.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type4.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type5.setTextColor(getResources().getColor(R.color.content_color));
			break;
		case R.id.add_5s_find_type3:
			CategoryId = 3;
			add_5s_find_type1.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type2.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type3.setBackgroundResource(R.drawable.corners_add5s_select);
			add_5s_find_type4.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type5.setBackgroundResource(R.drawable.corners_add5s_noselect);
			
			add_5s_find_type1.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type2.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type3.setTextColor(getResources().getColor(R.color.white));
			add_5s_find_type4.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type5.setTextColor(getResources().getColor(R.color.content_color));
			break;
		case R.id.add_5s_find_type4:
			CategoryId = 4;
			add_5s_find_type1.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type2.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type3.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type4.setBackgroundResource(R.drawable.corners_add5s_select);
			add_5s_find_type5.setBackgroundResource(R.drawable.corners_add5s_noselect);
			
			add_5s_find_type1.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type2.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type3.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type4.setTextColor(getResources().getColor(R.color.white));
			add_5s_find_type5.setTextColor(getResources().getColor(R.color.content_color));
			break;
		case R.id.add_5s_find_type5:
			CategoryId = 5;
			add_5s_find_type1.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type2.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type3.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type4.setBackgroundResource(R.drawable.corners_add5s_noselect);
			add_5s_find_type5.setBackgroundResource(R.drawable.corners_add5s_select);
			
			add_5s_find_type1.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type2.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type3.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type4.setTextColor(getResources().getColor(R.color.content_color));
			add_5s_find_type5.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.add_5s_find_submit://点击提交5S-------------------------------------------------------------
			// Checks run in order network, image, description, area, and the first failure shows a
			// toast and returns without sending.
			if (!BaseUtils.isNetWork(getApplicationContext())) {
				showToast("请检查您的网络");
				return;
			}
			// What is passed as image content is the saved file path, not image bytes.
			final String ImageContent = logobitmappath;
			final String Description = add_5s_find_description.getText().toString().trim();
			if (TextUtils.isEmpty(ImageContent)) {
				showToast("请添加图片");
				return;
			}
			if (TextUtils.isEmpty(Description)) {
				showToast("请输入描述");
				add_5s_find_description.requestFocus();
				return;
			}
			// Guards the index into allworkcenter below: if the chosen department has no work
			// centers, or the list shrank after a department change, selectworkcenter is out of
			// range and submitting would throw.
			if (allworkcenter.size() <= selectworkcenter) {
				showToast("请选择区域");
				return;
			}
			final int Point = pointSeekBar.getProgress();
			// These finals shadow the same-named fields and are read from the current select
			// indices; the anonymous Runnable below can capture them because they are final.
			final int WorkCenterId = allworkcenter.get(selectworkcenter).getWorkcenterid();
			final int OwnerId = alluser.get(selectuser).getUserid();
			alldep.get(selectdep).getDepid();
			
			// The loading dialog stays up until the UI-thread callback dismisses it, whatever the
			// outcome.
			showLoading2("正在提交5S");
			// The HTTP call runs off the main thread; its result is handed back through
			// runOnUiThread because toasts, the dialog and finish must run on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Map<String, String> returnmap = HttpUtil.CreateFiveS2(Add_5s_Find.this, CategoryId, WorkCenterId, "png", ImageContent, Description, OwnerId, Point);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							// An empty map is treated as a failed request.
							if (returnmap.size() == 0) {
								showToast("提交失败");
							} else {
								// The server message is shown for success and failure alike.
								if (returnmap.containsKey("ResponseMessage")) {
									String ResponseMessage = returnmap.get("ResponseMessage");
									showToast(ResponseMessage);
								}
								if (returnmap.containsKey("ResponseCode")) {
									// Only a success code broadcasts Constant.Add5s and closes the
									// screen; any other code, or none, leaves the form filled in
									// so the user can resubmit.
									if (returnmap.get("ResponseCode").equalsIgnoreCase(Constant.Success)) {
										Intent intent = new Intent();
										intent.setAction(Constant.Add5s); 
										sendBroadcast(intent);//发送广播
										finish();
									}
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

	/**
	 * 点击图片弹出选图对话框
	 */
	private void addimg() {
		// Hides the keyboard first so it does not cover the bottom-anchored chooser.
		PhoneUtil.hideSystemKeyBoard(this, view);
		View popupView = getLayoutInflater().inflate(R.layout.choicepicpopwindow, null);
		// Full-screen popup; its root view catches taps outside the three options and dismisses.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		TextView choicepicpopwindow_camera = (TextView) popupView.findViewById(R.id.choicepicpopwindow_camera);
		choicepicpopwindow_camera.setText("拍照");
		TextView choicepicpopwindow_photo = (TextView) popupView.findViewById(R.id.choicepicpopwindow_photo);
		choicepicpopwindow_photo.setText("从相册中选择");
		TextView choicepicpopwindow_cancel = (TextView) popupView.findViewById(R.id.choicepicpopwindow_cancel);
		popupView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View clicked) { dismisspopwindow(); }
		});
		choicepicpopwindow_cancel.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View clicked) { dismisspopwindow(); }
		});
		// Camera option: makes the ddjy folder under external storage if missing, names the file
		// by current time so each capture gets a new file, and records its path before launching
		// with request code 1.
		choicepicpopwindow_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
				dismisspopwindow();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String path = Environment.getExternalStorageDirectory().toString() + "/ddjy";
				File dirfile = new File(path);
				if (!dirfile.exists()) {
					dirfile.mkdirs();
				}
				File file = new File(dirfile, System.currentTimeMillis() + ".png");
				templogobitmappath = file.getAbsolutePath();
				Uri mOutPutFileUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(intent, 1);
			}
		});
		// Gallery option: asks for any image type with request code 2, which onActivityResult
		// handles by reading the returned content URI.
		choicepicpopwindow_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clicked) {
				dismisspopwindow();
				Intent intent_logo = new Intent();
				intent_logo.setType("image/*");
				intent_logo.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent_logo, 2);
			}
		});
		// Alpha 0x90 gives a semi-transparent dark backdrop behind the options.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {//拍照选取
			// Camera result: the photo written to templogobitmappath is compressed with the bounds
			// 760 and 480 passed to CMCPhotoUtil, then shown.
			bitmap = CMCPhotoUtil.CompressPhoto(templogobitmappath, 760, 480);//压缩img
			add_5s_find_img.setImageBitmap(bitmap);
			
			// Saved under a fixed file name; if saving returns null, logobitmappath keeps its
			// earlier value, which may be empty, and submit then asks for an image.
			File file_logo = FileUtil.saveBitmap(bitmap, "add_5s_img.png");
			if (file_logo != null) {
				logobitmappath = file_logo.getAbsolutePath();
			}
			add_5s_find_addimg.setVisibility(View.GONE);
		}
		// Gallery result: a null intent or null URI changes nothing and shows no message.
		if (resultCode == RESULT_OK && requestCode == 2) {//相册选取
			try {
				if (data != null) {
					Uri uri_logo = data.getData();
					if (uri_logo != null) {
						Uri uri = data.getData();
						Log.e("uri", uri.toString());
						ContentResolver cr = this.getContentResolver();
						// A decode or stream failure is caught below: logobitmappath, the image
						// and the add-image placeholder stay as they were, and the user is told.
						InputStream in = cr.openInputStream(uri);
						try {
							// The finally block closes the stream even when decoding throws.
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// Gallery images get the larger bounds 1280 and 720, unlike the camera
						// branch.
						bitmap = CMCPhotoUtil.CompressPhoto_bitmap(bitmap, 1280, 720);//压缩img
						add_5s_find_img.setImageBitmap(bitmap);
						// The placeholder is hidden before the save, so it stays hidden even if
						// saving returns null and the path stays unchanged.
						add_5s_find_addimg.setVisibility(View.GONE);
						
						File file_logo = FileUtil.saveBitmap(bitmap, "add_5s_img.png");
						if (file_logo != null) {
							logobitmappath = file_logo.getAbsolutePath();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
	    // The superclass is called for every result, including cancelled and unknown request
	    // codes.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onDestroy() {
		// Deletes the camera output file if a capture was ever started.
		if (!TextUtils.isEmpty(templogobitmappath)) {
			File file = new File(templogobitmappath);
			if (file.exists()) {
				file.delete();
			}
		}
		// Deletes the saved image that submit would have sent.
		if (!TextUtils.isEmpty(logobitmappath)) {
			File file = new File(logobitmappath);
			if (file.exists()) {
				file.delete();
			}
		}
		// Recycles the last bitmap and clears the reference so it is not used again.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
