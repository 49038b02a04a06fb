/*
 * A process-wide singleton that shows one non-cancelable spinner with the loading text, replacing
 * any spinner already showing, and dismisses it on request.
 */
package com.evbevex.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.evbevex.user.R;

public class WaitingDialog {
	
	private static Context mContext;
	private static WaitingDialog mInstance;
	private static ProgressDialog mDialog;
	
	private WaitingDialog(Context context) {
		mContext = context;
	}
	
	/**
	 * The context is replaced on every call, so the next show() builds its dialog on the most
	 * recent caller's context.
	 */
	public static WaitingDialog getInstance(Context context){
		if (mInstance == null) {
			mInstance = new WaitingDialog(context);
		}
		
		mContext = context;
		
		return mInstance;
	}
	
	public void show () {
		// Dismissing the old dialog first keeps at most one spinner from this class on screen.
		if (mDialog != null && mDialog.isShowing()) {
		    mDialog.dismiss();
		}
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条   
        mDialog.setMessage(mContext.getResources().getString(R.string.loading));  
        mDialog.setIndeterminate(false);  
        mDialog.setCancelable(false);
        mDialog.show();
	}
	
	public void dissmiss () {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// The reference is cleared even when nothing was showing, so isShowing returns false until
		// show() runs again.
		mDialog = null;
	}
	
	public boolean isShowing() {
		return (mDialog == null ? false : mDialog.isShowing());
	}
	
}
