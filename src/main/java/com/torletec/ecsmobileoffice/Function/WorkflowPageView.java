/*
 * Builds the same workflow list as WorkflowActivity as a PageView that can be embedded in another
 * screen: it inflates activity_workflow, wires the sort spinner, sort-order icon, swipe refresh
 * and approve and reject buttons, then adds the inflated tree to itself. Widgets and sort state
 * sit in this class's own static fields, apart from WorkflowActivity's, and each new instance
 * overwrites them. Loads go through ShowList, which turns iSort and iOrderBy into ORDER BY text
 * and starts Call_WS_WF; approve and reject send the comma-joined NIDs of checked rows to
 * Call_WS_ConfirmWF after a confirm dialog. refresh(), the PageView hook, reloads with the
 * progress dialog.
 */
package com.torletec.ecsmobileoffice.Function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Common.PageView;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.util.HashMap;

public class WorkflowPageView extends PageView {
    @SuppressLint("StaticFieldLeak")
    private static Context mContext = null;
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity = null;
    @SuppressLint("StaticFieldLeak")
    private static Spinner snWFSort;
    @SuppressLint("StaticFieldLeak")
    private static ListView listWFView;
    @SuppressLint("StaticFieldLeak")
    private static TextView tvWFNoRecord;
    /**
     * ORDER BY text passed to Call_WS_WF; ChangeSort rebuilds it from iSort and iOrderBy before
     * each load.
     */
    private static String sortString;
    @SuppressLint("StaticFieldLeak")
    private ImageView ivWFSort;
    private static CustomDialog pBar = null;
    @SuppressLint("StaticFieldLeak")
    private static Button btWFApprove;
    @SuppressLint("StaticFieldLeak")
    private static Button btWFReject;
    /**
     * Spinner positions 0, 1 and 2 map to BEGIN_DATE, FROM_ROLE and SUBJECT in ChangeSort.
     */
    private static final String[] SortName = {"日期", "申請人", "主旨"};
    private static SharedPreferences spSetting;
    private static int iSort = 0;                   // 排序種類
    /**
     * 1 is descending and the default, 0 ascending; the sort icon flips it.
     */
    private static int iOrderBy = 1;                // 排序方式
    @SuppressLint("StaticFieldLeak")
    private static SwipeRefreshLayout refreshWFLayout;

    /**
     * The context is cast to Activity for dialogs and tasks, so a non-Activity context throws
     * ClassCastException here.
     */
    public WorkflowPageView(final Context context) {
        super(context);

        // Inflated without a parent; the tree only becomes visible through the addView call at the
        // end of the constructor.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_workflow, null);

        mContext = context;
        mActivity = (Activity) mContext;
        pBar = new CustomDialog(mActivity, R.style.CustomDialog);

        spSetting = mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);

        // ChangeSort overwrites this before the first load.
        sortString = "BEGIN_DATE DESC";

        // WF Form Variable Definition
        tvWFNoRecord = view.findViewById(R.id.tvWFNoRecord);
        ivWFSort = view.findViewById(R.id.ivWFSort);
        btWFApprove = view.findViewById(R.id.btWFApprove);
        btWFReject = view.findViewById(R.id.btWFReject);

        // Buttons start hidden and are passed with the list to the load and confirm tasks.
        btWFApprove.setVisibility(View.INVISIBLE);
        btWFReject.setVisibility(View.INVISIBLE);

        // WF Form
        btWFApprove.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                ConfirmWF("APPROVED");
            }
        });
        btWFReject.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                ConfirmWF("REJECTED");
            }
        });
        ivWFSort.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                // Toggles 1 to 0 with the sort_asc icon or 0 to 1 with the sort icon, leaving
                // other values alone, then reloads with the dialog; getResources comes from this
                // view.
                if (iOrderBy == 1) {
                    iOrderBy = 0;
                    ivWFSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_asc));
                } else {
                    if (iOrderBy == 0) {
                        iOrderBy = 1;
                        ivWFSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort));
                    }
                }
                ShowList(0);
            }
        });

        //排序下拉
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_sort, SortName);

        snWFSort = view.findViewById(R.id.snWFSort);
        snWFSort.setAdapter(adapter);
        // The listener ignores selections while either credential preference is empty.
        snWFSort.setOnItemSelectedListener(new WorkflowPageView.SpinnerOnSelectedListener());

        // ListView Variable Definition
        listWFView = view.findViewById(R.id.listWFView);

        // Assign Down to Refresh Flag
        refreshWFLayout = view.findViewById(R.id.refreshWFLayout);
        refreshWFLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the swipe indicator at once; ShowList(1) also skips the modal dialog.
                refreshWFLayout.setRefreshing(false);
                ShowList(1);
            }
        });

        // Without both credentials the settings dialog opens instead; otherwise selecting position
        // 0, the date column, leads to the first load through the spinner listener.
        if (spSetting.getString("ECSOracleAccount","").equals("") || spSetting.getString("ECSOraclePWD","").equals("")) {
            CommonUtility.showSettingDialog("帳密設定",
                    "需先設定Oracle帳號密碼才能使用此功能 !",
                    mActivity, mContext, "2");
        } else {
            snWFSort.setSelection(0);
        }

        addView(view);
    }

    /**
     * Reselects the stored position so the spinner listener can reload without an instance.
     */
    public static void ShowData() {
        snWFSort.setSelection(iSort);
    }

    // 選單選單選單選單選單
    @SuppressLint("UseCompatLoadingForDrawables")
    class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Stores the column and reloads with the dialog, unless the account or password preference
         * is empty, in which case nothing changes.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (spSetting.getString("ECSOracleAccount","").equals("") || spSetting.getString("ECSOraclePWD","").equals("")) {
                return;
            }
            iSort = position;
            ShowList(0);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * For example iSort 2 with iOrderBy 0 gives "SUBJECT", with 1 gives "SUBJECT DESC"; values
     * outside the handled ranges keep the previous text.
     */
    private static void ChangeSort()
    {
        if (iOrderBy == 0) {
            if (iSort == 0)
                sortString = "BEGIN_DATE";
            else if (iSort == 1)
                sortString = "FROM_ROLE";
            else if (iSort == 2)
                sortString = "SUBJECT";
        } else if (iOrderBy == 1) {
            if (iSort == 0)
                sortString = "BEGIN_DATE DESC";
            else if (iSort == 1)
                sortString = "FROM_ROLE DESC";
            else if (iSort == 2)
                sortString = "SUBJECT DESC";
        }
    }

    private static void ShowList(int iRefresh)
    {
        // Clearing the adapter removes old rows and their checks before the new fetch.
        listWFView.setAdapter(null);
        ChangeSort();
        // Only iRefresh 0 shows the non-cancelable dialog; the swipe path passes 1.
        if (iRefresh == 0)
        {
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
        }

        final ECSUtility.Call_WS_WF task = new ECSUtility.Call_WS_WF(mContext, mActivity, pBar, listWFView, refreshWFLayout, "", spSetting, tvWFNoRecord, btWFApprove, btWFReject);
        String OracleAccount = spSetting.getString("ECSOracleAccount", "");
        String OraclePWD = spSetting.getString("ECSOraclePWD", "");
        task.execute(OracleAccount, OraclePWD, sortString);
    }

    // 取得打勾項目的NID
    private String GetCheckItemNID()
    {
        // Joins msgNID of each row whose msgCheck is "Y" with commas, e.g. "101,205"; with nothing
        // checked it stays "", which ConfirmWF treats as no selection.
        String CheckItemNID = "";
        for (int i = 0; i < listWFView.getCount(); i++){
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>)listWFView.getItemAtPosition(i);
            if (map.get("msgCheck").toString().equals("Y"))
            {
                if (CheckItemNID.equals(""))
                    CheckItemNID = CheckItemNID + map.get("msgNID").toString();
                else
                    CheckItemNID = CheckItemNID + "," + map.get("msgNID").toString();
            }
        }
        return CheckItemNID;
    }

    /**
     * Only "REJECTED" switches to the reject label. An empty NID string just shows a prompt;
     * otherwise the string fixed when the dialog opens is sent with the result word after the
     * positive button.
     */
    private void ConfirmWF(final String result) {
        String sRemark = "同意";

        if (result.equals("REJECTED")){
            sRemark = "拒絕";
        }
        final String CheckItemNID = GetCheckItemNID();
        if (CheckItemNID.equals("")) {
            new AlertDialog.Builder(mActivity).setTitle("簽核" + sRemark)
                    .setMessage("先選擇簽核表單")
                    .setNegativeButton("取消", null)
                    .show();
        }
        else {
            new AlertDialog.Builder(mActivity).setTitle("簽核" + sRemark)
                    .setMessage("確定將您所選擇之簽核表單送出")
                    .setPositiveButton(sRemark, new DialogInterface.OnClickListener() {
                        @SuppressLint("UseCompatLoadingForDrawables")
                        public void onClick(DialogInterface dialog, int whichButton) {
                            pBar.setCanceledOnTouchOutside(false);
                            pBar.show();

                            final ECSUtility.Call_WS_ConfirmWF task = new ECSUtility.Call_WS_ConfirmWF(mContext, mActivity, pBar, listWFView, refreshWFLayout, CheckItemNID, result, "", spSetting, tvWFNoRecord, btWFApprove, btWFReject);
                            task.execute();
                        }
                    })
                    .setNegativeButton("取消" + sRemark, null).show();
        }
    }

    /**
     * Reloads with the modal dialog, using the current sort state.
     */
    @Override
    public void refresh() {
        ShowList(0);
    }

}
