// Stand-in for the Baidu search SDK's OnGetSuggestionResultListener: the SuggestionSearch's callback.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
