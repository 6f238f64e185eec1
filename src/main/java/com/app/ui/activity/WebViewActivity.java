/*
 * Loads one page from the intent into a WebView with JavaScript turned on; the bar text also comes
 * from the intent.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.R;
import com.app.ui.YYBaseActivity;

/** Shows the page of extra "url" under the optional extra "title". */
public class WebViewActivity extends YYBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		((TextView) findViewById(R.id.web_view_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
