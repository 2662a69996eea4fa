/*
 * Shows one employee's attendance records for a chosen month, with the month kept as "yyyy-MM"
 * text in tvMonth and split into year and month on each query. The employee spinner is filled by
 * ECSUtility.Call_WS_EmpList using the stored Oracle account. Picking an employee saves that
 * employee's ID in the "ECSMobileOffice" preferences, and Call_WS_Attendance then reads it with
 * the AD account to load the list. Month buttons, swipe-refresh and a "SET" result re-run these
 * queries. Views are held in static fields so the static ShowData can reach them.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AttendanceActivity extends AppCompatActivity {
    /**
     * Static, so the static ShowData and ShowEmp can reach them without an instance; each onCreate
     * repoints them at the newest activity.
     */
    private static Activity mActivity;
    private static Context mContext;
    private static SwipeRefreshLayout refreshAttendLayout;
    private static Spinner snEmp;
    private static TextView tvMonth,tvAttendNoRecord;
    private static ListView listAttendView;
    private ImageButton btPreMonth,btNextMonth;
    /**
     * Net months moved by the prev/next buttons since this activity was created; Month compares it
     * with AppInfo.Attendance_Limit_Months.
     */
    private int AttendanceMonth=0;
    private static SharedPreferences spSetting;
    private static CustomDialog pBar;

    /**
     * 設定主畫面
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        mContext = this;
        mActivity = this;

        spSetting = getSharedPreferences("ECSMobileOffice", Activity.MODE_PRIVATE);
        pBar = new CustomDialog(mActivity, R.style.CustomDialog);

        // With no stored Oracle account or password, the settings dialog opens instead, and
        // onStart then skips the employee query.
        if(spSetting.getString("ECSOracleAccount", "").equals("") || spSetting.getString("ECSOraclePWD", "").equals("")) {
            CommonUtility.showSettingDialog("帳密設定", "需先設定Oracle帳號密碼才能使用此功能 !", mActivity, mContext, "2");
        }

        snEmp = (Spinner) findViewById(R.id.snEmp);
        snEmp.setOnItemSelectedListener(new SpinnerOnSelectedListener());
        btPreMonth = (ImageButton)findViewById(R.id.btPreMonth);
        btNextMonth = (ImageButton)findViewById(R.id.btNextMonth);
        btNextMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Month(1);
            }
        });
        btPreMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Month(-1);
            }
        });

        tvMonth = (TextView)findViewById(R.id.tvMonth);
        // Starts at the current month; Month parses this text by fixed positions and the queries
        // split it on "-", so it must stay in "yyyy-MM" form.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM");
        tvMonth.setText(formatter.format(new Date(System.currentTimeMillis())));

        tvAttendNoRecord = (TextView)findViewById(R.id.tvAttendNoRecord);
        listAttendView = (ListView) findViewById(R.id.listAttendView);
        refreshAttendLayout = (SwipeRefreshLayout) findViewById(R.id.refreshAttendLayout);
        refreshAttendLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is cleared at once and FromType 1 is passed, so a pull-to-refresh
                // reloads without the blocking progress dialog.
                refreshAttendLayout.setRefreshing(false);
                ShowList(1, tvMonth.getText().toString().split("-")[0], tvMonth.getText().toString().split("-")[1]);
            }
        });
    }

    /**
     * Activity開始時執行程序
     */
    public void onStart() {
        super.onStart();

        if (mActivity.isFinishing()) {
            finish();
        }

        // Reloads the employee list on every start, which also re-runs the attendance query
        // through the spinner's selection.
        if(!spSetting.getString("ECSOracleAccount", "").equals("") && !spSetting.getString("ECSOraclePWD", "").equals(""))
            ShowEmp(tvMonth.getText().toString().split("-")[0], tvMonth.getText().toString().split("-")[1]);
    }

    public static void ShowData(){
        ShowEmp(tvMonth.getText().toString().split("-")[0], tvMonth.getText().toString().split("-")[1]);
    }

    /**
     * Spinner OnClick：取得員工工號
     */
    private void GetPID(final int position) {
        // Each spinner item is a map, and its "msgPID" value is written to "ECSSearchPID", which
        // ShowList reads back as the employee to query.
        HashMap<String,String> map = (HashMap<String,String>) snEmp.getItemAtPosition(position);
        SharedPreferences.Editor editor = spSetting.edit();
        editor.putString("ECSSearchPID", map.get("msgPID").toString());
        editor.commit();

        ShowList(0, tvMonth.getText().toString().split("-")[0], tvMonth.getText().toString().split("-")[1]);
    }

    private void Month(int add){
        // The counter changes before the limit check, so it moves even when the shown month does
        // not.
        AttendanceMonth += add;

        btPreMonth.setEnabled(true);
        // The previous button is disabled only when the counter is exactly at the limit; every
        // other call re-enables it.
        if(AttendanceMonth==AppInfo.Attendance_Limit_Months){
            btPreMonth.setEnabled(false);
        }

        // Below the limit, the method returns without changing tvMonth or reloading.
        if(AttendanceMonth<AppInfo.Attendance_Limit_Months){
            return;
        }

        Calendar cal = Calendar.getInstance();
        int MonYear = Integer.valueOf(tvMonth.getText().toString().substring(0,4));
        int MonMonth = Integer.valueOf(tvMonth.getText().toString().substring(5,7));
        cal.set(Calendar.YEAR, MonYear);
        // The Calendar is lenient, so month 12 plus 1 gives index 12, which rolls to January of
        // the next year, and month 1 minus 1 gives -1, December of the year before.
        cal.set(Calendar.MONTH, MonMonth-1+add);
        cal.set(Calendar.DATE, 1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        tvMonth.setText(formatter.format(cal.getTime()));
        ShowList(0, tvMonth.getText().toString().split("-")[0], tvMonth.getText().toString().split("-")[1]);
    }

    private static void ShowEmp(String cYear, String cMonth) {
        listAttendView.setAdapter(null);
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

        // The "ATD" argument and the attendance views are passed to the shared employee-list task,
        // which fills snEmp.
        ECSUtility.Call_WS_EmpList CallEmpWS = new ECSUtility.Call_WS_EmpList(mContext, mActivity, pBar, snEmp, listAttendView, refreshAttendLayout, spSetting, tvAttendNoRecord, cYear, cMonth, "ATD", "");
        CallEmpWS.execute(spSetting.getString("ECSOracleAccount", ""), spSetting.getString("ECSOraclePWD", ""));
    }

    private void ShowList(int FromType, String cYear,String cMonth) {
        listAttendView.setAdapter(null);
        // Only FromType 0 shows the progress dialog; swipe-refresh passes 1.
        if (FromType == 0) {
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
        }

        ECSUtility.Call_WS_Attendance CallAttendWS = new ECSUtility.Call_WS_Attendance(mContext, mActivity, pBar, listAttendView, refreshAttendLayout, spSetting, tvAttendNoRecord, cYear, cMonth);
        // The attendance query uses the AD credentials and the stored employee ID, while ShowEmp
        // uses the Oracle ones.
        CallAttendWS.execute(spSetting.getString("ECSADAccount", ""), spSetting.getString("ECSADPWD", ""), spSetting.getString("ECSSearchPID", ""));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if (mActivity.isFinishing()) {
            return;
        } else if(intent==null || resultCode!=RESULT_OK){
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null ){
            // Only a result tagged "SET" triggers a reload of the employee list for the month
            // shown.
            if(extras.getString("FromActivity").equals("SET")) {
                ShowEmp(tvMonth.getText().toString().split("-")[0], tvMonth.getText().toString().split("-")[1]);
            }
        }
    }

    /**
     * Spinner設定Class：員工
     */
    class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each selection, including one the spinner reports after it is filled, stores that
            // employee's ID and reloads the month.
            GetPID(position);
        }
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
