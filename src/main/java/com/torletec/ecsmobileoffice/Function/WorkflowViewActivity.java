/*
 * Opens one workflow notification's detail page in a WebView, logging in with the Oracle account
 * and password from the launching Intent and forwarding to the notification details function for
 * NtfId. A progress bar takes the WebView's place until loading reaches 100. When the page
 * navigates to a URL containing WF_WORKLIST, WebViewClientImpl closes the screen or, if the
 * ECSNextRecord preference is "Y" and the screen wasn't opened from "MWI", starts Call_WS_WF_Next
 * with the stored credentials and OrderBy. Leaving by back returns RESULT_OK with FromActivity
 * "WVA", which makes WorkflowActivity reload. Views and extras are static so the static client
 * class can reach them.
 */
package com.torletec.ecsmobileoffice.Function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WorkflowViewActivity extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    private static Context mContext = null;
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity = null;
    private String NtfId;
    private String OracleAccount;
    private String OraclePWD;
    /**
     * Sort text from the extras, passed unchanged to Call_WS_WF_Next.
     */
    private static String OrderBy;
    /**
     * "MWI" changes the title and makes a return to the worklist close the screen instead of
     * loading the next item.
     */
    private static String fromActivity;
    @SuppressLint("StaticFieldLeak")
    private static WebView wf_webView;
    @SuppressLint("StaticFieldLeak")
    private static ProgressBar progressBar;
    private static SharedPreferences spSetting;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_view);

        mContext = this;
        mActivity = this;
        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

        // Extras are required: the bundle and its FromActivity entry are dereferenced without
        // checks.
        Bundle bundle = getIntent().getExtras() ;
        NtfId = bundle.getString("NtfId");
        OracleAccount = bundle.getString("OracleAccount");
        OraclePWD = bundle.getString("OraclePWD");
        OrderBy = bundle.getString("OrderBy");
        fromActivity = bundle.getString("FromActivity");
        if (fromActivity.equals("MWI"))
            setTitle(R.string.title_myitem);
        else
            setTitle(R.string.title_activity_wf);
        // View Variable Definition
        wf_webView = findViewById(R.id.wf_webView);
        progressBar = findViewById(R.id.webview_progress);

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar and reveals the WebView once progress reaches 100.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    wf_webView.setVisibility(View.VISIBLE);
                }
            }
        };
        wf_webView.setWebChromeClient(wvcc);

        // Account and password are URI-encoded, while the target path in requestUrl is already
        // percent-encoded and NtfId is appended raw inside it.
        WF_Show(progressBar, wf_webView, "http://erp.example:8000/OA_HTML/fndvald.jsp?username=" +
                Uri.encode(OracleAccount) + "&password=" + Uri.encode(OraclePWD) + "&requestUrl=%2fOA_HTML%2fOA.jsp%3fOAFunc%3dFND_WFNTF_DETAILS%26NtfId%3d" + NtfId);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing here skips onBackPressed, so the "WVA" result set there is not added on this
        // path.
        this.finish();
    }

    public static void FinishActivity(){
        // Closing through onBackPressed makes sure the "WVA" result is set.
        mActivity.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("FromActivity", "WVA");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The caller's onActivityResult reloads its list when it sees this RESULT_OK with
        // FromActivity "WVA".
        mActivity.setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void WF_Show(ProgressBar progessbar, WebView webView, String url) {

        // With a null bar the visibility of both views is left unchanged.
        if (progessbar != null) {
            progessbar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        WebSettings settings = webView.getSettings();

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(false);
        settings.setSavePassword(false);
        webView.setWebViewClient(new WebViewClientImpl());

        // No cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Set Header
        final Map<String, String> extraHeaders = new HashMap<String, String>(2);
        extraHeaders.put("Pragma", "no-cache");
        extraHeaders.put("Cache-Control", "no-cache");
        // Locale.toString gives text such as "zh_TW", sent as the language header.
        extraHeaders.put("Accept-Language", Locale.getDefault().toString());

        webView.clearCache(true);
        webView.loadUrl(url, extraHeaders);
        webView.requestFocusFromTouch();

    }

    /**
     * Static, so it reaches the screen only through the static fields set in onCreate.
     */
    public final static class WebViewClientImpl extends WebViewClient {
        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning to the worklist: load the next notification or close this screen
            if (0 == url.compareTo("about:blank")) {
                // about:blank is loaded by the WebView itself.
                return false;
            } else if (url.indexOf("WF_WORKLIST") >= 0) {
                // Leaving the detail page for the worklist closes the screen unless ECSNextRecord
                // is "Y".
                if (spSetting.getString("ECSNextRecord", "").equals("Y")) {
                    // While the activity is finishing, FinishActivity is called instead of
                    // starting a new load.
                    if (!mActivity.isFinishing()) {
                        progressBar.setVisibility(View.VISIBLE);
                        wf_webView.setVisibility(View.GONE);

                        if (fromActivity.equals("MWI")) {
                            FinishActivity();
                        } else {
                            // Reuses the stored preference credentials rather than the extras,
                            // with OrderBy as the sort text.
                            final ECSUtility.Call_WS_WF_Next task = new ECSUtility.Call_WS_WF_Next(mContext, mActivity, progressBar, "", spSetting, wf_webView);
                            task.execute(spSetting.getString("ECSOracleAccount", ""), spSetting.getString("ECSOraclePWD", ""), OrderBy);
                        }
                    } else
                        FinishActivity();
                } else {
                    FinishActivity();
                }
            }
            // Returning false lets the WebView load the URL itself on every branch.
            return false;
        }

        public void WebViewClientImpl() {}
    }
}
