/*
 * A full-screen choice between two labels, stored as 1 for male and 2 for female. The constructor
 * turns the label that matches the starting value red. Each label tap turns that label red, resets
 * the other to the normal list color and records the choice, which callers fetch with getSex.
 */
package com.evbevex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbevex.user.R;

public class SexSelector extends PopupWindow implements View.OnClickListener {

	private View mContentView;
	private int mSex;

	public SexSelector(View contentView, int sex) {
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mSex = sex;
		mContentView = contentView;
		mContentView.setFocusable(true);
		mContentView.setFocusableInTouchMode(true);
		TextView tv_male = (TextView)mContentView.findViewById(R.id.tv_male);
		tv_male.setOnClickListener(this);
		// A starting value other than 1 or 2 highlights neither label.
		if (mSex == 1) {
			tv_male.setTextColor(mContentView.getResources().getColor(R.color.text_highlight_red));
		}
		TextView tv_female = (TextView)mContentView.findViewById(R.id.tv_female);
		tv_female.setOnClickListener(this);
		if (mSex == 2) {
			tv_female.setTextColor(mContentView.getResources().getColor(
					R.color.text_highlight_red));
		}
		// The confirm button is routed to onClick but matches no case there, so it neither changes
		// mSex nor closes the popup.
		Button btn = (Button)mContentView.findViewById(R.id.btn_confirm);
		btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_male:
		{
			((TextView)mContentView.findViewById(R.id.tv_male)).setTextColor(mContentView.getResources().getColor(R.color.text_highlight_red));
			((TextView)mContentView.findViewById(R.id.tv_female)).setTextColor(mContentView.getResources().getColor(R.color.list_text_filled));
			mSex = 1;
			break;
		}
		// For example, starting from 1, tapping female sets mSex to 2 and swaps the two label
		// colors.
		case R.id.tv_female:
		{
			((TextView)mContentView.findViewById(R.id.tv_male)).setTextColor(mContentView.getResources().getColor(R.color.list_text_filled));
			((TextView)mContentView.findViewById(R.id.tv_female)).setTextColor(mContentView.getResources().getColor(R.color.text_highlight_red));
			mSex = 2;
			break;
		}
		
		}
	}
	
	public int getSex() {
		return mSex;
	}
}
