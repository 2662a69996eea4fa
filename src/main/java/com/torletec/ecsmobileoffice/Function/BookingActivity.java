/*
 * Books a meeting room. Picking a floor loads its rooms into the room spinner, and picking a room
 * loads that room's bookings for the chosen date into the list. ShowData starts the chain by
 * creating the progress dialog and querying floors; QueryQuarkList and QueryPersonalList use that
 * same dialog, so ShowData must have run first. The start and end hour and minute spinners write
 * into four static strings, and SaveBooking joins them as "HH:mm" to send the booking. Dates are
 * "yyyy/MM/dd" text in tvDate and may be at most 30 days ahead.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.BookingUtility;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BookingActivity extends AppCompatActivity {
    /**
     * Static, so the static ShowData and SetupBookingTime can use them; they point at the most
     * recently created activity.
     */
    private static ListView llShowBooking;
    private static Activity mActivity;
    private static Context mContext;
    private EditText etMeetingParticipants;
    private EditText etSubject;
    private EditText etDesc;
    private static TextView tvDate;
    private static Spinner spQuarkMeetingRoomList;
    private static Spinner spFloorList;
    private SharedPreferences spSetting;
    /**
     * Two-digit texts that SaveBooking joins as "HH:mm"; the spinner listeners and
     * SetupBookingTime keep them in step with the spinners.
     */
    private static String startHour,startMinute,endHour,endMinute;
    private static Spinner spStartHour,spStartMin,spEndHour,spEndMin;
    private static CustomDialog pBar;
    private SwipeRefreshLayout refreshBookingLayout;

    /**
     * 時 X 分
     */
    private final String[] hh = { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };
    /**
     * Position in each array equals the value shown: hour index 14 is "14", and minute indexes 0
     * to 3 are quarters; SetupBookingTime relies on these indexes.
     */
    private final String[] mm = { "00", "15", "30", "45" };

    private ArrayAdapter<String> hourAdapter, minuteAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        mContext = this;
        mActivity = this;

        spSetting = getSharedPreferences("ECSMobileOffice", Activity.MODE_PRIVATE);

        llShowBooking = (ListView) findViewById(R.id.llShowBooking);
        tvDate = (TextView) findViewById(R.id.tvDate);
        etMeetingParticipants = (EditText) findViewById(R.id.etMeetingParticipants);
        etSubject = (EditText) findViewById(R.id.etSubject);
        etDesc = (EditText) findViewById(R.id.etDesc);
        spQuarkMeetingRoomList = (Spinner) findViewById(R.id.spQuarkMeetingRoomList);
        spFloorList = (Spinner) findViewById(R.id.spFloorList);
        spStartHour = (Spinner) findViewById(R.id.spStartHour);
        spStartMin = (Spinner) findViewById(R.id.spStartMin);
        spEndHour = (Spinner) findViewById(R.id.spEndHour);
        spEndMin = (Spinner) findViewById(R.id.spEndMin);

        spFloorList.setOnItemSelectedListener(new SpinnerOnSelectedListener());
        spQuarkMeetingRoomList.setOnItemSelectedListener(new SpinnerQuarkOnSelectedListener());
        spStartHour.setOnItemSelectedListener(new BookingActivity.Spinner1OnSelectedListener());
        spStartMin.setOnItemSelectedListener(new BookingActivity.Spinner2OnSelectedListener());
        spEndHour.setOnItemSelectedListener(new BookingActivity.Spinner3OnSelectedListener());
        spEndMin.setOnItemSelectedListener(new BookingActivity.Spinner4OnSelectedListener());

        startHour = "00";
        startMinute = "00";
        endHour = "00";
        endMinute = "00";

        hourAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_time, hh);//產生ArrayAdapter物件，綁定資料
        hourAdapter.setDropDownViewResource(R.layout.spinner_time);//設定選單的樣式
        minuteAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_time, mm);
        minuteAdapter.setDropDownViewResource(R.layout.spinner_time);

        // Both hour spinners share one adapter and both minute spinners share another, so the two
        // pickers offer the same choices.
        spStartHour.setAdapter(hourAdapter); //開始時間
        spStartMin.setAdapter(minuteAdapter);
        spEndHour.setAdapter(hourAdapter); //結束時間
        spEndMin.setAdapter(minuteAdapter);

        refreshBookingLayout = (SwipeRefreshLayout) findViewById(R.id.refreshBookingLayout);
        refreshBookingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBookingLayout.setRefreshing(false);
                // Only the selected room's bookings are reloaded; with no room loaded yet the
                // refresh does nothing.
                HashMap<String,String> map = (HashMap<String,String>) spQuarkMeetingRoomList.getSelectedItem();
                if (map != null) QueryPersonalList(map.get("ROOM").toString(), tvDate.getText().toString());
            }
        });

        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd");
        String MeetingDate = formatter.format(new Date(System.currentTimeMillis()));
        tvDate.setText(MeetingDate);
        etMeetingParticipants.clearFocus();

        // Runs after the adapters are set, because setSelection needs the spinner items in place.
        SetupBookingTime();

        if (!spSetting.getString("ECSADAccount", "").equals("")) {
            // With an AD account stored, the account is sent lower-cased to Call_WS_CheckAD; with
            // none, no check runs here.
            ECSUtility.Call_WS_CheckAD CallADWS = new ECSUtility.Call_WS_CheckAD(mContext, mActivity, null, "4", null,"2");
            CallADWS.execute(spSetting.getString("ECSADAccount", "").toLowerCase(), spSetting.getString("ECSADPWD", ""), "");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mActivity.isFinishing()) {
            finish();
        }
    }

    public static void ShowData(){
        // The only place pBar is created, so the other queries and SaveBooking rely on ShowData
        // having run.
        pBar = new CustomDialog(mActivity, R.style.CustomDialog);
        pBar.setCanceledOnTouchOutside(false);
        pBar.show();

        BookingUtility.Call_WS_Booking_Floor CallWS_Booking_Floor = new BookingUtility.Call_WS_Booking_Floor(mContext, mActivity, spFloorList, spQuarkMeetingRoomList, llShowBooking, tvDate.getText().toString(), pBar);
        int osVersion = Build.VERSION.SDK_INT;
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets
        // this task run alongside other tasks.
        if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
            CallWS_Booking_Floor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
            CallWS_Booking_Floor.execute();
        }
    }

    /**
     * 設定預訂時間
     */
    private static void SetupBookingTime() {
        int selecthh,selectmm;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // Rounds the current time up to the next quarter hour for the start, with the end one hour
        // later.
        String nowTime = formatter.format(new Date(System.currentTimeMillis()));
        selectmm = Integer.parseInt(nowTime.split(":")[1]); //分
        selecthh = Integer.parseInt(nowTime.split(":")[0]); //時
        startHour = String.format("%02d", selecthh);
        spStartHour.setSelection(selecthh,false);

        // At hour 23 the end hour cannot move forward, so start and end share the hour.
        if(selecthh>=23){
            endHour = String.format("%02d", selecthh);
            spEndHour.setSelection(selecthh,false);
        }
        else{
            endHour = String.format("%02d", selecthh+1);
            spEndHour.setSelection(selecthh+1,false);
        }

        // Minute 0 matches no branch, so both minutes keep "00" and their default spinner
        // position; at 14:07 the start is 14:15 and the end 15:15.
        if(selectmm>0 && selectmm<=15){
            startMinute = "15";
            endMinute = "15";
            spStartMin.setSelection(1,false);
            spEndMin.setSelection(1,false);
        }
        else if(selectmm>15 && selectmm<=30){
            startMinute = "30";
            endMinute = "30";
            spStartMin.setSelection(2,false);
            spEndMin.setSelection(2,false);
        }
        else if(selectmm>30 && selectmm<=45){
            startMinute = "45";
            endMinute = "45";
            spStartMin.setSelection(3,false);
            spEndMin.setSelection(3,false);
        }
        else if(selectmm>45 && selectmm<=59){
            startMinute = "00";
            endMinute = "00";
            spStartMin.setSelection(0,false);
            spEndMin.setSelection(0,false);
            // The limits keep indexes within 0 to 23; at 22:50 the start is 23:00 and the end
            // stays 23 from above, giving 23:00 to 23:00.
            if(selecthh<23) {
                startHour = String.format("%02d", selecthh + 1);
                spStartHour.setSelection(selecthh + 1, false);
            }
            if(selecthh<22) {
                endHour = String.format("%02d", selecthh + 2);
                spEndHour.setSelection(selecthh + 2, false);
            }
        }
    }

    private void QueryQuarkList(String selectedbuilding) {
        llShowBooking.setAdapter(null);
        // The dialog is shown only if not already up, since this is often called while ShowData's
        // dialog is still open.
        if(!pBar.isShowing()) {
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
        }

        BookingUtility.Call_WS_Booking_QuarkList CallWS_Booking_QuarkList = new  BookingUtility.Call_WS_Booking_QuarkList(mContext, mActivity, spQuarkMeetingRoomList, llShowBooking, tvDate.getText().toString(),pBar);
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
            CallWS_Booking_QuarkList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedbuilding);
        } else{
            CallWS_Booking_QuarkList.execute(selectedbuilding);
        }
    }

    private void QueryPersonalList(String selectedroom,String selecteddate) {
        llShowBooking.setAdapter(null);
        if(!pBar.isShowing()) {
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();
        }

        BookingUtility.Call_WS_Booking_PersonalList CallWS_Booking_PersonalList = new  BookingUtility.Call_WS_Booking_PersonalList(mContext, mActivity, llShowBooking,pBar, null);
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion >= Build.VERSION_CODES.HONEYCOMB) {
            CallWS_Booking_PersonalList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedroom,selecteddate,"");
        } else{
            CallWS_Booking_PersonalList.execute(selectedroom,selecteddate,"");
        }
    }

    /**
     * 預訂會議
     */
    public void SaveBooking(View view) {
        // Nothing happens until a room has been loaded and selected; an empty subject shows a
        // dialog instead of sending.
        if (spQuarkMeetingRoomList.getSelectedItem() == null) return;
        if(!etSubject.getText().toString().equals("")){
            pBar.setCanceledOnTouchOutside(false);
            pBar.show();

            HashMap<String,String> map = (HashMap<String,String>) spQuarkMeetingRoomList.getSelectedItem();
            // Times are sent as "HH:mm" from the static strings; start and end are passed through
            // as they stand.
            BookingUtility.Call_WS_Booking_MeetingRoom CallWS_Booking_MeetingRoom = new BookingUtility.Call_WS_Booking_MeetingRoom(mContext, mActivity, pBar
                    , map.get("ROOM").toString(), tvDate.getText().toString(), startHour+":"+startMinute, endHour+":"+endMinute, etSubject.getText().toString(), etDesc.getText().toString(), etMeetingParticipants.getText().toString());
            // The booking is sent under the stored Oracle account, unlike the AD check in
            // onCreate.
            CallWS_Booking_MeetingRoom.execute(spSetting.getString("ECSOracleAccount", ""));
        }
        else{
            CommonUtility.showDialog("會議主旨不可以為空值", "會議室預約", mActivity);
        }
    }

    public void OpenSelectPerson(View view){
        Intent intent = new Intent();
        intent.setClass(mContext, ParticipantsActivity.class);
        startActivityForResult(intent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if (mActivity.isFinishing()){
            return;
        }
        else if(intent==null || resultCode!=RESULT_OK){
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null ){
            String FromActivity = extras.getString("FromActivity");
            // "PA" results come from ParticipantsActivity and append names; "SET" results reload
            // the floors through ShowData.
            if(FromActivity.equals("PA")) {
                if (!extras.getString("Participants").equals("")) {
                    // Names are separated by ";", so the first batch is not preceded by one.
                    if (etMeetingParticipants.getText().toString().equals(""))
                        etMeetingParticipants.setText(etMeetingParticipants.getText().toString() + extras.getString("Participants"));
                    else
                        etMeetingParticipants.setText(etMeetingParticipants.getText().toString() + ";" + extras.getString("Participants"));
                }
            }
            else if(FromActivity.equals("SET")){
                ShowData();
            }
        }
    }

    public void OpenDate(View v) {
        Calendar c=Calendar.getInstance();
        // The picker opens on today; the chosen date is formatted, parsed back and checked before
        // it replaces tvDate.
        DatePickerDialog datepick=new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() { //可點選日期dialog
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                String strdate = CommonUtility.setDateFormat(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                Date selecteddate = null;
                try {
                    selecteddate = dateFormat.parse(strdate);
                } catch (Exception e) {
                    CommonUtility.showDialog("日期格式處理錯誤", "會議室預約", mActivity);
                }
                if(selecteddate != null) {
                    // The selected date is midnight, so for an earlier day the difference is
                    // negative and the date is accepted.
                    long diffInMillisec = selecteddate.getTime() - System.currentTimeMillis();
                    // TimeUnit.convert truncates, so 30.5 days ahead counts as 30 and is accepted,
                    // while 31.5 counts as 31 and is rejected.
                    long diffInDays = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS);
                    if(diffInDays<=30) {
                        tvDate.setText(strdate);
                        HashMap<String,String> map = (HashMap<String,String>) spQuarkMeetingRoomList.getSelectedItem();
                        // A new date reloads the bookings of the room already selected.
                        if (map != null) QueryPersonalList(map.get("ROOM").toString(), tvDate.getText().toString());
                    }
                    else{
                        CommonUtility.showDialog("會議日期必須在30天內", "會議室預約", mActivity);
                    }
                }
            }
        },c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datepick.show();
    }

    /**
     * 打開個人在此會議室預約的會議
     */
    public void OpenPersonalBooking(View view){
        Bundle bundle = new Bundle();
        // The date text is passed under "MeetingDate" so the personal list opens on the same day.
        bundle.putSerializable("MeetingDate", (String) tvDate.getText());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, PersonalBookingActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Spinner設定Class：樓層
     */
    class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The floor item's text is passed as the building to query, which reloads the room
            // spinner.
            QueryQuarkList(parent.getItemAtPosition(position).toString());
        }
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * Spinner設定Class：會議室類型
     */
    class SpinnerQuarkOnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each room item is a map; its "ROOM" value is the key for both the booking list and
            // SaveBooking.
            HashMap<String,String> map = (HashMap<String,String>) parent.getItemAtPosition(position);
            QueryPersonalList(map.get("ROOM").toString(), tvDate.getText().toString());
        }
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * Spinner設定Class：時間
     */
    class Spinner1OnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen text so SaveBooking can read it without asking the spinner.
            startHour = parent.getItemAtPosition(position).toString();
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // When nothing is selected, each time part falls back to "00".
            startHour = "00";
        }
    }

    class Spinner2OnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            startMinute = parent.getItemAtPosition(position).toString();
        }
        public void onNothingSelected(AdapterView<?> parent) {
            startMinute = "00";
        }
    }

    class Spinner3OnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            endHour = parent.getItemAtPosition(position).toString();
        }
        public void onNothingSelected(AdapterView<?> parent) {
            endHour = "00";
        }
    }

    class Spinner4OnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            endMinute = parent.getItemAtPosition(position).toString();
        }
        public void onNothingSelected(AdapterView<?> parent) {
            endMinute = "00";
        }
    }
}
