/*
 * Shows the cities stored in the database as a list and returns the one the user taps to the
 * calling activity. onCreate reads every city row into a code-to-name map and a list of codes in
 * row order. initListView builds the displayed names in that same order, so a list position
 * indexes mCitiesCode directly. The city to highlight comes from saved state or from the launch
 * extras, and onSaveInstanceState writes back the last highlighted name. The title's left button
 * ends with RESULT_CANCELED, and tapping a row ends with RESULT_OK and the chosen city.
 */
package com.evbevex.location;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.TVListAdapter;
import com.evbevex.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此类是城市选择
 * 
 */
public class CityActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener
{
    private ListView mListView;
    private TVListAdapter mAdapter;
    /**
     * City name by city code. If two rows share a code, the later name wins here while mCitiesCode
     * holds the code twice, so both list rows show that later name.
     */
    private HashMap<String, String> mCities;
    /**
     * City codes in database row order; index i is the code shown at list position i.
     */
    private ArrayList<String> mCitiesCode;
    /**
     * Name of the highlighted or tapped city; it stays null when no name matched the requested
     * city and nothing was tapped.
     */
    private String mSelectedCity;


    /**
     * 当创建时
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_selector);
        TextView leftBtn = (TextView) findViewById(R.id.btn_title_left);
        leftBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(R.string.select_search_city);

        mCities = new HashMap<String, String>();
        mCitiesCode = new ArrayList<String>();

        DBHelper dbController = new DBHelper(this);
        ArrayList<ContentValues> cv = dbController.getAllCities();
        for(ContentValues c:cv)
        {
            String code = c.getAsString("code");
            String name = c.getAsString("name");
            mCities.put(code, name);
            mCitiesCode.add(code);
        }

        // A saved state takes precedence over the launch extras, so the city highlighted before a
        // recreation is restored. A missing or null "city" (no name matched before the recreation)
        // matches no name.
        Bundle b;
        if(savedInstanceState != null)
        {
            b = savedInstanceState;
        }
        else
        {
            b = getIntent().getExtras();
        }

        initListView(b.getString("city", ""));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the name, which initListView matches again with equals on recreation; null is
        // stored when nothing matched.
        outState.putString("city", mSelectedCity);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_title_left:
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                break;
        }
    }


    /**
     * 当单条ITEM点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position is valid for mCitiesCode because the adapter rows were added in the same
        // order as the codes.
        mSelectedCity = mCities.get(mCitiesCode.get(position));
        mAdapter.setSelectedPosition(position);

        Intent intent = new Intent();
        Log.i("addras", mSelectedCity);

        // The caller gets the city code under "code" and the name under "selected_sity", so it
        // must read those exact keys.
        intent.putExtra("code", mCitiesCode.get(position));
        intent.putExtra("selected_sity", mSelectedCity);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * 填充城市列表，并选中名称与 city 相同的一项
     */
    private void initListView(String city)
    {
        List<String> listItem = new ArrayList<String>();
        // Stays 0 when no name equals city, so the first row is highlighted; for example, a name
        // missing from the table matches nothing and row 0 is selected. With repeated names the
        // loop keeps overwriting, so the last match wins.
        int selectPosition = 0;
        for(int i = 0; i < mCitiesCode.size(); ++i)
        {
            String name = mCities.get(mCitiesCode.get(i));
            listItem.add(name);
            if(city.equals(name))
            {
                mSelectedCity = name;
                Log.i("name111", "" + listItem);
                Log.i("name", mSelectedCity);
                selectPosition = i;
                Log.i("name", "" + i);
            }
        }
        // The adapter gets the names and the highlight position once; later taps move the
        // highlight through setSelectedPosition.
        mAdapter = new TVListAdapter(this, listItem, selectPosition);
        mListView = (ListView) findViewById(R.id.lv_selector);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }
}
