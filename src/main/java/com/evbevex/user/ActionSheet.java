/*
 * Builds, shows and returns a dialog anchored to the bottom of the screen. The delete button
 * reports index 0 to the callback and then dismisses the dialog. The cancel button goes through
 * cancel(), so the given cancel listener runs, just as it does for the back key or a touch outside
 * the sheet.
 */
package com.evbevex.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet of buttons shown at the bottom of the screen (layout actionsheet): button 0 is delete;
 * cancel, the back key or a touch outside cancels the sheet.
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		layout.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(0);
				// dismiss rather than cancel, so the cancel listener does not also fire after
				// delete has been chosen.
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		Window window = dialog.getWindow();
		// Bottom gravity with full width and wrapped height lays the sheet along the bottom edge
		// of the screen.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
