// Stand-in for the Baidu search SDK's SuggestionSearch: place-name suggestions from the stand-in's
// places table. The result is posted to the main thread after the call returns; destroy() drops what is pending.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

public class SuggestionSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener mListener;
	private boolean mDestroyed;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		mListener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (mDestroyed)
			return false;
		final SuggestionResult result = new SuggestionResult(option);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetSuggestionResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
