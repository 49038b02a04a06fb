/*
 * Fills the city picker from DBHelper: up to six hot cities go on buttons, every city goes into
 * the sorted list, and text typed in the search box filters those same cities into a second list
 * shown in place of the first. Any choice, whether a hot-city button or a row of either list, goes
 * through returnCity, which finishes with RESULT_OK and the city name. The back button finishes
 * with RESULT_CANCELED. The search adapter holds mSearchCities itself, so a filter refills that
 * list in place and notifies the adapter.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevex.db.DBHelper;
import com.evbevex.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 跨城市选择：热门城市、按拼音排序的城市列表和搜索（城市名、全拼、首字母）。
 * The chosen name is returned in the "selected_sity" extra.
 */
public class CitySortActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * The i-th hot city from getHotCity goes on the i-th of these buttons. With four hot cities,
	 * buttons 5 and 6 are hidden.
	 */
	private static final int[] HOT_CITY_IDS = { R.id.btn_city1, R.id.btn_city2, R.id.btn_city3,
			R.id.btn_city4, R.id.btn_city5, R.id.btn_city6 };

	private List<City> mAllCities;
	/**
	 * Shared with mSearchAdapter by reference, so it must be cleared and refilled, never
	 * reassigned.
	 */
	private List<City> mSearchCities = new ArrayList<City>();
	private CityAdapter mSearchAdapter;
	private View mCityContainer;
	private View mSearchContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_sort);

		findViewById(R.id.btn_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.select_search_city);

		DBHelper helper = new DBHelper(this);
		// getAllCity is ordered by allpy, so the cities of one initial letter follow each other.
		mAllCities = helper.getAllCity();
		List<City> hotCities = helper.getHotCity();
		for (int i = 0; i < HOT_CITY_IDS.length; i++) {
			Button button = (Button) findViewById(HOT_CITY_IDS[i]);
			// Hidden buttons get no click listener, so onClick only ever sees the back button or a
			// button that shows a city name.
			if (i < hotCities.size()) {
				button.setText(hotCities.get(i).getCity());
				button.setOnClickListener(this);
			} else {
				button.setVisibility(View.GONE);
			}
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new CityAdapter(mAllCities, R.layout.select_city_item));
		list.setOnItemClickListener(this);

		mSearchAdapter = new CityAdapter(mSearchCities, R.layout.search_city_item);
		ListView searchList = (ListView) findViewById(R.id.search_list);
		searchList.setAdapter(mSearchAdapter);
		searchList.setOnItemClickListener(this);

		mCityContainer = findViewById(R.id.city_content_container);
		mSearchContainer = findViewById(R.id.search_content_container);
		((EditText) findViewById(R.id.et_msg_search)).addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_title_left) {
			setResult(RESULT_CANCELED, null);
			finish();
		} else {
			// Besides the back button, only the hot-city buttons were given this listener, and
			// their text is the city name.
			returnCity(((Button) v).getText().toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists use CityAdapter, whose items are City objects, so reading from parent picks
		// the right city in either the full list or the search results.
		returnCity(((City) parent.getItemAtPosition(position)).getCity());
	}

	private void returnCity(String city) {
		Intent intent = new Intent();
		intent.putExtra("selected_sity", city);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Name matching uses contains against the raw name, while the pinyin fields are lowercased
		// and matched with startsWith. So "BJ" becomes "bj" and matches a city whose initials are
		// "BJ"; "bei" matches a full pinyin that begins with "bei".
		String key = s.toString().trim().toLowerCase();
		// An empty search box shows the full list again.
		if (key.length() == 0) {
			// mSearchCities keeps its old matches while hidden; the next non-empty key rebuilds
			// it.
			mSearchContainer.setVisibility(View.GONE);
			mCityContainer.setVisibility(View.VISIBLE);
			return;
		}
		mSearchCities.clear();
		for (City city : mAllCities) {
			if (city.getCity().contains(key) || city.getAllPY().toLowerCase().startsWith(key)
					|| city.getAllFirstPY().toLowerCase().startsWith(key)) {
				mSearchCities.add(city);
			}
		}
		// Notify before showing, so the container never appears with rows from the previous key.
		mSearchAdapter.notifyDataSetChanged();
		mCityContainer.setVisibility(View.GONE);
		mSearchContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * One row per city. In the sorted list (select_city_item) the first city of each initial letter
	 * also shows that letter above it in group_title.
	 */
	private class CityAdapter extends BaseAdapter {
		/**
		 * The caller's list, not a copy; changes made to it show after notifyDataSetChanged.
		 */
		private List<City> mCities;
		private int mLayout;

		CityAdapter(List<City> cities, int layout) {
			mCities = cities;
			mLayout = layout;
		}

		@Override
		public int getCount() {
			return mCities.size();
		}

		@Override
		public Object getItem(int position) {
			return mCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CitySortActivity.this).inflate(mLayout, parent, false);
			}
			City city = mCities.get(position);
			((TextView) convertView.findViewById(R.id.column_title)).setText(city.getCity());
			TextView letter = (TextView) convertView.findViewById(R.id.group_title);
			// Layouts without a group_title view skip the letter header.
			if (letter != null) {
				String first = city.getFirstPY().toUpperCase();
				// A header shows only where the initial differs from the previous row's. Initials
				// a, a, b give headers at positions 0 and 2. This relies on the allpy order of
				// getAllCity.
				boolean newGroup = position == 0
						|| !first.equals(mCities.get(position - 1).getFirstPY().toUpperCase());
				letter.setText(first);
				// Set in both directions, because a recycled row may still carry another row's
				// header.
				letter.setVisibility(newGroup ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
