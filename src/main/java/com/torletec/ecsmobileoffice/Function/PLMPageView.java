/*
 * Page view that lists PLM workflow entries through ECSUtility.Call_WS_PLMWF, with the same
 * credential prompt and two load modes as the workflow item screen. The constructor inflates the
 * layout, stores the context, activity and views in static fields, and wires up an icon that opens
 * a store page and the pull-to-refresh handler. Nothing loads until the owner calls refresh().
 * Because the fields are static, every ShowList call updates the views of the most recently built
 * instance.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Common.PageView;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class PLMPageView extends PageView {
    private static Activity mActivity;
    private static Context mContext;
    private static SharedPreferences spSetting;
    private static SwipeRefreshLayout refreshPLMLayout;
    private static ListView listPLMView;
    private static TextView tvPLMNoRecord;
    private static ImageView playIcon;

    public PLMPageView(final Context context) {
        super(context);
        // The layout is inflated with no parent and attached through addView at the end, so its
        // root layout parameters are not resolved against a parent here.
        final View view = LayoutInflater.from(context).inflate(R.layout.activity_plm, null);
        mContext = context;
        // The cast requires that the given context is an Activity; any other context fails here.
        mActivity = (Activity) mContext;

        spSetting = mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
        // A missing key and an empty saved value both count as unset. The prompt opens, but
        // construction continues.
        if (spSetting.getString("ECSOracleAccount", "").equals("") || spSetting.getString("ECSOraclePWD", "").equals("")) {
            CommonUtility.showSettingDialog("帳密設定", "需先設定Oracle帳號密碼才能使用此功能 !", mActivity, mContext, "2");
        }
        tvPLMNoRecord = (TextView) view.findViewById(R.id.tvPLMNoRecord);
        // The icon is also passed to the fetch task, next to the list views.
        playIcon = (ImageView) view.findViewById(R.id.playIcon);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an ACTION_VIEW intent for the store address; any app that handles it may
                // open it, and no result comes back.
                Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.paloaltonetworks.globalprotect"));
                mActivity.startActivity(playIntent);
            }
        });

        listPLMView = (ListView) view.findViewById(R.id.listPLMView);
        refreshPLMLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshPLMLayout);
        refreshPLMLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared first, and the reload uses mode 1, so no blocking
                // dialog is shown.
                refreshPLMLayout.setRefreshing(false);
                ShowList(1);
            }
        });

        addView(view);
    }

    // 0 shows a blocking progress dialog, 1 is a pull-to-refresh reload
    private static void ShowList(int isRefreshable) {
        listPLMView.setAdapter(null);
        // The task always receives a dialog, but it is shown only in mode 0.
        CustomDialog customDialog = new CustomDialog(mActivity, R.style.CustomDialog);
        if (isRefreshable == 0) {
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
        }
        // Credentials are read at call time, so changes saved in settings apply to the next load.
        new ECSUtility.Call_WS_PLMWF(mContext, mActivity, customDialog, listPLMView, refreshPLMLayout, spSetting, tvPLMNoRecord, playIcon)
                .execute(spSetting.getString("ECSOracleAccount", ""),
                        spSetting.getString("ECSOraclePWD", ""));
    }

    @Override
    public void refresh() {
        // Always uses the blocking mode and does not check for empty credentials before the call.
        ShowList(0);
    }
}
