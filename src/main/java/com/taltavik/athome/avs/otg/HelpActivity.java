/*
 * Shows the app's fixed online help page in a WebView under a titled bar with the opt button
 * hidden. JavaScript is enabled, zoom controls are off, and a cached copy is preferred over the
 * network. The loading placeholder view is handed to HelpWebViewClient.
 */
package com.taltavik.athome.avs.otg;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.taltavik.athome.avs.otg.common.HelpWebViewClient;

public class HelpActivity extends BaseActivity {

	private WebView webView;
	private String helpUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		final Button opt = (Button) this.findViewById(R.id.opt);
		final TextView title = (TextView) this.findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.trans);
		title.setText(R.string.help);
		opt.setVisibility(View.GONE);
		webView = (WebView) this.findViewById(R.id.webview);
		final View emptyLoading = this.findViewById(R.id.empty_loading);
		WebSettings settings = webView.getSettings();
		if (settings != null) {
			settings.setBuiltInZoomControls(false);
			settings.setJavaScriptEnabled(true);
			// A cached copy is used even when it is stale; the network is used only when nothing
			// is cached.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// The empty-loading view is passed to the client, so the client handles the placeholder
		// while the page loads.
		webView.setWebViewClient(new HelpWebViewClient(emptyLoading));
		helpUrl = "https://www.vendor.example/otg-help.html";
		webView.loadUrl(helpUrl);
		this.setBackOnClick();
	}
	
	/**
	 * Public wrapper that closes the screen.
	 */
	public void isFinished() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
