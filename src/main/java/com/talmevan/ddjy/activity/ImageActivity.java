/*
 * Full-screen image pager that closes when any image is tapped. The intent supplies an array of
 * image sources in "pic", the starting page in "index" and "is_local", which says whether the
 * entries are file paths. One ImageView is built per entry; local files are decoded directly,
 * while remote images first show a cached default picture and are then loaded by ImageLoader with
 * a cancelable progress dialog. If "pic" is missing or empty, the activity finishes without
 * building a pager.
 */
package com.talmevan.ddjy.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity{
 
	/**
	 * Page to show first; defaults to 0 when the intent has no "index".
	 */
	private int index;
	private ViewPager mPager;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private String[] mString;
	private boolean is_local;
	private String TAG="ImageActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_lock);
		mPager = (ViewPager) findViewById(R.id.pager);
		mString = getIntent().getStringArrayExtra("pic");
		index = getIntent().getIntExtra("index", 0);
		is_local=getIntent().getBooleanExtra("is_local", false);
		Log.v(TAG, "mString   "+(mString == null ? 0 : mString.length));
		// With no images there is nothing to page through, so the activity closes immediately.
		if (mString == null || mString.length == 0) {
			finish();	
		}else{
			for (String mstring : mString) {
				ImageView mImageView =new ImageView(getApplicationContext());
				mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				if(is_local)
				{
					Bitmap bm=BitmapFactory.decodeFile(mstring);
					mImageView.setImageBitmap(bm);
				}else{
					// The default image is read from ImageLoader's disk cache as a placeholder,
					// and displayImage replaces it when the real image arrives.
					String localpath=ImageLoader.getInstance().getDiskCache().get(ContextUtil.getDefaultshowimg()).getPath();
					Bitmap bm=BitmapFactory.decodeFile(localpath);
					mImageView.setImageBitmap(bm);
					ImageLoader.getInstance().displayImage(mstring, mImageView, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
 							// The dialog opened here is dismissed on completion, on cancellation
 							// and on failure; a failure also shows a toast.
 							showLoading2cancel("");					
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
  							dismissProgressDialog();
							Toast.makeText(ImageActivity.this, "加载大图失败", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							dismissProgressDialog();
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
 							dismissProgressDialog();
						}
					});				
				}
				// 设置 ImageView 点击事件监听器
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				mImageViews.add(mImageView);
			}
			Log.v(TAG, "mImageViews   "+mImageViews.size());
			// 填充 ViewPager
			mPager.setAdapter(new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return mString.length;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(mImageViews.get(position));
					return mImageViews.get(position);
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(mImageViews.get(position));
				}
			});

			// Applied after the adapter is set so the requested starting image is shown.
			mPager.setCurrentItem(index);			
		}

	}

}
