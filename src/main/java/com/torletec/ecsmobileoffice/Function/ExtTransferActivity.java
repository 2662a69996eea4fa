/*
 * Shows the call-forward settings web page for the user's saved AD account in a WebView. A
 * progress bar gives way to the page once loading reaches 100 percent, and the screen closes when
 * restarted.
 */
package com.torletec.ecsmobileoffice.Function;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.Common.WebViewUtility;
import com.torletec.ecsmobileoffice.R;

public class ExtTransferActivity extends AppCompatActivity {
    private SharedPreferences spSetting;
    /**
     * Static fields, replaced by each onCreate.
     */
    private static WebView wv_extTransfer;
    private static ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_transfer);

        spSetting = this.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);

        wv_extTransfer = (WebView) findViewById(R.id.wv_extTransfer);
        progressBar = (ProgressBar) findViewById(R.id.extTransfer_progress);

        //讓進度條可以自動依照進度更新
        wv_extTransfer.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress)   {
                //更新進度條
                progressBar.setProgress(progress);
                //當進度100%時，隱藏進度條並顯示網頁
                if(progress >= 100){
                    progressBar.setVisibility(View.GONE);
                    wv_extTransfer.setVisibility(View.VISIBLE);
                }
            }
        });
        // The ECSADAccount value is percent-encoded with Uri.encode so spaces or backslashes
        // survive in the query string. With no saved account, the parameter is sent empty.
        WebViewUtility.WF_Show(progressBar, wv_extTransfer, "https://apps.intranet.example/Android/CallForward_Settings.aspx?ADAccount=" + Uri.encode(spSetting.getString("ECSADAccount", "")));
    }
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }
}
