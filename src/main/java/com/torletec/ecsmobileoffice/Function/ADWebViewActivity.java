/*
 * Shows one intranet page in a WebView and keeps the view hidden behind a progress bar until
 * loading reaches 100 percent. onCreate stores the views and preferences in static fields,
 * installs a chrome client that swaps the bar for the page at completion, and then calls WF_Show,
 * which sets no-cache options and headers, attaches WebViewClientImpl and loads the URL.
 * WebViewClientImpl answers HTTP auth challenges from one fixed host with the stored AD account
 * and password. It settles SSL errors by requesting the same URL through OkHttp with the platform
 * trust store. The client reads the static spSetting, so onCreate must have run before any
 * challenge arrives.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.R;

import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ADWebViewActivity extends AppCompatActivity {

    /**
     * These static fields are shared by WF_Show and the nested client, and each new onCreate
     * overwrites them with the newest instance's objects.
     */
    private static WebView webView;
    private static ProgressBar progressBar;
    private static SharedPreferences spSetting;
    private static Activity mActivity;
    private static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adweb_view);

        mActivity = ADWebViewActivity.this;
        mContext = ADWebViewActivity.this;

        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.wv_progress);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);

        // The bar follows the load percentage, and the page stays hidden until it reaches 100: at
        // 40 only the bar shows, and at 100 the bar is removed and the WebView appears.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        WF_Show(progressBar, webView, "https://eip.intranet.example/_layouts/GoodNews/GoodNews.html");
    }

    /**
     * Static so it can be called with any bar and WebView. When pb is null the visibility of both
     * views is left as it is, but mwebView must not be null.
     */
    public static void WF_Show(final ProgressBar pb, WebView mwebView, String uri) {

        if (pb!= null){
            pb.setVisibility(View.VISIBLE);
            mwebView.setVisibility(View.GONE);
        }

        WebSettings webSettings = mwebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSavePassword(false);

        mwebView.setWebViewClient(new ADWebViewActivity.WebViewClientImpl());
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The initial capacity is 2 but three headers go in; HashMap grows as needed. The headers,
        // LOAD_NO_CACHE and clearCache(true) together make every call fetch the page again instead
        // of showing a cached copy.
        Map<String, String> extraHeaders = new HashMap<>(2);
        extraHeaders.put("Pragma", "no-cache");
        extraHeaders.put("Cache-Control", "no-cache");
        extraHeaders.put("Accept-Language", Locale.getDefault().toString());
        mwebView.clearCache(true);
        mwebView.loadUrl(uri, extraHeaders);
        mwebView.requestFocusFromTouch();
    }


    public static final class WebViewClientImpl extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
            // Only challenges from the one host compared here get credentials; every other host
            // falls back to WebViewClient's default handling. The user name is the domain prefix,
            // a backslash and the stored account, so an account "jdoe" is sent as corp\jdoe. An
            // unset account gives just the prefix and an empty password.
            if (host.equals("eip.intranet.example")) {
                String ADID = "corp\\" + spSetting.getString("ECSADAccount", "");
                String ADPWD = spSetting.getString("ECSADPWD", "");
                handler.proceed(ADID, ADPWD);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
            String url = error.getUrl();
            eipProcess(handler, url);
        }

        /**
         * Builds an OkHttp client and requests the failing URL. If setCertificates throws, a
         * default builder is used instead. The call is enqueued, so the decision arrives on an
         * OkHttp worker thread. The handler gets exactly one answer: cancel on an IOException, or
         * proceed on any HTTP response, because the status code is never checked (a 404 or 500
         * still proceeds).
         */
        private void eipProcess(final SslErrorHandler handler, final String url) {

            OkHttpClient.Builder httpClientBuilder = null;

            try {
                httpClientBuilder = setCertificates(new OkHttpClient.Builder());
            } catch (Exception e) {
                httpClientBuilder = new OkHttpClient.Builder();
            }

            Request request = new Request.Builder().url(url).build();

            httpClientBuilder.build().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response body is never read; closing it releases the connection before
                    // the WebView is told to continue.
                    response.close();
                    handler.proceed();
                }
            });

        }

        /**
         * Initialising the factory with a null KeyStore selects the platform's default trust
         * store. The first X509TrustManager found backs a TLS context whose socket factory is
         * installed on the builder. If no such manager exists, or any step throws, the builder
         * comes back unchanged and OkHttp keeps its own defaults. The same builder instance passed
         * in is always returned.
         */
        private OkHttpClient.Builder setCertificates(OkHttpClient.Builder clientBuilder) {

            try {

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager trustManager = null;
                for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                if (trustManager == null) {
                    return clientBuilder;
                }

                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);

            } catch (Exception e) {e.printStackTrace();}
            return clientBuilder;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.compareTo("about:blank") != 0) {
            } else {
            }
            return false;
        }
    }
}
