/*
 * Shows a web page in a WebView under a title bar, taking the page's title and URL from the
 * launching intent's "title" and "url" extras. The opt button is hidden, and back closes the
 * screen.
 */
package com.taltavik.athome.avs.otg;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class DisclaimerActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		final Button opt = (Button) this.findViewById(R.id.opt);
		final TextView title = (TextView) this.findViewById(R.id.title);
		title.setBackgroundResource(R.drawable.trans);
		String titulo = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		title.setText(titulo);
		opt.setVisibility(View.GONE);
		this.setBackOnClick();
		webView = (WebView)findViewById(R.id.webview);
		webView.loadUrl(url);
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
