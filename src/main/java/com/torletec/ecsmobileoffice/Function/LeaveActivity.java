/*
 * Provides only a static ShowData that delegates to MainActivity.OpenLeaveURL; the activity adds
 * no lifecycle code of its own.
 */
package com.torletec.ecsmobileoffice.Function;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.MainActivity;

/**
 * 休假系統: Oracle 帳號確認後 (ECSUtility.Call_WS_CheckOracle) 開啟休假系統網頁
 */
public class LeaveActivity extends AppCompatActivity {

    public static void ShowData() {
        MainActivity.OpenLeaveURL();
    }
}
