/*
 * Shows the signed-in user's visitor records in a list loaded by a web-service task, after
 * checking the stored account in the background. A first load shows a progress dialog, while a
 * pull-to-refresh reloads quietly. Leaving with back returns RESULT_OK and a marker bundle to the
 * caller, and the screen closes itself whenever it is restarted after being stopped.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class VisitorViewActivity extends AppCompatActivity {

    private Context mContext;
    private Activity mActivity;
    private SharedPreferences spSetting;

    private TextView tvVisitorViewNoRecord;

    private ListView listVisitorView;

    private SwipeRefreshLayout refreshVisitorViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor_view);

        mContext = this;
        mActivity = this;

        // 取出SharedPreferences內容
        spSetting = this.getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
        String strAD = spSetting.getString("ECSADAccount", "");

        // The login check runs only when an account is stored.
        if (!strAD.equals("")) {
            // 檢查帳號/密碼是否正確
            new ECSUtility.Call_CheckLogin(mContext).execute(new String[]{spSetting.getString("ECSADAccount", "")});
        }

        tvVisitorViewNoRecord = (TextView) findViewById(R.id.tvVisitorViewNoRecord);

        listVisitorView = (ListView) findViewById(R.id.listVisitorView);

        refreshVisitorViewLayout = (SwipeRefreshLayout) findViewById(R.id.refreshVisitorViewLayout);
        refreshVisitorViewLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        //關閉刷新
                        refreshVisitorViewLayout.setRefreshing(false);

                        ShowList(1);
                    }
                });

        ShowList(0);
    }

    private void ShowList(int flag)
    {
        // Clears the old rows so stale entries are not shown while loading.
        listVisitorView.setAdapter(null);

        CustomDialog pb = new CustomDialog(mActivity, R.style.CustomDialog);

        // 非下拉刷新時顯示進度視窗
        if(flag == 0) {
            pb.setCanceledOnTouchOutside(false);
            pb.show();
        }

        new ECSUtility.Call_WS_Visitor_List(mContext, mActivity, listVisitorView, pb, tvVisitorViewNoRecord, refreshVisitorViewLayout)
                .execute(new String[]{spSetting.getString("ECSADAccount", ""), spSetting.getString("ECSADPWD", "")});
    }

    @Override
    public void onBackPressed() {

        Bundle bunde = new Bundle();

        // Marks the result as coming from this screen; the caller receives it with RESULT_OK.
        bunde.putString("FromActivity", "VVA");

        Intent intent = new Intent();
        intent.putExtras(bunde);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    public void BackVisitor(View v) {

        onBackPressed();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Any return after this screen was stopped closes it without a new result, so the caller
        // receives RESULT_CANCELED.
        finish();
    }
}
