/*
 * Builds loading dialogs centred in their window, each from one of two layouts through the static
 * factories, with createDialog2 also starting a frame animation. Callers get the configured dialog
 * back and show it themselves. setMessage then writes text into whichever of those layouts is in
 * use.
 */
package com.talmevan.ddjy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog that shows a centred loading layout. Each dialog refers to itself through progress, so
 * setTitile and setMessage act on the dialog they are called on.
 */
public class LoadingProgress extends Dialog {

	private Context context = null;
	/**
	 * Starts as this and is not reassigned in the shown code, so the null check in
	 * onWindowFocusChanged does not stop it.
	 */
	private LoadingProgress progress = this;
	
	public LoadingProgress(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Both factories use this constructor, which leaves context null.
	 */
	public LoadingProgress(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingProgress createDialog2(Context context){
		LoadingProgress progress = new LoadingProgress(context, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_ddjy, null);
        ImageView animationIV=(ImageView) view.findViewById(R.id.animationIV);
        animationIV.setImageResource(R.drawable.animation_loading);
        // The cast only holds if animation_loading is an animation-list drawable. The animation is
        // started before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();  
        animationDrawable.start(); //播放动画  
		progress.setContentView(view);
		// The centre gravity is set on the window's attributes after setContentView, on a dialog
		// that is not yet showing.
		progress.getWindow().getAttributes().gravity = Gravity.CENTER;
		return progress;
	}
	
	public static LoadingProgress createDialog(Context context){
		
		LoadingProgress progress = new LoadingProgress(context, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.finalloading, null);
		progress.setContentView(view);
		progress.getWindow().getAttributes().gravity = Gravity.CENTER;
		return progress;
	}
	
	public void onWindowFocusChanged(boolean hasFocus){
		
		if (progress == null){
			return;
		}
		
		ProgressBar imageView = (ProgressBar) progress.findViewById(R.id.loadingImageView);
	}
	
	/**
	 * Ignores strTitle and only returns the dialog, so chained calls still work.
	 */
	public LoadingProgress setTitile(String strTitle){
		
		return progress;
	}
	
	/**
	 * Sets the text only if the current layout contains id_tv_loadingmsg; otherwise it is a no-op.
	 */
	public LoadingProgress setMessage(String strMessage){
		
		TextView tvMsg = (TextView)progress.findViewById(R.id.id_tv_loadingmsg);
		
		if (tvMsg != null){
			tvMsg.setText(strMessage);
		}
		
		return progress;
	}
	
}
