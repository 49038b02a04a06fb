/*
 * Shows a help page in a WebView inside the fragment's view, with a progress bar that tracks
 * loading. Both the title-bar back button and the system back key report MSG_BACK_PRESSED through
 * sendResult.
 */
package com.evbevex.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonProblemFragment extends CRFragment implements
		View.OnClickListener {

	public static CommonProblemFragment newInstance() {
		return new CommonProblemFragment();
	}

	@Override
	public int getViewID() {
		return R.layout.fragment_common_problem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		String url = "http://www.carhire.example/help.html";
		// Declared final so the anonymous WebChromeClient can read it.
		final ProgressBar bar = (ProgressBar) mView.findViewById(R.id.ProgressBar);

		WebView webView = ((WebView) mView.findViewById(R.id.wv_content));
		webView.setWebChromeClient(new WebChromeClient(){  
            
	        @Override  
	        public void onProgressChanged(WebView view, int newProgress) {  
	            // Hidden at 100 percent. Below that it is shown again if a later load found it
	            // hidden, and then its progress is updated.
	            if(newProgress==100){  
	                bar.setVisibility(View.INVISIBLE);  
	            }else{  
	                if(View.INVISIBLE == bar.getVisibility()){  
	                    bar.setVisibility(View.VISIBLE);  
	                }  
	                bar.setProgress(newProgress);  
	            }  
	            super.onProgressChanged(view, newProgress);  
	        }  
	          
	    });  
		
		_initViews();
		
		// Passing true also clears cached files on disk, so the page is fetched fresh each time
		// this view is built.
		webView.clearCache(true);
		webView.loadUrl(url);
		
		return mView;
	}

	@Override
	public boolean onBackPressed() {
		sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
		return true;
	}

	private void _initViews() {
		RelativeLayout titleView = ((RelativeLayout) mView
				.findViewById(R.id.title));
		
		Button button = (Button) titleView.findViewById(R.id.btn_title_left);
		button.setOnClickListener(this);

		TextView textview = (TextView) titleView
				.findViewById(R.id.title_bar_text);
		textview.setText(getResources().getString(R.string.text_common_problem));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			sendResult(CRFragmentResultHandler.MSG_BACK_PRESSED, null);
			break;
		}
		
	}
}
