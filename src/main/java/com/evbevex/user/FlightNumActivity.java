/*
 * Lets the user type a flight number with suggestions fetched from the server, and hands the
 * confirmed text back to the calling activity as its result. Each text change calls
 * getFlightNumFromServer, which sends a request through NetWorkUtil only when mSearching shows
 * none is outstanding. MyHandler clears that flag when the reply arrives and, on code 200, passes
 * the "result" object to onGetFlightNumResult, which refills the adapter with "number    location"
 * rows. Confirm cuts that suffix back off before returning the "flight_num" extra. Back or the
 * left title button return RESULT_CANCELED.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.SearchAdapter;
import com.evbevex.network.NetWorkUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按航班号查询活动
 */
public class FlightNumActivity extends Activity implements View.OnClickListener, TextWatcher
{
    /**
     * True from sending a request until MyHandler gets the reply. Keystrokes in between send
     * nothing, so the suggestions match the text as it was when the last request went out.
     */
    private boolean mSearching;     // 标志：是否正在搜索
    private AutoCompleteTextView mFlightNumEdit;    // 航班号输入框
    private SearchAdapter mAdapter;                 // 联想列表的adapter
    private NetWorkUtil mNetWorkUtil;               // 网络访问工具类
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_num);
        TextView left = (TextView)findViewById(R.id.btn_title_left);
        left.setOnClickListener(this);
        TextView title = (TextView)findViewById(R.id.title_bar_text);
        title.setText(R.string.title_flight_num);
        Button right = (Button)findViewById(R.id.btn_title_right);
        right.setText(getResources().getString(R.string.text_confirm));
        right.setOnClickListener(this);
        
        mFlightNumEdit = (AutoCompleteTextView)findViewById(R.id.flight_num_edit);
        // Suggestion rows are inflated from location_auto_complete, with the text placed in
        // auto_complete_text.
        mAdapter = new SearchAdapter(this, R.layout.location_auto_complete, R.id.auto_complete_text);
        mFlightNumEdit.setAdapter(mAdapter);
        mFlightNumEdit.addTextChangedListener(this);
        mFlightNumEdit.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
        // Starts false so that the first keystroke can send a request.
        mSearching = false;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_title_left:
            setResult(RESULT_CANCELED, null);
            finish();
            break;
        case R.id.btn_title_right:
        {
            Intent i = new Intent();
            String flightNum = mFlightNumEdit.getText().toString();
            if (flightNum != null)
            {
                // Strips the "    location" tail that onGetFlightNumResult appends. For example,
                // "CA1234    Beijing" finds "  " at 6 and becomes "CA1234". A match at index 0 is
                // kept as typed, and text with no double space is returned whole.
                int index = flightNum.indexOf("  ");
                if (index > 0)
                    flightNum = flightNum.substring(0, index);
            }
            // The caller reads the number under the key "flight_num" together with RESULT_OK.
            i.putExtra("flight_num", flightNum);
            setResult(RESULT_OK, i);
            finish();
        }
            break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED, null);
        super.onBackPressed();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Sends the whole current text, not just the changed characters, as the prefix to search
        // for.
        getFlightNumFromServer(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        
    }
    
    // 从服务器获取以输入内容开头的航班号
    private void getFlightNumFromServer(String num)
    {
        if (!mSearching) {
            // Created once and reused. MyHandler is built here on the UI thread, so replies are
            // handled on that thread.
            if (mNetWorkUtil == null)
                mNetWorkUtil = new NetWorkUtil(new MyHandler());
            mSearching = true;
            mNetWorkUtil.getFlightNumber(num, 100);
        }
    }
    
    // 显示航班号结果
    private void onGetFlightNumResult(JSONObject flightNums)
    {
        // Notification is switched off while clearing and adding, so the list redraws once through
        // the notifyDataSetChanged calls below. A null result leaves an empty list.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        if (flightNums == null) {
            mAdapter.setNotifyOnChange(true);
            mAdapter.notifyDataSetChanged();
        } else {
            Iterator<String> iterator = flightNums.keys();
            try {
                while (iterator.hasNext()) {
                    String flightNum = iterator.next();
                    // Each key is a flight number and its string value a location, joined with
                    // four spaces so the confirm step can split on "  ".
                    String location = flightNums.getString(flightNum);
                    mAdapter.add(flightNum + "    " + location);     
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A bad value discards the rows added so far, so the list is either complete or
                // empty.
                mAdapter.clear();
            }
            mAdapter.setNotifyOnChange(true);   
            mAdapter.notifyDataSetChanged();
        }
    }
    
    // 获取航班号的响应
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case NetWorkUtil.CMD_GET_FLIGHT_NUM:
                    // Cleared before checking the outcome, so a failed or non-200 reply still lets
                    // the next keystroke search. In those cases the previous suggestions stay
                    // shown.
                    mSearching = false;
                    if (msg.arg1 == NetWorkUtil.NETWORK_OK) {
                        try {
                            JSONUtil json = new JSONUtil((String)msg.obj);
                            // A missing code defaults to 500, which counts as a failure and leaves
                            // the list untouched.
                            int code = json.getInt("code", 500);
                            if (code == 200) {
                                JSONObject flightNums = json.getJSONObject("result");
                                onGetFlightNumResult(flightNums);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
