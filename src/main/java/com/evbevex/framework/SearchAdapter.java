/*
 * An ArrayAdapter of strings whose filter uses the typed text only to test that it is non-empty. A
 * non-empty prefix yields the current items with duplicates dropped in first-seen order, and a
 * null or empty prefix yields nothing.
 */
package com.evbevex.framework;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * 搜索结果列表Adapter，过滤时去除重复项
 */
public class SearchAdapter extends ArrayAdapter<String> implements Filterable {

	private SearchFilter mSearchFilter = null;
	public SearchAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (mSearchFilter == null) {
			mSearchFilter = new SearchFilter();
		}
		return mSearchFilter;
	}
	
    private class SearchFilter extends Filter {

    	@Override
		protected FilterResults performFiltering(CharSequence prefix) {
    		FilterResults results = new FilterResults();

    		if (prefix == null || prefix.length() == 0) {
    			ArrayList<String> emptyList = new ArrayList<String>();
    			results.values = emptyList;
    			results.count = emptyList.size();
				
    		} else {
    			ArrayList<String> selectedItems = new ArrayList<String>();
				// The duplicate check scans selectedItems linearly; for example [a, b, a] becomes
				// [a, b].
				for (int i = 0; i < getCount(); i ++) {
					boolean exist = false;
					String tmp = getItem(i);
					for (String str : selectedItems){
						if (str.equals(tmp)){
							exist = true;
							break;
						}

					}
					if (!exist){
						selectedItems.add(tmp);
					}
				}
				results.values = selectedItems;
				results.count = selectedItems.size();
			}
    		return results;
    	}

    	@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
    		// Clearing first makes the result replace the adapter's data, so a later filter starts
    		// from it; with zero results the list stays empty and observers are told the data is
    		// invalid.
    		clear();
    		if (results.count > 0) {
                
                for (String str: (ArrayList<String>) results.values) {
                    add(str);
                }
                notifyDataSetChanged();
    		} else {
    			notifyDataSetInvalidated();
    		}
    	}
    }
}
