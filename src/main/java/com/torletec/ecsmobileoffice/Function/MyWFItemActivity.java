/*
 * Lists workflow items fetched by ECSUtility.Call_WS_MyWFItem, using the Oracle account and
 * password saved in the "ECSMobileOffice" preferences. onCreate binds the views and opens the
 * settings dialog when either credential is empty. onResume and the static ShowData load with a
 * blocking dialog, and pull-to-refresh loads without one. Views, context and preferences are held
 * in static fields, so onCreate must have run before ShowData or ShowList is called. A returned
 * result tagged "WVA" or "SET" triggers another load.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class MyWFItemActivity extends AppCompatActivity {
    private static Activity mActivity;
    private static Context mContext;
    private static SharedPreferences spSetting;
    private static SwipeRefreshLayout refreshMyWFLayout;
    private static ListView listMyWFView;
    private static TextView tvMyWFNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wfitem);
        mContext = this;
        mActivity = this;

        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
        // Both reads default to empty, so a missing key and a saved empty string are treated
        // alike. The dialog opens, but onCreate still goes on to bind the views.
        if (spSetting.getString("ECSOracleAccount", "").equals("") || spSetting.getString("ECSOraclePWD", "").equals("")) {
            CommonUtility.showSettingDialog("帳密設定", "需先設定Oracle帳號密碼才能使用此功能 !", mActivity, mContext, "2");
        }
        tvMyWFNoRecord = (TextView) findViewById(R.id.tvMyWFNoRecord);
        listMyWFView = (ListView) findViewById(R.id.listMyWFView);
        refreshMyWFLayout = (SwipeRefreshLayout) findViewById(R.id.refreshMyWFLayout);
        refreshMyWFLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once, and the reload runs in mode 1, so no
                // second progress indicator appears.
                refreshMyWFLayout.setRefreshing(false);
                ShowList(1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mActivity.isFinishing()) {
            finish();
        }
        // Loading is skipped while either credential is empty, so no request is sent with blank
        // values. Otherwise every return to this screen reloads the list.
        if (!spSetting.getString("ECSOracleAccount", "").equals("") && !spSetting.getString("ECSOraclePWD", "").equals("")) {
            ShowList(0);
        }
    }

    public static void ShowData() {
        ShowList(0);
    }

    // 0 shows a blocking progress dialog, 1 is a pull-to-refresh reload
    private static void ShowList(int isRefreshable) {
        // Emptying the adapter first keeps old rows from showing while the new request runs.
        listMyWFView.setAdapter(null);
        // A dialog is always created and handed to the task, but it is shown only in mode 0.
        CustomDialog customDialog = new CustomDialog(mActivity, R.style.CustomDialog);
        if (isRefreshable == 0) {
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
        // Credentials are read again at call time, so a change saved in settings is used by the
        // next load.
        new ECSUtility.Call_WS_MyWFItem(mContext, mActivity, customDialog, listMyWFView, refreshMyWFLayout, spSetting, tvMyWFNoRecord)
                .execute(spSetting.getString("ECSOracleAccount", ""),
                        spSetting.getString("ECSOraclePWD", ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mActivity.isFinishing()) {
            return;
        }
        // A reload happens only for an OK result whose extras name "WVA" (the value
        // PLMViewActivity returns on back) or "SET". Any other result leaves the list as it is.
        if (data != null && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String fromActivity = extras.getString("FromActivity");
                if (fromActivity.equals("WVA") || fromActivity.equals("SET")) {
                    ShowList(0);
                }
            }
        }
    }
}
