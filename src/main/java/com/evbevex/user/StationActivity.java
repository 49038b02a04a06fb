/*
 * Lets the user pick one station from the full list in Station. The current code from the intent
 * or saved state is highlighted, and tapping a row returns that code under the station extra with
 * RESULT_OK. The back button returns RESULT_CANCELED instead.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevex.framework.TVListAdapter;
import com.evbevex.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Station codes in list order; row i of the ListView stands for mStationCodes.get(i).
	 */
	public ArrayList<String> mStationCodes;

	private String mSelectedCode;
	private int mSelectedPosition;
	private ListView mListView;
	private TVListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_selector);

		TextView btnleft = ((TextView) findViewById(R.id.btn_title_left));
		btnleft.setOnClickListener(this);

		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.title_select_station);

		mStationCodes = Station.getInstance(this).getAllCodes();

		if (savedInstanceState == null) {
			// The intent must carry a station string, because initListView calls equals on it.
			mSelectedCode = getIntent().getExtras().getString("station");
		} else {
			mSelectedCode = savedInstanceState.getString("station");
		}

		initListView(mSelectedCode);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("station", mSelectedCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectedPosition = position;
		mSelectedCode = mStationCodes.get(position);
		mAdapter.setSelectedPosition(position);

		Intent intent = new Intent();
		intent.putExtra("station", mSelectedCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds display names in code order and selects the row whose code matches, falling back to
	 * row 0, then resets mSelectedCode to that row's code. Example: codes [A, B, C] with code B
	 * select row 1; code Z selects row 0 and becomes A.
	 */
	private void initListView(String code) {
		List<String> names = new ArrayList<String>();
		mSelectedPosition = 0;
		for (int i = 0; i < mStationCodes.size(); i++) {
			// If a code occurs twice, the later index wins because the loop keeps overwriting the
			// selected position.
			if (code.equals(mStationCodes.get(i))) {
				mSelectedPosition = i;
			}
			names.add(Station.getInstance(this).getName(mStationCodes.get(i)));
		}
		mSelectedCode = mStationCodes.get(mSelectedPosition);

		mAdapter = new TVListAdapter(this, names, mSelectedPosition);
		mListView = (ListView) findViewById(R.id.lv_selector);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
}
