// Stand-in for the Baidu search SDK's PoiResult: one page of the places of the stand-in's table that
// match the city and keyword; RESULT_NOT_FOUND when the page is empty.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	private final int mTotalPageNum;
	private final int mCurrentPageNum;
	private final List<PoiInfo> mPois;

	PoiResult(PoiCitySearchOption option) {
		List<PoiInfo> all = PlaceTable.find(option.mCity, option.mKeyword);
		int capacity = Math.max(1, option.mPageCapacity);
		int from = Math.max(0, option.mPageNum) * capacity;
		mTotalPageNum = (all.size() + capacity - 1) / capacity;
		mCurrentPageNum = option.mPageNum;
		mPois = from < all.size()
				? new ArrayList<PoiInfo>(all.subList(from, Math.min(all.size(), from + capacity)))
				: new ArrayList<PoiInfo>();
		if (mPois.isEmpty())
			error = ERRORNO.RESULT_NOT_FOUND;
	}

	public int getTotalPageNum() {
		return mTotalPageNum;
	}

	public int getCurrentPageNum() {
		return mCurrentPageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}
}
