/*
 * Hides a given loading view once the WebView finishes loading a page.
 */
package com.taltavik.athome.avs.otg.common;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpWebViewClient extends WebViewClient {

    private View mLoadView; // 加载中显示的视图

    public HelpWebViewClient (View loadView) {
        this.mLoadView = loadView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // GONE also frees the view's layout space; a null view here throws.
        mLoadView.setVisibility(View.GONE);
    }

}
