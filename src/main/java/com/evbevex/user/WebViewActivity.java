package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the page named by the "url" extra (the user agreement). It never sets a result, so the
 * caller always sees RESULT_CANCELED.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		TextView btnleft = (TextView) findViewById(R.id.btn_title_left);
		btnleft.setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_text)).setText(R.string.text_deal);

		String url = getIntent().getStringExtra("url");
		final ProgressBar bar = (ProgressBar) findViewById(R.id.ProgressBar);

		WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// As in CommonProblemFragment: hidden at 100 percent, shown again on a new load.
				if (newProgress == 100) {
					bar.setVisibility(View.INVISIBLE);
				} else {
					// Only a bar hidden by an earlier finished load is shown again, when a new
					// load starts.
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

		// true also removes the disk cache, so the page is fetched again on each opening.
		webView.clearCache(true);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
