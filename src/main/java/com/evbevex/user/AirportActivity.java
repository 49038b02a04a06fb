package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevex.framework.TVListAdapter;
import com.evbevex.model.AirPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an airport and returns its code in the "airport" extra.
 */
public class AirportActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public ArrayList<String> mAirportCodes;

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

		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.title_select_airport);

		// The names are built in the order of these codes, so a list position maps straight to a
		// code.
		mAirportCodes = AirPort.getInstance(this).getAllCodes();

		if (savedInstanceState == null) {
			// The callers pass "" when no airport is chosen yet.
			mSelectedCode = getIntent().getExtras().getString("airport");
		} else {
			// After a restart the saved code wins over the intent's, so the choice made before, or
			// the first-airport fallback of initListView, survives.
			mSelectedCode = savedInstanceState.getString("airport");
		}

		initListView(mSelectedCode);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the code is saved; initListView works the position out again from it.
		outState.putString("airport", mSelectedCode);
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
		// The names were built in the order of mAirportCodes, so the clicked position indexes the
		// code directly.
		mSelectedCode = mAirportCodes.get(position);
		mAdapter.setSelectedPosition(position);

		Intent intent = new Intent();
		intent.putExtra("airport", mSelectedCode);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initListView(String code) {
		List<String> names = new ArrayList<String>();
		// If the given code is not in the list, the first airport is selected.
		mSelectedPosition = 0;
		for (int i = 0; i < mAirportCodes.size(); i++) {
			// The table's code is the receiver, so a null or "" code matches nothing and position
			// 0 stays.
			if (mAirportCodes.get(i).equals(code)) {
				mSelectedPosition = i;
			}
			names.add(AirPort.getInstance(this).getName(mAirportCodes.get(i)));
		}
		// An empty table (no airports synced yet) shows an empty list and keeps the given code.
		if (!mAirportCodes.isEmpty()) {
			// The code is replaced by the one at the chosen position, so a code missing from the
			// table comes back as the first airport's code.
			mSelectedCode = mAirportCodes.get(mSelectedPosition);
		}

		mAdapter = new TVListAdapter(this, names, mSelectedPosition);
		mListView = (ListView) findViewById(R.id.lv_selector);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
}
