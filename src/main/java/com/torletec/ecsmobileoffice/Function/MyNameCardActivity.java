/*
 * Shows the user's name card in a WebView. onCreate ties a progress bar to page load progress and
 * requests personal data with the stored account and password. The static WF_Show then passes a
 * URL to WebViewUtility.WF_Show. The WebView and progress bar are static so WF_Show needs no
 * instance, which means it works only after onCreate has set them.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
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
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class MyNameCardActivity extends AppCompatActivity {
    private Activity mActivity;
    private Context mContext;
    private SharedPreferences spSetting;
    private static WebView wv_nameCard;
    private static ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_name_card);

        mContext = this;
        mActivity = this;
        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

        wv_nameCard = (WebView) findViewById(R.id.wv_nameCard);
        progressBar = (ProgressBar) findViewById(R.id.nameCard_progress);

        //讓進度條可以自動依照進度更新
        wv_nameCard.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                //當進度100%時，隱藏進度條並顯示網頁
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    wv_nameCard.setVisibility(View.VISIBLE);
                }
            }
        });

        //取得個人名片資料, 完成後由 WF_Show 顯示 QR Code
        new ECSUtility.Call_WS_PersonalData(mContext, mActivity)
                .execute(spSetting.getString("ECSADAccount", ""), spSetting.getString("ECSADPWD", ""));
    }

    public static void WF_Show(String url) {
        WebViewUtility.WF_Show(progressBar, wv_nameCard, url);
    }
}
