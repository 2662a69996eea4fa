/*
 * Collects an AD account and password for the scanner flow, stores them as ELADAccount and
 * ELADPWD, and checks them with ECSUtility.Call_WS_CheckAD. onCreate clears both fields and both
 * stored values, so each visit starts with nothing saved. SaveSetting stores the lowercase account
 * and the password before starting the check, and passes the fromActivity extra along, or "1" when
 * there are no extras. The static CloseSign opens ElearningScanner for a result from the stored
 * activity. Back is blocked with a snackbar while either stored value is empty.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;
import com.google.android.material.snackbar.Snackbar;

public class ScannerLoginActivity extends AppCompatActivity {
    private static String fromActivity;
    private static Context mContext;
    private static Activity mActivity;
    private TextView tvLoginStatus;
    private EditText txtADAccount;
    private EditText txtPWD;
    private SharedPreferences spSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        mContext = this;
        mActivity = this;
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // When extras exist but lack this key, fromActivity becomes null, and that null is
                // what reaches the check task.
                fromActivity = extras.getString("fromActivity");
            } else {
                fromActivity = "1";
            }
            spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
            tvLoginStatus = (TextView) findViewById(R.id.tvLoginStatus);
            txtADAccount = (EditText) findViewById(R.id.txtADAccount);
            txtPWD = (EditText) findViewById(R.id.txtPWD);

            txtADAccount.setText("");
            txtPWD.setText("");

            // commit writes synchronously, so the cleared values are in place before onBackPressed
            // can read them.
            SharedPreferences.Editor editor = spSetting.edit();
            editor.putString("ELADAccount", "");
            editor.putString("ELADPWD", "");
            editor.commit();
        } catch (Exception ex) {
            // Any failure while reading extras or binding views is shown in a dialog, and the
            // activity stays open.
            CommonUtility.showDialog(ex.toString(), "Created Error Message", mActivity);
        }
    }

    public void SaveSettingAccount(View view) {
        SaveSetting();
    }

    private void SaveSetting() {
        if (!txtADAccount.getText().toString().equals("") && !txtPWD.getText().toString().equals("")) {
            // 儲存設定
            SharedPreferences.Editor editor = spSetting.edit();
            // The account is lowercased when saved and again when sent; for example, "User.Name"
            // becomes "user.name".
            editor.putString("ELADAccount", txtADAccount.getText().toString().toLowerCase());
            editor.putString("ELADPWD", txtPWD.getText().toString());
            editor.commit();

            // The values are read back from preferences, not from the fields. "5" and null are
            // passed to the task unchanged.
            new ECSUtility.Call_WS_CheckAD(mContext, mActivity, tvLoginStatus, "5", null, fromActivity)
                    .execute(spSetting.getString("ELADAccount", "").toLowerCase(), spSetting.getString("ELADPWD", ""), "");
        } else {
            CommonUtility.showDialog("請先設定並驗證AD帳號密碼!", "提示", mActivity);
        }
    }

    public static void CloseSign() {
        Intent intent = new Intent();
        // This uses the static context and activity, so it acts on the most recently created
        // instance, with request code 0.
        intent.setClass(mContext, ElearningScanner.class);
        mActivity.startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed() {
        // Values are saved before the AD check runs, so this test shows only that both were
        // entered and saved, not that the check passed.
        if (spSetting.getString("ELADAccount", "").equals("") || spSetting.getString("ELADPWD", "").equals("")) {
            // 帳密設定
            Snackbar snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), "請先設定並驗證AD帳號密碼!", Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            super.onBackPressed();
            // The exit uses slide_finish for the closing screen and no animation for the screen
            // beneath.
            overridePendingTransition(0, R.anim.slide_finish);
        }
    }
}
