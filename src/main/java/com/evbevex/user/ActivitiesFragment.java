/*
 * Shows a placeholder page inside the message center layout. The code reads mView right after
 * super.onCreateView, so that call is expected to fill it with the layout of getViewID. The title
 * is then relabelled and a centred text is added to the container. The title's left button and the
 * back key both report MSG_BACK_PRESSED through sendResult.
 */
package com.evbevex.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevex.framework.DensityUtil;

/**
 * The "activities" (promotions) tab. There are no promotions yet, so it shows "coming soon" in the
 * message center's list layout.
 */
public class ActivitiesFragment extends CRFragment implements View.OnClickListener {

	public static ActivitiesFragment newInstance() {
		return new ActivitiesFragment();
	}

	@Override
	public int getViewID() {
		return R.layout.fragment_message_center;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must come first, because every lookup below reads mView.
		super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout titleView = (RelativeLayout) mView.findViewById(R.id.title);
		Button left = (Button) titleView.findViewById(R.id.btn_title_left);
		left.setOnClickListener(this);
		TextView title = (TextView) titleView.findViewById(R.id.title_bar_text);
		title.setText(getResources().getString(R.string.text_promote_activities));

		TextView comeSoon = new TextView(getActivity());
		comeSoon.setText(R.string.text_come_soon);
		comeSoon.setGravity(Gravity.CENTER);
		// 24 dp of top padding converted to pixels for this screen; at density 2.0 that is 24 * 2
		// + 0.5 = 48.5, truncated to 48 px.
		comeSoon.setPadding(0, DensityUtil.dip2px(getActivity(), 24), 0, 0);
		((LinearLayout) mView.findViewById(R.id.container)).addView(comeSoon,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return mView;
	}

	@Override
	public boolean onBackPressed() {
		sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
		// Returning true marks the back key as consumed here, so leaving the page goes only
		// through the MSG_BACK_PRESSED result.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
			break;
		default:
			break;
		}
	}
}
