/*
 * Shows the web page named by the PLMLink extra in a WebView, keeping the page hidden behind a
 * progress bar until loading reaches 100. onCreate reads the link, installs a chrome client that
 * drives the bar, and then calls the static WF_Show to set up the WebView and load the page
 * without cache. Leaving through back, or through the static FinishActivity, returns RESULT_OK
 * with FromActivity "WVA", which the workflow list screen uses as a cue to reload. On restart the
 * activity finishes itself instead of showing the old page.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PLMViewActivity extends AppCompatActivity {
    private static Activity mActivity;
    private static Context mContext;
    private static String fromActivity;
    private static String OrderBy;
    private String PLMLink;
    private static WebView wf_webView;
    private static ProgressBar progressBar;
    private static SharedPreferences spSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plmview);
        mContext = this;
        mActivity = this;

        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, because PLMLink is read from them without a null
        // check.
        PLMLink = extras.getString("PLMLink");

        wf_webView = (WebView) findViewById(R.id.plmwf_webView);
        progressBar = (ProgressBar) findViewById(R.id.plmwebview_progress);
        wf_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    wf_webView.setVisibility(View.VISIBLE);
                }
            }
        });

        WF_Show(progressBar, wf_webView, PLMLink);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing on restart means a trip to the background closes the page, so the next visit
        // loads it fresh.
        finish();
    }

    public static void FinishActivity() {
        // Goes through onBackPressed so the result bundle gets set. It needs onCreate to have
        // stored mActivity first.
        mActivity.onBackPressed();
    }

    public void onBackPressed() {
        Bundle bundleForSetResult = new Bundle();
        bundleForSetResult.putString("FromActivity", "WVA");
        Intent mIntent = new Intent();
        mIntent.putExtras(bundleForSetResult);
        // setResult must run before super.onBackPressed, which finishes the activity and delivers
        // the result.
        mActivity.setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }

    public static void WF_Show(final ProgressBar progressBar, final WebView wf_webView, String WFViewLink) {
        // When a bar is passed, the page stays hidden until the chrome client reports full
        // progress. With null, visibility is left unchanged.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            wf_webView.setVisibility(View.GONE);
        }
        WebSettings webSettings = wf_webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);//Javascriptの使用
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSavePassword(false);
        // Uses the client class from WorkflowViewActivity, not the nested class declared below.
        wf_webView.setWebViewClient(new WorkflowViewActivity.WebViewClientImpl());

        // No-cache mode, the two no-cache headers and clearCache together make each load fetch the
        // page from the server. Accept-Language sends the device locale string, for example zh_TW.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        Map<String, String> extraHeaders = new HashMap<String, String>(2);
        extraHeaders.put("Pragma", "no-cache");
        extraHeaders.put("Cache-Control", "no-cache");
        extraHeaders.put("Accept-Language", (Locale.getDefault().toString()));
        wf_webView.clearCache(true);
        wf_webView.loadUrl(WFViewLink, extraHeaders);

        wf_webView.requestFocusFromTouch();
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load every link itself,
     * about:blank included.
     */
    public static final class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.compareTo("about:blank") != 0) {
                return false;
            } else {
                return false;
            }
        }

        public void WebViewClientImpl() {}
    }
}
