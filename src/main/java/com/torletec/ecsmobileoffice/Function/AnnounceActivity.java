/*
 * Shows the announcement list that ECSUtility.Call_WS_Announce fetches. It reloads on every
 * onStart, on a swipe, and when a returned result's "FromActivity" extra is "SET". Each load
 * creates and shows its own progress dialog, then hands it to the task with the list view, refresh
 * layout, preferences and an empty string argument.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class AnnounceActivity extends AppCompatActivity {

    private Activity mActivity;
    private Context mContext;
    private SharedPreferences spSetting;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce);

        mContext = this;
        mActivity = AnnounceActivity.this;
        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

        listView = findViewById(R.id.listAnnounceView);
        refreshLayout = findViewById(R.id.refreshAnnounceLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe indicator is stopped at once because ShowList shows its own blocking
                // dialog.
                refreshLayout.setRefreshing(false);
                ShowList();
            }
        });

    }

    /**
     * Reloads every time the screen becomes visible, including when returning from an
     * announcement's detail screen.
     */
    protected void onStart() {
        super.onStart();
        if (mActivity.isFinishing()) {
            finish();
        }
        ShowList();
    }

    private void ShowList() {

        // A new dialog is built on each call and cannot be dismissed by tapping outside; the task
        // receives it along with the views.
        CustomDialog pBar = new CustomDialog(mActivity, R.style.CustomDialog);

        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

        ECSUtility.Call_WS_Announce call_WS_Announce = new ECSUtility.Call_WS_Announce(mContext, mActivity, pBar, listView, refreshLayout, "", spSetting);
        call_WS_Announce.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (data != null) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Only a result whose "FromActivity" extra is "SET" triggers a reload.
                    if (extras.getString("FromActivity").equals("SET")) {
                        ShowList();
                    }
                }
            }
        }
    }
}
