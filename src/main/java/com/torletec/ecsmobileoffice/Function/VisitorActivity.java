/*
 * Runs a visitor booking form in which the signed-in user picks a date and a start and end time,
 * chooses a reason and enters company, visitor name, visitor number, notes and a floor flag, then
 * submits it to a web service. Four spinner listeners copy each picked hour or minute into string
 * fields, and these fields are what SaveVisitor sends. On every start, SetupBookingTime presets
 * the times from the clock, rounding the start up to the next half hour. The static context and
 * activity are set in onCreate so that the static OpenVisitorView can open the visitor list; they
 * must be set before it is called.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitorActivity extends AppCompatActivity {

    /**
     * Static so that OpenVisitorView, which is static, can reach them; each onCreate overwrites
     * them with the newest instance.
     */
    private static Context mContext;
    private static Activity mActivity;
    private SharedPreferences spSetting;

    private TextView tvUserName;
    private TextView tvVisitorDate;
    private TextView tvVisitorStatus;

    private ArrayAdapter<String> hourAdapter;
    private ArrayAdapter<String> minuteAdapter;

    // Spinner
    private Spinner spinner1, spinner2;
    private Spinner spinner4, spinner5;

    private String endHour;
    private String endMinute;
    private String startHour;
    private String startMinute;

    private RadioGroup rgReason;
    private RadioButton rbReason1;
    private RadioButton rbReason2;
    private RadioButton rbReason3;
    private RadioButton rbReason4;

    private EditText etCompany;
    private EditText etVisitor;
    private EditText etVisitorNo;
    private EditText etReason;

    /**
     * The array index equals the hour it shows, so setSelection(h) on an hour spinner selects hour
     * h.
     */
    private final String[] hh = {
            "00", "01", "02", "03", "04", "05",
            "06", "07", "08", "09", "10", "11",
            "12", "13", "14", "15", "16", "17",
            "18", "19", "20", "21", "22", "23"
    };

    /**
     * Index 0 is "00" and index 1 is "30"; SetupBookingTime depends on these positions.
     */
    private final String[] mm = {"00", "30"};

    private final String[] reason = {
            "洽公", "面試", "施工", "其他"
    };

    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private int mYear, mMonth, mDay;

    private CheckBox cbFloor;

    private String strFloor;

    // Progress Bar
    private CustomDialog pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visitor);

        mContext = this;
        mActivity = this;

        // 取出SharedPreferences內容
        spSetting = this.getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
        String strAD = spSetting.getString("ECSADAccount", "");

        // The credential check runs only when an account is stored; it sends the lowercased
        // account, the stored password and an empty third argument.
        if (!strAD.equals("")) {
            // 檢查帳號/密碼是否正確
            new ECSUtility.Call_WS_CheckAD(mContext, mActivity, null, "4", null, "2").execute(new String[]{spSetting.getString("ECSADAccount", "").toLowerCase(), spSetting.getString("ECSADPWD", ""),""});
        }

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvVisitorDate = (TextView) findViewById(R.id.tvVisitorDate);
        tvVisitorStatus = (TextView) findViewById(R.id.tvVisitorStatus);
        tvVisitorStatus.setText("");

        etCompany = (EditText) findViewById(R.id.etCompany);
        etVisitor = (EditText) findViewById(R.id.etVisitor);
        etVisitorNo = (EditText) findViewById(R.id.etVisitorNo);
        etReason = (EditText) findViewById(R.id.etReason);

        // 申請人
        tvUserName.setText(spSetting.getString("ECSLoginUserName", ""));

        // 預約日期
        String dateNow = new SimpleDateFormat("yyyy/MM/dd@HH@mm").format(new Date(System.currentTimeMillis()));
        // Only the date part before the first "@" is kept, for example "2024/05/06".
        tvVisitorDate.setText(dateNow.split("@")[0]);

        // 結束時間
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);

        // 開始時間
        spinner4 = (Spinner) findViewById(R.id.spinner4);
        spinner5 = (Spinner) findViewById(R.id.spinner5);

        spinner1.setOnItemSelectedListener(new Spinner1OnSelectedListener());
        spinner2.setOnItemSelectedListener(new Spinner2OnSelectedListener());
        spinner4.setOnItemSelectedListener(new Spinner4OnSelectedListener());
        spinner5.setOnItemSelectedListener(new Spinner5OnSelectedListener());

        // These defaults match position 0 of each spinner until SetupBookingTime or a listener
        // replaces them.
        endHour = "00";
        endMinute = "00";
        startHour = "00";
        startMinute = "00";

        // 須關注到所在樓層
        cbFloor = (CheckBox) findViewById(R.id.cbFloor);

        // Both hour spinners share one adapter and both minute spinners share the other, so start
        // and end offer the same choices.
        hourAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_time, hh);
        hourAdapter.setDropDownViewResource(R.layout.spinner_time);
        minuteAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_time, mm);
        minuteAdapter.setDropDownViewResource(R.layout.spinner_time);
        spinner1.setAdapter(hourAdapter);
        spinner2.setAdapter(minuteAdapter);
        spinner4.setAdapter(hourAdapter);
        spinner5.setAdapter(minuteAdapter);

        // 事由
        rgReason = (RadioGroup) findViewById(R.id.rgReason);
        rbReason1 = (RadioButton) findViewById(R.id.rbReason1);
        rbReason2 = (RadioButton) findViewById(R.id.rbReason2);
        rbReason3 = (RadioButton) findViewById(R.id.rbReason3);
        rbReason4 = (RadioButton) findViewById(R.id.rbReason4);

        rbReason1.setText("洽公");
        rbReason2.setText("面試");
        rbReason3.setText("施工");
        rbReason4.setText("其他");

        rbReason1.setChecked(false);
        rbReason2.setChecked(false);
        rbReason3.setChecked(false);
        rbReason4.setChecked(false);

        etCompany.clearFocus();
        etReason.clearFocus();
        etVisitorNo.clearFocus();
        etVisitor.clearFocus();
    }

    /**
     * Stores the picked end hour as a two-digit string and falls back to "00" when nothing is
     * selected; the other three listeners do the same for end minute, start hour and start minute.
     */
    class Spinner1OnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            endHour = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            endHour = "00";
        }
    }

    class Spinner2OnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            endMinute = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            endMinute = "00";
        }
    }

    class Spinner4OnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            startHour = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            startHour = "00";
        }
    }

    class Spinner5OnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            startMinute = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            startMinute = "00";
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not just the first, so coming back to this screen resets both times
        // from the current clock.
        SetupBookingTime();
    }

    private void SetupBookingTime()
    {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        //取出目前時間
        final String currentTime = simpleDateFormat.format(date);
        // Minute and hour are read from the same formatted "HH:mm" string, so both come from one
        // reading of the clock.
        int time_mm = Integer.parseInt(currentTime.split(":")[1]);
        // 取第一個值作為小時預設值
        int time_hh = Integer.parseInt(currentTime.split(":")[0]);

        // Each spinner position is set together with its string field, so the value sent on save
        // matches what is shown.
        startHour = String.format("%02d", time_hh);
        spinner4.setSelection(time_hh, false);
        spinner1.setSelection(time_hh + 1, false);
        endHour = String.format("%02d", time_hh + 1);

        // The end hour cannot wrap past 23, so at 23 it is held at 23, the same as the start hour.
        if (time_hh >= 23)
        {
            endHour = String.format("%02d", time_hh);

            spinner1.setSelection(time_hh, false);

        }

        // For minutes 1 to 30 both times move to :30, for example 14:10 becomes start 14:30 and
        // end 15:30; at exactly :00 neither branch runs and 14:00 stays start 14:00, end 15:00.
        if ((time_mm > 0) && (time_mm <= 30)) {
            endMinute = "30";
            startMinute = "30";

            spinner2.setSelection(1, false);       // 30
            spinner5.setSelection(1, false);       // 30
        } else if ((time_mm > 30) && (time_mm <= 59)) {
            endMinute = "00";
            startMinute = "00";

            spinner2.setSelection(0, false);       // 00
            spinner5.setSelection(0, false);       // 00

            // 是否大於23點
            if (time_hh < 23)
            {
                startHour = String.format("%02d", time_hh + 1);

                spinner4.setSelection(time_hh + 1, false);
            }

            // 是否大於22點
            if (time_hh < 22)
            {
                endHour = String.format("%02d", time_hh + 2);
                spinner1.setSelection(time_hh + 2, false);
            }

        }


    }

    private void CancelSetting() {

        AlertDialog.Builder CancelMessage = new AlertDialog.Builder(mActivity);
        CancelMessage.setTitle("確認訊息");
        CancelMessage.setMessage("您確認要不存檔離開訪客登記 ?");
        CancelMessage.setPositiveButton("確認",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                });
        // A null listener means cancel only closes the dialog and the form stays open.
        CancelMessage.setNegativeButton("取消", null);
        CancelMessage.show();
    }

    public void OpenDate(View v) {
        // 取得系統時間
        Calendar calendar = Calendar.getInstance();

        // 建立 DatePickerDialog，固定格式
        DatePickerDialog dpd = new DatePickerDialog(
                v.getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        tvVisitorDate.setText(CommonUtility.setDateFormat(year, month, dayOfMonth));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        dpd.show();
    }

    public void SaveVisitor(View v) {

        // The progress dialog ignores taps outside it and is handed to the insert task together
        // with the form values.
        pBar = new CustomDialog(mActivity, R.style.CustomDialog);
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

        // Stays empty when no reason button is checked, and an empty reason is sent as is.
        String strReason = "";

        if (rbReason1.isChecked()) {
            strReason = "洽公";
        } else if (rbReason2.isChecked()) {
            strReason = "面試";
        } else if (rbReason3.isChecked()) {
            strReason = "施工";
        } else if (rbReason4.isChecked()) {
            strReason = "其他";
        }

        // 是否關注樓層
        strFloor = (cbFloor.isChecked()) ? "Y" : "N";

        // Times are joined as "HH:mm" from the fields the listeners and SetupBookingTime keep, and
        // the date is whatever text the date view shows.
        new ECSUtility.Call_WS_Visitor_Insert(mContext, mActivity, pBar, tvVisitorDate.getText().toString(),
                           startHour + ":" +  startMinute,
                           endHour + ":" + endMinute,
                           etCompany.getText().toString(), etVisitor.getText().toString(), etVisitorNo.getText().toString(), strReason, etReason.getText().toString(), strFloor).execute(new String[]{spSetting.getString("ECSADAccount", "")});

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that arrive while this screen is closing are ignored.
        if(mActivity.isFinishing()){
            return;
        }

        if (data!=null && resultCode == Activity.RESULT_OK) {

            Bundle bunde = data.getExtras();

        }
    }

    /**
     * Uses the static fields from onCreate and request code 0, so the list screen's result comes
     * back to onActivityResult of the latest instance.
     */
    public static void OpenVisitorView()
    {
        Intent it = new Intent();
        it.setClass(mContext, VisitorViewActivity.class);
        mActivity.startActivityForResult(it, 0);
    }

    public void OpenVisitorList(View v) {

        OpenVisitorView();
    }
}
