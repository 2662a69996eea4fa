/*
 * Loads a web page whose URL arrives in the DigitimesURL intent extra. A progress bar is shown
 * until loading reaches 100 percent, then the WebView is revealed, and the screen closes itself
 * when restarted.
 */
package com.torletec.ecsmobileoffice.Function;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.Common.WebViewUtility;
import com.torletec.ecsmobileoffice.R;

public class DigitimesActivity extends AppCompatActivity {
    private SharedPreferences spSetting;
    private String DigitimesURL;
    /**
     * Static, so each new instance overwrites the view and bar held from the previous one.
     */
    private static WebView wv_digitimes;
    private static ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digitimes);

        spSetting = this.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);

        Bundle bdDigitimes = this.getIntent().getExtras();
        DigitimesURL = bdDigitimes.getString("DigitimesURL");

        wv_digitimes = (WebView) findViewById(R.id.wv_digitimes);
        progressBar = (ProgressBar) findViewById(R.id.digitimes_progress);

        //讓進度條可以自動依照進度更新
        wv_digitimes.setWebChromeClient(new WebChromeClient() {
            // Each call moves the bar to the reported percentage. Only at 100 is the bar removed
            // and the WebView made visible.
            public void onProgressChanged(WebView view, int progress)   {
                //更新進度條
                progressBar.setProgress(progress);
                //當進度100%時，隱藏進度條並顯示網頁
                if(progress >= 100){
                    progressBar.setVisibility(View.GONE);
                    wv_digitimes.setVisibility(View.VISIBLE);
                }
            }
        });
        // The chrome client is set before loading starts so that no progress callbacks are missed.
        WebViewUtility.WF_Show(progressBar, wv_digitimes, DigitimesURL);
    }
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }
}
