/*
 * Loads a page into a WebView with zoom and JavaScript on, saved form data and passwords off, and
 * every cache disabled. When a progress bar is given, the bar is shown and the WebView hidden
 * before loading.
 */
package com.torletec.ecsmobileoffice.Common;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewUtility {



    public static void WF_Show(ProgressBar progressBar, WebView webView, String URL) {


        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        WebSettings set = webView.getSettings();
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setJavaScriptEnabled(true);
        set.setSaveFormData(false);
        set.setAppCacheEnabled(false);
        set.setSavePassword(false);
        webView.setWebViewClient(new WebViewClientImpl());
        // The no-cache mode, the cleared cache and the no-cache headers together make each load
        // fetch the page again.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        Map<String, String> headers = new HashMap<>(2);
        headers.put("Pragma", "no-cache");
        headers.put("Cache-Control", "no-cache");
        // Locale.toString gives the language_COUNTRY form, such as "en_US".
        headers.put("Accept-Language", Locale.getDefault().toString());
        webView.clearCache(true);
        webView.loadUrl(URL, headers);
        webView.requestFocusFromTouch();

    }

    public final static class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;
            int invoker = url.compareTo("about:blank");
            return override;
        }
    }

}
