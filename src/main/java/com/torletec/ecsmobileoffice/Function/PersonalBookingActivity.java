/*
 * Lists the user's bookings for one date through BookingUtility.Call_WS_Booking_PersonalList,
 * keyed by the saved AD account. The date comes from the MeetingDate extra and falls back to
 * today. Each load, whether on create or on pull-to-refresh, empties the list and shows a blocking
 * spinner dialog that the task receives. Back, whether the hardware key or the BackBooking click
 * handler, returns RESULT_OK with FromActivity "PBA". On restart the activity finishes itself.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.torletec.ecsmobileoffice.Utility.BookingUtility;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalBookingActivity extends AppCompatActivity {
    private Activity mActivity;
    private Context mContext;
    private SharedPreferences spSetting;
    private SwipeRefreshLayout refreshPBookingLayout;
    private ListView listBookingView;
    private TextView tvPBookingNoRecord;
    private String BookingDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_booking);
        mContext = this;
        mActivity = this;

        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
        // check login AD account
        if (!spSetting.getString("ECSADAccount", "").equals("")) {
            // The login check runs only when an AD account is saved.
            new ECSUtility.Call_CheckLogin(mContext)
                    .execute(spSetting.getString("ECSADAccount", ""));
        }

        Bundle extras = getIntent().getExtras();
        // Extras must exist. The fallback covers only a missing MeetingDate key and gives today as
        // a four-digit year, month and day joined by slashes. The fallback string is built even
        // when the key is present.
        BookingDate = extras.getString("MeetingDate", new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis())));

        tvPBookingNoRecord = (TextView) findViewById(R.id.tvPBookingNoRecord);
        listBookingView = (ListView) findViewById(R.id.listBookingView);
        refreshPBookingLayout = (SwipeRefreshLayout) findViewById(R.id.refreshPBookingLayout);
        refreshPBookingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared, because ShowList puts up its own blocking dialog.
                refreshPBookingLayout.setRefreshing(false);
                ShowList();
            }
        });

        ShowList();
    }

    private void ShowList() {
        // Emptying the adapter first hides old rows while the new request runs.
        listBookingView.setAdapter(null);
        // Unlike the workflow screens, this always shows the dialog, even on pull-to-refresh.
        final CustomDialog customDialog = new CustomDialog(mActivity, R.style.CustomDialog);
        customDialog.setMessage("\u8cc7\u6599\u67e5\u8a62\u4e2d, \u8acb\u7a0d\u5f8c...");
        customDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        // The first argument is passed empty, followed by the date and the AD account. The account
        // is sent even when empty, unlike the check in onCreate.
        new BookingUtility.Call_WS_Booking_PersonalList(mContext, mActivity, listBookingView, customDialog, tvPBookingNoRecord)
                .execute("", BookingDate, spSetting.getString("ECSADAccount", ""));
    }

    public void onBackPressed() {
        Bundle bundleForSetResult = new Bundle();
        // The caller can tell from FromActivity that the result came from this screen.
        bundleForSetResult.putString("FromActivity", "PBA");
        Intent mIntent = new Intent();
        mIntent.putExtras(bundleForSetResult);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }

    /**
     * It is public and takes a View, so a layout onClick attribute can call it.
     */
    public void BackBooking(View view) {
        onBackPressed();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }
}
