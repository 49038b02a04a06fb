// Stand-in for the Baidu search SDK's SuggestionResult: the names of the places of the stand-in's table
// that match the city and the typed text; RESULT_NOT_FOUND (and an empty list) when none does.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
	}

	private final List<SuggestionInfo> mSuggestions = new ArrayList<SuggestionInfo>();

	SuggestionResult(SuggestionSearchOption option) {
		for (PoiInfo p : PlaceTable.find(option.mCity, option.mKeyword)) {
			SuggestionInfo info = new SuggestionInfo();
			info.key = p.name;
			info.city = p.city;
			mSuggestions.add(info);
		}
		if (mSuggestions.isEmpty())
			error = ERRORNO.RESULT_NOT_FOUND;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
