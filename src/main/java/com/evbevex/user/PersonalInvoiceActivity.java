/*
 * Shows an invoice list under a custom title bar. The left and right title buttons both just close
 * the screen, and item clicks do nothing. The rows are built in code as two identical string maps
 * and bound through CarRentalAdapter, whose key array pairs each map key with the view id at the
 * same index.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevex.framework.CarRentalAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalInvoiceActivity extends Activity implements OnClickListener, OnItemClickListener {
	
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; setFeatureInt then inflates title_bar into the custom
		// title area, which is why the title views can be found below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_personal_invoice);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		// Set title bar
		Button button = (Button) findViewById(R.id.btn_title_left);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.title_btn_back);	
		
		button = (Button) findViewById(R.id.btn_title_right);
		button.setOnClickListener(this);
		button.setBackgroundColor(getTitleColor());
		button.setText(R.string.personal_make_invoice);
		
		final TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.personal_invoice_info);
				
		// List view
		initListView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		case R.id.btn_title_right:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	
	}
	
	/**
	 * Each row carries the four keys the adapter reads, matched by position to the four view ids
	 * in the adapter arguments.
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.personal_invoice_list_view);
		
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("company_name", "示例集团");
        map.put("invoice_amount", getString(R.string.money_temp));
        map.put("invoice_status", getString(R.string.money_temp));
        map.put("submit_time", getString(R.string.money_temp));
        listItem.add(map);
        
        map = new HashMap<String, Object>();
        map.put("company_name", "示例集团");
        map.put("invoice_amount", getString(R.string.money_temp));
        map.put("invoice_status", getString(R.string.money_temp));
        map.put("submit_time", getString(R.string.money_temp));
        listItem.add(map);
        
        CarRentalAdapter listItemAdapter = new CarRentalAdapter(this,listItem,//数据源     
            new int[] {4, 4},
            new String[] {"company_name","invoice_amount", "invoice_status", "submit_time"},//与下面数组元素要一一对应    
            new int[] {R.id.personal_invoice_company_name, R.id.personal_invoice_amount, R.id.personal_invoice_status,
            		R.id.personal_invoice_submit_time}
        );
        
        mListView.setAdapter(listItemAdapter);
		mListView.setOnItemClickListener(this);
	}
}
