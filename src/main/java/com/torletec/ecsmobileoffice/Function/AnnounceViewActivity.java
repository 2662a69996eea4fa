/*
 * Shows one announcement. The title, date and department come from intent extras, and the body is
 * fetched by Call_WS_AnnounceBody using the header ID extra. When an AD account is stored,
 * Call_CheckLogin is started with it before the body request. onRestart finishes the activity, so
 * coming back to it after it was stopped closes it instead of showing it again.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class AnnounceViewActivity extends AppCompatActivity {

    private TextView tvAnnounceDate, tvAnnounceTitle, tvAnnounceBody, tvAnnounceDept;
    private Activity mActivity;
    private Context mContext;
    private SharedPreferences spSetting;
    private LinearLayout announceContent, announcementTitle;
    private String AnnounceDate, AnnounceTitle, AnnounceID, AnnounceDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_announce);

        mContext = this;
        mActivity = AnnounceViewActivity.this;
        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

        // The login check runs only when an AD account is stored; an empty account skips it.
        if (!spSetting.getString("ECSADAccount","").equals("")) {
            new ECSUtility.Call_CheckLogin(AnnounceViewActivity.this).execute(spSetting.getString("ECSADAccount",""));
        }

        // The launching intent must supply the extras AnnounceDate, AnnounceTitle,
        // AnnounceHeaderID and AnnounceDept; the first, second and fourth are shown as they are.
        Bundle bundle = this.getIntent().getExtras();
        AnnounceDate = bundle.getString("AnnounceDate");
        AnnounceTitle = bundle.getString("AnnounceTitle");
        AnnounceID = bundle.getString("AnnounceHeaderID");
        AnnounceDept = bundle.getString("AnnounceDept");

        announceContent = findViewById(R.id.announceContent);
        announceContent.setVisibility(View.VISIBLE);
        announcementTitle = findViewById(R.id.announcementTitle);
        announcementTitle.setVisibility(View.VISIBLE);

        tvAnnounceDate = findViewById(R.id.tvAnnounceDate);
        tvAnnounceTitle = findViewById(R.id.tvAnnounceTitle);
        tvAnnounceBody = findViewById(R.id.tvAnnounceBody);
        tvAnnounceDept = findViewById(R.id.tvAnnounceDept);
        tvAnnounceBody.setVisibility(View.VISIBLE);
        tvAnnounceTitle.setText(AnnounceTitle);
        tvAnnounceDate.setText(AnnounceDate);
        tvAnnounceDept.setText(AnnounceDept);

        // The dialog is shown before the body request and passed to it together with the body
        // view.
        CustomDialog pBar = new CustomDialog(mActivity, R.style.CustomDialog);
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

        ECSUtility.Call_WS_AnnounceBody call_WS_AnnounceBody = new ECSUtility.Call_WS_AnnounceBody(mContext, mActivity, pBar, tvAnnounceBody);
        call_WS_AnnounceBody.execute(AnnounceID);

    }

    /**
     * Finishes whenever the activity is restarted after being stopped, so the user goes back to
     * the previous screen instead of a stale announcement.
     */
    @Override
    public void onRestart(){
        super.onRestart();
        finish();
    }

}
