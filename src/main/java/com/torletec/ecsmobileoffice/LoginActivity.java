/*
 * Shows a login form, saves the typed account and password to private shared preferences, then
 * starts the account check with the saved values. Login takes a View, the signature an XML onClick
 * handler needs.
 */
package com.torletec.ecsmobileoffice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class LoginActivity extends Activity {
    private SharedPreferences spSetting;
    private EditText txtADAccount;
    private EditText txtPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Taps outside the window do not close the screen.
        this.setFinishOnTouchOutside(false);
        //載入設定資料
        spSetting = getSharedPreferences(AppInfo.SharedPreferencesID, MODE_PRIVATE);

        txtADAccount =  findViewById(R.id.etAccount);
        txtPWD =  findViewById(R.id.etPWD);
    }

    /**
     * Empty override, so Back cannot dismiss the login screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen after it was stopped closes it instead of showing the form
        // again.
        finish();
    }

    public void Login(View view) {
        // Only empty input is rejected; spaces alone pass.
        if (txtADAccount.getText().toString().equals("") || txtPWD.getText().toString().equals("")) {
            CommonUtility.showDialog("請輸入帳號密碼", "提示", LoginActivity.this);
        } else {
            SharedPreferences.Editor editor = spSetting.edit();
            //ADAccount
            editor.putString("ECSADAccount", txtADAccount.getText().toString().toLowerCase());
            editor.putString("ECSADPWD", txtPWD.getText().toString());
            // commit writes synchronously before the values are read back.
            editor.commit();

            if(!spSetting.getString("ECSADAccount", "").equals(""))
            {
                ECSUtility.Call_WS_CheckAD CallCheckAD = new ECSUtility.Call_WS_CheckAD(LoginActivity.this, LoginActivity.this, null, "2", null, "");
                CallCheckAD.execute(spSetting.getString("ECSADAccount", "").toLowerCase(), spSetting.getString("ECSADPWD", ""), "");
            }
        }
    }
}
