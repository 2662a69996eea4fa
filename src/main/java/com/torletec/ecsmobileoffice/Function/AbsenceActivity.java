/*
 * Lists absence records for a chosen day or month and a chosen employee, fetched through
 * ECSUtility web-service tasks. The mode flag "D" or "M" lives both in tvDayMobth and in
 * preferences. tvAbsenceDate holds "yyyy-MM-dd" in day mode and "yyyy-MM" in month mode, and the
 * arrow, mode and date controls change it and reload. onStart fills the employee spinner through
 * ShowEmp when Oracle credentials exist. Picking an employee saves its PID and manager flag for
 * ShowList. Static fields let ShowData and ShowEmp reach the newest instance's widgets without an
 * instance.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AbsenceActivity extends AppCompatActivity {

    private ImageButton btDayMobth, btPreDay, btNextDay;
    private static TextView tvDayMobth, tvAbsenceDate, tvAbsenceNoRecord;
    private static Activity mActivity;
    private static Context mContext;
    private static Spinner snAbsenceEmp;
    private static CustomDialog pBar;
    private static SharedPreferences spSetting;
    private static ListView listAbsenceView;
    private static SwipeRefreshLayout refreshAbsenceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence);

        mContext = this;
        mActivity = AbsenceActivity.this;

        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

        pBar = new CustomDialog(mActivity, R.style.CustomDialog);

        // When either Oracle credential is empty a settings dialog is shown, but setup continues;
        // onStart then skips loading until both values exist.
        if ((spSetting.getString("ECSOracleAccount", "").equals("")) || (spSetting.getString("ECSOraclePWD", "").equals(""))) {
            CommonUtility.showSettingDialog("帳密設定", "需先設定Oracle帳號密碼才能使用此功能 !", mActivity, mContext, "2");
        }

        tvDayMobth = findViewById(R.id.tvDayMobth);
        tvAbsenceDate = findViewById(R.id.tvAbsenceDate);
        btDayMobth = findViewById(R.id.btDayMobth);
        btPreDay = findViewById(R.id.btPreDay);
        btNextDay = findViewById(R.id.btNextDay);
        // The mode is restored from preferences with "D" as the default. ShowType runs after
        // today's date is written, so month mode can cut that full date down to "yyyy-MM".
        tvDayMobth.setText(spSetting.getString("ECSAbsenceType", "D"));
        tvAbsenceDate.setText(NowDate());
        ShowType();

        snAbsenceEmp = findViewById(R.id.snAbsenceEmp);
        snAbsenceEmp.setOnItemSelectedListener(new AbsenceActivity.SpinnerOnSelectedListener());

        // Switching mode reloads the list with flag 0, so the blocking dialog is shown.
        btDayMobth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeType();
                ShowList(0, tvAbsenceDate.getText().toString());
            }
        });

        btNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In day mode the arrows move the date by one day, otherwise by one month; both
                // paths reload the list.
                if (tvDayMobth.getText().equals("D")) {DD(1);} else {MM(1);}
            }
        });

        btPreDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDayMobth.getText().equals("D")) {DD(-1);} else {MM(-1);}
            }
        });

        tvAbsenceNoRecord = findViewById(R.id.tvAbsenceNoRecord);
        listAbsenceView = findViewById(R.id.listAbsenceView);
        refreshAbsenceLayout = findViewById(R.id.refreshAbsenceLayout);

        refreshAbsenceLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The swipe indicator is stopped at once and the reload uses flag 1, so no
                // blocking dialog appears on a pull-to-refresh.
                refreshAbsenceLayout.setRefreshing(false);
                ShowList(1, tvAbsenceDate.getText().toString());
            }
        });

    }

    /**
     * Flips "D" and "M" in the view and in preferences. commit writes synchronously, so the new
     * mode is stored before ShowType reformats the date.
     */
    private void ChangeType() {
        SharedPreferences.Editor editor = spSetting.edit();
        if (tvDayMobth.getText().equals("D")) {
            tvDayMobth.setText("M");
            editor.putString("ECSAbsenceType", "M");
        } else {
            tvDayMobth.setText("D");
            editor.putString("ECSAbsenceType", "D");
        }
        editor.commit();
        ShowType();
    }

    /**
     * Day mode always resets the date to today, so a month picked in month mode is lost when
     * switching back. Month mode keeps the first seven characters, turning "yyyy-MM-dd" into
     * "yyyy-MM", and removes the date picker. The text must be at least seven characters long.
     */
    private void ShowType() {
        if (tvDayMobth.getText().equals("D")) {
            btDayMobth.setBackgroundDrawable(getResources().getDrawable(R.drawable.day));
            tvAbsenceDate.setText(NowDate());
            tvAbsenceDate.setOnClickListener(new AbsenceActivity.OpenDate());
        } else {
            btDayMobth.setBackgroundDrawable(getResources().getDrawable(R.drawable.month));
            tvAbsenceDate.setText(tvAbsenceDate.getText().toString().substring(0,7));
            tvAbsenceDate.setOnClickListener(null);
        }
    }

    private String NowDate() {
        // Formats the current time with the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closes at once if the activity is already finishing, instead of loading data.
        if (mActivity.isFinishing()) {
            finish();
        }

        if ((!spSetting.getString("ECSOracleAccount", "").equals(""))&&(!spSetting.getString("ECSOraclePWD", "").equals(""))) {
            ShowEmp(tvAbsenceDate.getText().toString());
        }

    }

    /**
     * Static entry point that reloads the employee list for the date currently shown.
     */
    public static void ShowData() {
        ShowEmp(tvAbsenceDate.getText().toString());
    }
    class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            GetPID(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Spinner items are maps that must carry "msgPID" and "msgISManager". Both values are
     * committed to preferences for the absence task to read, and then the list reloads with the
     * dialog.
     */
    private void GetPID(int position) {
        HashMap<String, String> item = (HashMap<String, String>) snAbsenceEmp.getItemAtPosition(position);
        SharedPreferences.Editor editor = spSetting.edit();
        editor.putString("ECSSearchPID", item.get("msgPID").toString());
        editor.putString("ECSSearchPID_ISManager", item.get("msgISManager").toString());
        editor.commit();
        ShowList(0, tvAbsenceDate.getText().toString());
    }

    /**
     * Reads year, month and day from fixed positions, so the text must be in "yyyy-MM-dd" form.
     * The lenient Calendar rolls overflow forward: day 31 of January plus 1 sets DATE to 32, which
     * formats as the 1st of February. Minus 1 on the 1st rolls back to the last day of the month
     * before.
     */
    private void DD(int add) {
        Calendar calendar = Calendar.getInstance();
        int day = Integer.valueOf(tvAbsenceDate.getText().toString().substring(8, 10));
        int year = Integer.valueOf(tvAbsenceDate.getText().toString().substring(0, 4));
        int month = Integer.valueOf(tvAbsenceDate.getText().toString().substring(5, 7));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day + add);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        tvAbsenceDate.setText(sdf.format(calendar.getTime()));
        ShowList(0, tvAbsenceDate.getText().toString());
    }

    /**
     * Reads year and month from "yyyy-MM". Month 12 plus 1 sets MONTH to 12, which rolls into
     * January of the next year. DATE is forced to 1 so a current day such as the 31st cannot push
     * the result into the month after.
     */
    private void MM(int add) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.valueOf(tvAbsenceDate.getText().toString().substring(0, 4));
        int month = Integer.valueOf(tvAbsenceDate.getText().toString().substring(5, 7));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1 + add);
        calendar.set(Calendar.DATE, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        tvAbsenceDate.setText(sdf.format(calendar.getTime()));
        ShowList(0, tvAbsenceDate.getText().toString());
    }

    /**
     * Clears the list, shows the dialog when one exists, and hands the spinner, list, refresh
     * layout, preferences and no-record label to the employee task. The task gets the "ABS" type
     * and the date, and runs with the stored Oracle account and password.
     */
    private static void ShowEmp(String selectDate) {
        listAbsenceView.setAdapter(null);
        if(pBar != null) {
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
        }

        ECSUtility.Call_WS_EmpList call_WS_EmpList = new ECSUtility.Call_WS_EmpList(mContext, mActivity, pBar, snAbsenceEmp, listAbsenceView, refreshAbsenceLayout, spSetting, tvAbsenceNoRecord, "", "", "ABS", selectDate);
        call_WS_EmpList.execute(spSetting.getString("ECSOracleAccount", ""), spSetting.getString("ECSOraclePWD", ""));
    }

    /**
     * Flag 0 shows the blocking dialog; any other value (the swipe uses 1) skips showing it, but
     * the dialog is still passed to the task.
     */
    private void ShowList(int ViewFlag, String selectDate) {

        listAbsenceView.setAdapter(null);
        if (ViewFlag == 0) {
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
        }

        ECSUtility.Call_WS_Absence call_WS_Absence = new ECSUtility.Call_WS_Absence(mContext, mActivity, pBar, listAbsenceView, refreshAbsenceLayout, spSetting, tvAbsenceNoRecord, selectDate);
        call_WS_Absence.execute();
    }

    /**
     * The picker opens at today rather than at the shown date. The picked date goes through
     * CommonUtility.setDateFormat with the picker's zero-based month, is cut to "yyyy-MM" in month
     * mode, and the list reloads.
     */
    class OpenDate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dpd = new DatePickerDialog(
                    v.getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            tvAbsenceDate.setText(CommonUtility.setDateFormat(year, monthOfYear, dayOfMonth));
                            if (tvDayMobth.getText().equals("M")) { tvAbsenceDate.setText(tvAbsenceDate.getText().toString().substring(0,7));}
                            ShowList(0, tvAbsenceDate.getText().toString());
                        }
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        }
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
                    // Only a result whose "FromActivity" extra is "SET" reloads the employee list;
                    // other results are ignored.
                    if (extras.getString("FromActivity").equals("SET")) {
                        ShowEmp(tvAbsenceDate.getText().toString());
                    }
                }
            }
        }
    }

}
