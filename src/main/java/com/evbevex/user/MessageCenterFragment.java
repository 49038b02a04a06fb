/*
 * Lists the stored messages, newest first, as one inflated row per message, and marks all of them
 * as read when the page opens. getViewID gives the base CRFragment the layout to use; onCreateView
 * calls the base first so that mView is in place before _initViews looks up children in it. Both
 * the back key and the title's left button send MSG_BACK_PRESSED through sendResult, so the two
 * take the same path out of the page.
 */
package com.evbevex.user;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageCenterFragment extends CRFragment implements
		View.OnClickListener {

	public static MessageCenterFragment newInstance() {
		return new MessageCenterFragment();
	}

	@Override
	public int getViewID() {
		return R.layout.fragment_message_center;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_initViews();
		return mView;
	}

	@Override
	public boolean onBackPressed() {
		this.sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
		return true;
	}

	private void _initViews() {
		RelativeLayout titleView = (RelativeLayout) this.mView
				.findViewById(R.id.title);
		Button left = (Button) titleView.findViewById(R.id.btn_title_left);
		left.setOnClickListener(this);

		TextView title = (TextView) titleView.findViewById(R.id.title_bar_text);
		title.setText(getActivity().getResources().getString(
				R.string.text_message_center));

		// get message list
		ArrayList<HashMap<String, Object>> messageList = new ArrayList<HashMap<String, Object>>();
		DBHelper helper = new DBHelper(getActivity());
		// Every stored message is marked read as soon as the page is built, before any row is
		// shown.
		helper.setAllMessageRead();
		ArrayList<ContentValues> messages = helper.getMessage();
		// Walks the database list from the end, so the last row returned by getMessage is shown
		// first.
		for (int i = messages.size() - 1; i >= 0; i--) {
			ContentValues cv = messages.get(i);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("text_title", "[" + cv.getAsString("title") + "]");
			data.put("text_content", cv.getAsString("description"));
			data.put("text_time", cv.getAsString("ctime"));
			messageList.add(data);
			Log.i("mmm", "" + messageList);
		}
		LinearLayout container = (LinearLayout) mView
				.findViewById(R.id.container);

		for (int i = 0; i < messageList.size(); i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.personal_message_list_item,
					null);
			// Rows are added to the container in code, each one full width and as tall as its
			// content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			((TextView) layout.findViewById(R.id.tv_content)).setText(String
					.valueOf(messageList.get(i).get("text_content")));
			((TextView) layout.findViewById(R.id.tv_time)).setText(String
					.valueOf(messageList.get(i).get("text_time")));
			// The first row gets a 24dp top margin, the last a 9dp top and 24dp bottom margin, and
			// the rest 9dp on top. With one message only the first branch runs, so that row has no
			// bottom margin.
			if (i == 0) {
				params.topMargin = DensityUtil.dip2px(getActivity(), 24);
				layout.setLayoutParams(params);
			} else if (i == messageList.size() - 1) {
				params.topMargin = DensityUtil.dip2px(getActivity(), 9);
				params.bottomMargin = DensityUtil.dip2px(getActivity(), 24);
				layout.setLayoutParams(params);
			} else {
				params.topMargin = DensityUtil.dip2px(getActivity(), 9);
				layout.setLayoutParams(params);
			}

			container.addView(layout);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
			break;
		default:
			break;
		}
	}

}
