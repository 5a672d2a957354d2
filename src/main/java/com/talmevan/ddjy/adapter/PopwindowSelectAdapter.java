/*
 * Shows a list of strings as rows in a selection list and marks the row whose index was given at
 * construction with an image. getView inflates each row layout once and stores its text and image
 * views in a ViewHolder, set as the row's tag. Later calls that get a recycled row read the holder
 * from the tag instead of searching the layout again, then fill in the text and the mark.
 */
package com.talmevan.ddjy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmevan.ddjy.R;

import java.util.List;

public class PopwindowSelectAdapter extends BaseAdapter {
	List<String> allsection ; 
	/**
	 * Index of the marked row. It is fixed when the adapter is built, and any value outside 0 to
	 * size minus 1 leaves every row unmarked.
	 */
	int  selection;
	Context context;
	String TAG = "PopwindowSelectAdapter";
	
	public PopwindowSelectAdapter(List<String> allsection , int selection, Context context){
		this.allsection = allsection ; 
		this.selection = selection;
		this.context = context;
	}

	@Override
	public int getCount() {
		return allsection.size();
	}

	@Override
	public Object getItem(int position) {
		return allsection.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A null convertView means the list has no recycled row to give, so a new row is inflated
		// and its child views are looked up once.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.popwindowselect_item, null);
			viewholder.popwindowselect_item_tv = (TextView) convertView.findViewById(R.id.popwindowselect_item_tv);
			viewholder.popwindowselect_item_iv = (ImageView) convertView.findViewById(R.id.popwindowselect_item_iv);
			// Storing the holder as the tag is what lets the else branch skip findViewById when
			// this view comes back for another position.
			convertView.setTag(viewholder);
		} else {
			viewholder = (PopwindowSelectAdapter.ViewHolder) convertView.getTag();
		}
		Log.v(TAG, "allsection.get(position)  " + position + "  " +allsection.get(position));
		
		viewholder.popwindowselect_item_tv.setText(allsection.get(position));
		// Visibility is set on both branches because a recycled row may still show the image from
		// the position it held before.
		if (position == selection) {
			viewholder.popwindowselect_item_iv.setVisibility(View.VISIBLE);
		} else {
			viewholder.popwindowselect_item_iv.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView popwindowselect_item_tv;
		ImageView popwindowselect_item_iv;
	}
}
