/*
 * Shows one 5S finding record received as the "fives" intent extra and lets the user change its
 * category, department, work center, owner, photo and description before sending it with
 * HttpUtil.EditFiveS. onCreate loads departments from DBUtil and inflates the layout. initview
 * then binds the views, and initdata fills them and decides from the record status which views
 * accept clicks. Popup pickers, ChoiceUser and camera or gallery results write into shared id
 * fields and logobitmappath, and the assign button reads them all on a worker thread. A successful
 * reply broadcasts Constant.Edit5s and closes the screen, and onDestroy deletes the image files
 * the screen wrote.
 */
package com.talmevan.ddjy.activity;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.adapter.PopwindowSelectAdapter;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.db.DBUtil;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Department;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.User;
import com.talmevan.ddjy.model.WorkCenter;
import com.talmevan.ddjy.util.BaseUtils;
import com.talmevan.ddjy.util.CMCPhotoUtil;
import com.talmevan.ddjy.util.FileUtil;
import com.talmevan.ddjy.util.PhoneUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the image, department, area, category and assign views share one
 * onClick that switches on the view id, while back and the owner name get their own listeners.
 */
public class Edit_Home_5s_Find_Detail extends BaseActivity implements OnClickListener {

	ImageView back;
	Bitmap bitmap;

	ImageView home_5s_find_detail_image;
	TextView home_5s_find_detail_id;
	TextView home_5s_find_detail_dep;
	TextView home_5s_find_detail_time;
	TextView home_5s_find_detail_class;
	SeekBar home_5s_find_detail_score;
	TextView home_5s_find_detail_chargeman;
	TextView home_5s_find_detail_area;
	EditText home_5s_find_detail_description;
	View view;
	Button home_5s_find_detail_assign;
	RelativeLayout home_5s_find_detail_assiglayout;

	String TAG = Edit_Home_5s_Find_Detail.class.getSimpleName();

	FiveS fives = null;

	/**
	 * Ids of the current selection: they start from the record in initdata, are changed by the
	 * pickers and are the values sent on submit. A WorkCenterId of 0 means no area, which submit
	 * refuses.
	 */
	int DepartmentId = 0;
	int WorkCenterId = 0;

	/**
	 * alldep and alldepname are index-aligned, so row i of the department popup is alldep.get(i);
	 * allworkcenter and allworkcentername are aligned the same way.
	 */
	List<Department> alldep = new ArrayList<Department>();
	List<WorkCenter> allworkcenter = new ArrayList<WorkCenter>();
	int DefaultFiveSPoint = 0;
	List<User> alluser = new ArrayList<User>();

	List<String> alldepname = new ArrayList<String>();
	List<String> allcategory = new ArrayList<String>();
	/**
	 * Row highlighted in the department popup, found from DepartmentId in initdata.
	 */
	int selectdep = 0;
	int AssigneeId = 0;
	List<String> allworkcentername = new ArrayList<String>();
	/**
	 * Row highlighted in the area popup; reset to 0 whenever the department changes.
	 */
	int selectworkcenter = 0;

	int TaskId = 0;

	Calendar c;

	/**
	 * Category from 1 to 5, shown as e.g. 3 -> "3S" and mapped to popup row 2 by subtracting 1.
	 */
	int CategoryId = 0;
	/**
	 * Owner user id sent on submit; replaced when ChoiceUser returns a user.
	 */
	int OwnerId = 0;

	int Id = 0;

	/**
	 * Record status: 1 leaves photo, description, department, area and assign editable, 2 locks
	 * photo and description, and any other value locks everything except the category.
	 */
	int status = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Row i of the category popup stands for category i + 1, so this order must match the
		// CategoryId arithmetic in onClick.
		allcategory.add("1S");
		allcategory.add("2S");
		allcategory.add("3S");
		allcategory.add("4S");
		allcategory.add("5S");

		// Filled before the layout exists; initdata and the department popup both read this list.
		alldep = DBUtil.getDepartment(Edit_Home_5s_Find_Detail.this);
		for (int i = 0; i < alldep.size(); i++) {
			alldepname.add(alldep.get(i).getDepartmentname());
		}

		// Null when the extra is missing, in which case initdata leaves every view empty and only
		// back works.
		fives = (FiveS) getIntent().getSerializableExtra("fives");

		setContentView(R.layout.edit_home_5s_find_detail);
		// The shown window's view, the anchor for popups and the keyboard hide call: both need
		// its window token.
		view = getWindow().getDecorView();

		// initview must run first because initdata writes into the views it finds.
		initview();
		initdata();

	}

	private void initdata() {
		if (fives != null) {

			Id = fives.getId();
			String ThumbnailPath = fives.getThumbnailPath();
			WorkCenterId = fives.getWorkCenterId();
			String Description = fives.getDescription();
			String CreatedOn = fives.getCreatedOn();

			CategoryId = fives.getCategory();
			OwnerId = fives.getOwnerId();

			DepartmentId = fives.getDepartmentId();
			int point = fives.getPoint();
			AssigneeId = fives.getAssigneeId();

			status = fives.getStatus();

			TaskId = fives.getRelatedTaskId();

			// The owner name is shown, and made clickable, only when the owner id is found in the
			// local database.
			User user = DBUtil.getUser(Edit_Home_5s_Find_Detail.this, OwnerId);
			if (user != null) {
				home_5s_find_detail_chargeman.setText(user.getEmployeename());
				// Outside status 3, tapping the owner opens ChoiceUser with request 100, and its
				// answer is handled in onActivityResult.
				if (status != 3) {
					home_5s_find_detail_chargeman
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(
											Edit_Home_5s_Find_Detail.this,
											ChoiceUser.class);
									startActivityForResult(intent, 100);
								}
							});
				}else {
					home_5s_find_detail_chargeman.setOnClickListener(null);
				}
			}

			home_5s_find_detail_class.setText(CategoryId + "S");
			ImageLoader.getInstance().displayImage(ThumbnailPath,
					home_5s_find_detail_image);
			home_5s_find_detail_id.setText(Id + "");
			home_5s_find_detail_time.setText(CreatedOn);

			WorkCenter workcenter = DBUtil.getWorkCenterByworkcenterid(
					Edit_Home_5s_Find_Detail.this, WorkCenterId);
			if (workcenter != null) {
				home_5s_find_detail_area.setText(workcenter.getWorkcentername());
			}
			home_5s_find_detail_description.setText(Description);

			Department dep = DBUtil.getDepartment(Edit_Home_5s_Find_Detail.this,
					DepartmentId);
			if (dep != null) {
				home_5s_find_detail_dep.setText(dep.getDepartmentname());
			}

			// The score is held only in the SeekBar; submit reads the progress back as Point, so
			// moving the bar changes the value sent.
			home_5s_find_detail_score.setProgress(point);

			// Finds the row of the record's department for the popup highlight; selectdep stays 0
			// if none matches.
			for (int i = 0; i < alldep.size(); i++) {
				if (alldep.get(i).getDepid() == DepartmentId) {
					selectdep = i;
					break;
				}
			}
			// Loads the record department's work centers so the area popup has rows without a
			// department change.
			allworkcenter = DBUtil.getWorkCenter(
					Edit_Home_5s_Find_Detail.this, DepartmentId);

			// removeAll with the list itself empties it before it is refilled.
			allworkcentername.removeAll(allworkcentername);
			for (int i = 0; i < allworkcenter.size(); i++) {
				allworkcentername.add(allworkcenter.get(i).getWorkcentername());
				// There is no break, so with duplicate ids the last matching row is highlighted.
				if (allworkcenter.get(i).getWorkcenterid() == WorkCenterId) {
					selectworkcenter = i;
				}
			}

			// which fields stay editable depends on the record status
			if (status == 1) {
				home_5s_find_detail_image.setOnClickListener(this);
				home_5s_find_detail_dep.setOnClickListener(this);
				home_5s_find_detail_area.setOnClickListener(this);
				home_5s_find_detail_assign.setOnClickListener(this);

			} else if (status == 2) {
				home_5s_find_detail_description.setEnabled(false);
				home_5s_find_detail_image.setOnClickListener(null);
				home_5s_find_detail_dep.setOnClickListener(this);
				home_5s_find_detail_area.setOnClickListener(this);
				home_5s_find_detail_assign.setOnClickListener(this);

			} else {
				home_5s_find_detail_description.setEnabled(false);
				home_5s_find_detail_image.setOnClickListener(null);
				home_5s_find_detail_dep.setOnClickListener(null);
				home_5s_find_detail_area.setOnClickListener(null);
				home_5s_find_detail_assign.setOnClickListener(null);

				home_5s_find_detail_assiglayout.setVisibility(View.GONE);

			}

			// The category stays pickable in every status.
			home_5s_find_detail_class.setOnClickListener(this);

		}

	}

	private void initview() {

		back = (ImageView) findViewById(R.id.back);

		home_5s_find_detail_image = (ImageView) findViewById(R.id.home_5s_find_detail_image);
		home_5s_find_detail_id = (TextView) findViewById(R.id.home_5s_find_detail_id);
		home_5s_find_detail_dep = (TextView) findViewById(R.id.home_5s_find_detail_dep);
		home_5s_find_detail_time = (TextView) findViewById(R.id.home_5s_find_detail_time);
		home_5s_find_detail_class = (TextView) findViewById(R.id.home_5s_find_detail_class);
		home_5s_find_detail_score = (SeekBar) findViewById(R.id.home_5s_find_detail_score);
		home_5s_find_detail_chargeman = (TextView) findViewById(R.id.home_5s_find_detail_chargeman);
		home_5s_find_detail_area = (TextView) findViewById(R.id.home_5s_find_detail_area);
		home_5s_find_detail_description = (EditText) findViewById(R.id.home_5s_find_detail_description);
		home_5s_find_detail_assign = (Button) findViewById(R.id.home_5s_find_detail_assign);
		home_5s_find_detail_assiglayout = (RelativeLayout) findViewById(R.id.home_5s_find_detail_assiglayout);

		// Back closes the screen without sending; edits are only sent by the assign button.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Edit_Home_5s_Find_Detail.this.finish();
			}
		});

	}

	/**
	 * Holds whichever popup was opened last, so dismisspopwindow closes only that one.
	 */
	PopupWindow mPopupWindow;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_5s_find_detail_image:

			addimg();

			break;
		case R.id.home_5s_find_detail_dep:
			final View depPopupView = LayoutInflater.from(
					Edit_Home_5s_Find_Detail.this).inflate(
					R.layout.popupwindow_edit5s_dep, null);
			mPopupWindow = new PopupWindow(depPopupView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable lets the popup take touches and the back key.
			mPopupWindow.setFocusable(true);

			ListView popupwindow_add5s_dep_listview = (ListView) depPopupView
					.findViewById(R.id.popupwindow_add5s_dep_listview);

			PopwindowSelectAdapter adapter = new PopwindowSelectAdapter(
					alldepname, selectdep, Edit_Home_5s_Find_Detail.this);
			popupwindow_add5s_dep_listview.setAdapter(adapter);

			popupwindow_add5s_dep_listview
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The popup is closed first; the row position then indexes alldep and
							// alldepname alike.
							dismisspopwindow();
							selectdep = position;
							int newDepartmentId = alldep.get(position)
									.getDepid();
							// WorkCenterId is cleared on every pick. If the department changed, it
							// becomes the first work center of the new list, or stays 0 when that
							// list is empty. Picking the same department again leaves it 0, so an
							// area has to be picked again before submit passes.
							WorkCenterId = 0;
							if (newDepartmentId != DepartmentId) {
								allworkcenter = DBUtil.getWorkCenter(
										Edit_Home_5s_Find_Detail.this,
										newDepartmentId);
								allworkcentername
										.removeAll(allworkcentername);
								for (int i = 0; i < allworkcenter.size(); i++) {
									if (i == 0) {
										WorkCenterId = allworkcenter.get(i)
												.getWorkcenterid();
									}
									allworkcentername.add(allworkcenter.get(i)
											.getWorkcentername());

								}
								selectworkcenter = 0;
								// For a department with no work centers, the area shows a notice
								// text and is disabled so its popup can't open with no rows.
								if (allworkcentername.size() > 0) {
									home_5s_find_detail_area.setEnabled(true);
									home_5s_find_detail_area
											.setText(allworkcentername
													.get(selectworkcenter));
								} else {
									home_5s_find_detail_area.setText("该部门下无区域");
									home_5s_find_detail_area.setEnabled(false);
								}
								DepartmentId = newDepartmentId;// the next pick compares with this department, not the record's

							}
							home_5s_find_detail_dep.setText(alldepname
									.get(selectdep));
						}
					});
			// A tap on the popup's root view outside the list rows also closes it.
			depPopupView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			// The alpha byte is 00, so the background is fully transparent.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00f0a400));
			mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);

			break;
		case R.id.home_5s_find_detail_class:

			final View catPopupView = LayoutInflater.from(
					Edit_Home_5s_Find_Detail.this).inflate(
					R.layout.popupwindow_edit5s_catelog, null);
			mPopupWindow = new PopupWindow(catPopupView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);

			ListView popupwindow_edit5s_catelog_listview = (ListView) catPopupView
					.findViewById(R.id.popupwindow_edit5s_catelog_listview);

			// CategoryId - 1 turns the category into a row, e.g. 4 -> row 3, "4S".
			PopwindowSelectAdapter adapterCategoryId = new PopwindowSelectAdapter(
					allcategory, CategoryId - 1,
					Edit_Home_5s_Find_Detail.this);
			popupwindow_edit5s_catelog_listview.setAdapter(adapterCategoryId);

			popupwindow_edit5s_catelog_listview
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							dismisspopwindow();

							// Row back to category: row 0 -> 1 -> "1S".
							CategoryId = position + 1;
							home_5s_find_detail_class.setText(CategoryId + "S");

						}
					});
			catPopupView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00f0a400));
			mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);

			break;
		case R.id.home_5s_find_detail_area:

			final View areaPopupView = LayoutInflater.from(
					Edit_Home_5s_Find_Detail.this).inflate(
					R.layout.popupwindow_edit5s_choiceworkcenter, null);
			mPopupWindow = new PopupWindow(areaPopupView,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);

			ListView popupwindow_mine_listview = (ListView) areaPopupView
					.findViewById(R.id.popupwindow_mine_listview);

			PopwindowSelectAdapter areaAdapter = new PopwindowSelectAdapter(
					allworkcentername, selectworkcenter,
					Edit_Home_5s_Find_Detail.this);
			popupwindow_mine_listview.setAdapter(areaAdapter);

			popupwindow_mine_listview
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							dismisspopwindow();
							home_5s_find_detail_area.setText(allworkcentername.get(position));
							selectworkcenter = position;
							// The same position indexes both work center lists, so the shown name
							// and the saved id stay in step.
							WorkCenterId = allworkcenter
									.get(position).getWorkcenterid();
						}
					});
			areaPopupView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismisspopwindow();
				}
			});

			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00f0a400));

			// Anchored to the area view, but showAtLocation uses the anchor only to find the
			// window, so Gravity.TOP still places the popup at the window's top.
			mPopupWindow
					.showAtLocation(home_5s_find_detail_area, Gravity.TOP, 0, 0);

			break;
		case R.id.home_5s_find_detail_assign:
			// Network is checked first, then description and work center, and only then is the
			// progress dialog shown.
			if (BaseUtils.isNetWork(getApplicationContext())) {
				final String Description = home_5s_find_detail_description.getText()
						.toString().trim();
				if (TextUtils.isEmpty(Description)) {
					showToast("请输入描述");
					home_5s_find_detail_description.requestFocus();
					return;
				}
				if (WorkCenterId == 0) {
					showToast("请选择区域");
					return;
				}
				showLoading2("");
				// The network call runs off the UI thread, and its result is posted back with
				// runOnUiThread because dialogs, toasts and views must be touched on the main
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						int Point = home_5s_find_detail_score.getProgress();
						// "png" is the image type sent. logobitmappath is still empty when no new
						// photo was taken or picked.
						final Map<String, Object> returnmap = HttpUtil
								.EditFiveS(Edit_Home_5s_Find_Detail.this, Id,
										CategoryId, WorkCenterId, "png",
										logobitmappath, Description, OwnerId,
										Point, AssigneeId);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								// An empty map is treated as a lost server connection; otherwise
								// any ResponseMessage is shown whatever the code.
								if (returnmap.size() == 0) {
									showToast("服务器失去连接");
								} else {
									if (returnmap
											.containsKey("ResponseMessage")) {
										String ResponseMessage = (String) returnmap
												.get("ResponseMessage");
										showToast(ResponseMessage);
									}
									if (returnmap
											.containsKey("ResponseCode")) {
										String responsecode = (String) returnmap
												.get("ResponseCode");
										// Only a ResponseCode equal to Constant.Success, ignoring
										// case, broadcasts Constant.Edit5s and closes the screen.
										// Other codes keep it open for another try.
										if (responsecode.equalsIgnoreCase(Constant.Success)) {
											Intent intent = new Intent();
											intent.setAction(Constant.Edit5s);
											sendBroadcast(intent);

											Edit_Home_5s_Find_Detail.this
													.finish();
										}
									}

								}
							}
						});

					}
				}).start();

			} else {
				showToast("请检查您的网络");
			}

			break;
		default:
			break;
		}

	}

	private void addimg() {
		// Hides the keyboard so it does not stay over the picture picker.
		PhoneUtil.hideSystemKeyBoard(Edit_Home_5s_Find_Detail.this, view);
		View pickPopupView = getLayoutInflater().inflate(
				R.layout.choicepicpopwindow, null);
		mPopupWindow = new PopupWindow(pickPopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		TextView choicepicpopwindow_camera = (TextView) pickPopupView
				.findViewById(R.id.choicepicpopwindow_camera);
		choicepicpopwindow_camera.setText("拍照");
		TextView choicepicpopwindow_photo = (TextView) pickPopupView
				.findViewById(R.id.choicepicpopwindow_photo);
		choicepicpopwindow_photo.setText("从相册中选择");
		TextView choicepicpopwindow_cancel = (TextView) pickPopupView
				.findViewById(R.id.choicepicpopwindow_cancel);

		pickPopupView.setOnClickListener(new OnClickListener() {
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

				// The camera writes its full-size picture to a ddjy folder in external storage,
				// named by the current time in milliseconds. The path is kept because with
				// EXTRA_OUTPUT set the result intent carries no picture, so onActivityResult reads
				// this file.
				String path = Environment.getExternalStorageDirectory()
						.toString() + "/ddjy";
				File path1 = new File(path);
				// mkdirs creates the folder on first use.
				if (!path1.exists()) {
					path1.mkdirs();
				}

				File file = new File(path1,
						System.currentTimeMillis() + ".png");

				templogobitmappath = file.getAbsolutePath();
				Uri mOutPutFileUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(intent, 1);
			}
		});

		choicepicpopwindow_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismisspopwindow();
				// Gallery pick with request 2, handled in onActivityResult.
				Intent intent_logo = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent_logo.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent_logo.setAction(Intent.ACTION_GET_CONTENT);
				/*
				 * 取得相片后返回本画面
				 */
				startActivityForResult(intent_logo, 2);
			}
		});

		// The alpha byte 0x90 gives a dark, partly transparent layer that dims the screen behind
		// the choices.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	String templogobitmappath = "";
	String logobitmappath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == 1) {

			// Request 1 is the camera. The file is compressed with limits 760 and 480, shown, and
			// saved as add_5s_img.png, and logobitmappath points at that saved copy, the file
			// submit uploads. If saving returns null, the previous path is kept.
			bitmap = CMCPhotoUtil.CompressPhoto(templogobitmappath, 760, 480);

			home_5s_find_detail_image.setImageBitmap(bitmap);

			File file_logo = FileUtil.saveBitmap(bitmap, "add_5s_img.png");

			if (file_logo != null) {
				logobitmappath = file_logo.getAbsolutePath();
			}

		}

		// Request 2 is the gallery pick. The picture is decoded from the content URI, scaled to
		// 1280x720 and saved under the same file name as the camera copy, so the last pick wins.
		// A failure leaves the previous image and path in place, and the user is told.
		if (resultCode == RESULT_OK && requestCode == 2) {
			if (data != null) {
				try {
					Uri uri_logo = data.getData();
					if (uri_logo != null) {
						Uri uri = data.getData();
						Log.e("uri", uri.toString());
						ContentResolver cr = this.getContentResolver();

						InputStream in = cr.openInputStream(uri);
						// finally closes the stream even when decoding throws.
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						bitmap = CMCPhotoUtil.CompressPhoto_bitmap(bitmap, 1280,
								720);
						home_5s_find_detail_image.setImageBitmap(bitmap);

						File file_logo = FileUtil.saveBitmap(bitmap,
								"add_5s_img.png");

						if (file_logo != null) {
							logobitmappath = file_logo.getAbsolutePath();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// ChoiceUser answers with result code 200, not RESULT_OK. userid falls back to 0 when the
		// extra is absent, and only OwnerId and the shown name change.
		if (requestCode == 100 && resultCode == 200) {
			if (data != null) {
				int userid = data.getIntExtra("userid", 0);
				String employeeid = data.getStringExtra("employeeid");
				String employeename = data.getStringExtra("employeename");
				Log.v(TAG, "userid" + "  " + userid);
				Log.v(TAG, "employeeid" + "  " + employeeid);
				Log.v(TAG, "employeename" + "  " + employeename);

				OwnerId = userid;

				home_5s_find_detail_chargeman.setText(employeename);

			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {

		// Deletes the camera file and the saved copy whether or not the record was submitted, so
		// each visit leaves no images behind.
		if (!TextUtils.isEmpty(templogobitmappath)) {
			File file = new File(templogobitmappath);
			if (file.exists()) {
				file.delete();
			}
		}

		if (!TextUtils.isEmpty(logobitmappath)) {
			File file = new File(logobitmappath);
			if (file.exists()) {
				file.delete();
			}
		}

		// Recycling frees the pixel memory; the image view must not draw it again, which holds
		// because the activity is being destroyed.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		super.onDestroy();
	}

	/**
	 * The null check covers a call made before any popup has been opened.
	 */
	private void dismisspopwindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

}
