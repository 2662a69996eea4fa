/*
 * Lets the user edit and store AD and Oracle credentials, sound and vibration flags, an account
 * check interval and a preferred dial app, all in the "ECSMobileOffice" shared preferences.
 * onCreate fills the widgets from those preferences and, if the stored AD login is marked
 * successful, re-checks it with ECSUtility.Call_WS_CheckAD. The dial group's listener writes its
 * choice at once and falls back to the default dialer when the chosen app is missing. The other
 * settings are written only by SaveSetting, which then checks the entered credentials. Back
 * navigation is blocked until stored AD credentials and both login flags are present.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.FaceRecognition.FaceAddActivity;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;
import com.google.android.material.snackbar.Snackbar;

public class SettingActivity extends AppCompatActivity {

	/**
	 * checkBox1 holds the sound flag and checkBox2 the vibration flag, stored as 1 or 0 under
	 * ECSSound and ECSShock.
	 */
	private CheckBox checkBox1,checkBox2;
	private SharedPreferences spSetting;
	private EditText txtADAccount,txtPWD,txtAccount,txtOraclePWD;
	private TextView tvLofinStatus;
	private int iSound,iShock;
    private Context mContext;
    private Activity mActivity;

    private static final String[] strCheckTime = {"1","3","5","7"};
    private ArrayAdapter<String> adapter1;

    private RadioGroup rgTime,rgDial;
    private RadioButton rbTime1,rbTime2,rbTime3,rbTime4,rbDial1,rbDial2,rbDial3,rbDial4;

    /**
     * Static, so the value from the most recent launch is shared by every instance; it is passed
     * as the last argument to the check in SaveSetting.
     */
    private static String fromActivity;
    private static String strADNo;
    private static String strRegResult;
    private Handler handler = new Handler();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mContext = this;
        mActivity = this;

        try {
			spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);

            Bundle extras = getIntent().getExtras();
            if(extras!=null) {
                // If extras exist but lack the key, getString gives null, and null is what
                // SaveSetting later passes on.
                fromActivity = extras.getString("fromActivity");
            }else{
                fromActivity="1";
            }

            tvLofinStatus = (TextView) findViewById(R.id.tvLofinStatus);
			txtADAccount = (EditText)findViewById(R.id.txtADAccount);
			txtAccount	 = (EditText)findViewById(R.id.txtAccount);
            txtPWD = (EditText) findViewById(R.id.txtPWD);
            txtOraclePWD = (EditText)findViewById(R.id.txtOraclePWD);

            iSound = spSetting.getInt("ECSSound", 0);
            iShock = spSetting.getInt("ECSShock", 0);
            checkBox1= (CheckBox)findViewById(R.id.checkBox1);
            checkBox2= (CheckBox)findViewById(R.id.checkBox2);
            // Boxes start unchecked and are checked below only when the stored value is exactly 1,
            // so any other stored number reads as off.
            checkBox1.setChecked(false);
            checkBox2.setChecked(false);
            
            rgTime = (RadioGroup) findViewById(R.id.rgTime);
            rbTime1 = (RadioButton) findViewById(R.id.rbTime1);
            rbTime2 = (RadioButton) findViewById(R.id.rbTime2);
            rbTime3 = (RadioButton) findViewById(R.id.rbTime3);
            rbTime4 = (RadioButton) findViewById(R.id.rbTime4);

            // Radio labels are the day counts; SaveSetting maps each button back to the same
            // number (rbTime2 gives 3).
            rbTime1.setText("1");
            rbTime2.setText("3");
            rbTime3.setText("5");
            rbTime4.setText("7");

            rbTime1.setChecked(false);
            rbTime2.setChecked(false);
            rbTime3.setChecked(false);
            rbTime4.setChecked(false);

            rgDial = (RadioGroup) findViewById(R.id.rgDial);
            rbDial1 = (RadioButton) findViewById(R.id.rbDial1);
            rbDial2 = (RadioButton) findViewById(R.id.rbDial2);
            rbDial3 = (RadioButton) findViewById(R.id.rbDial3);
            rbDial4 = (RadioButton) findViewById(R.id.rbDial4);

            rbDial2.setText("Zoiper");
            rbDial4.setText("預設");

            txtADAccount.setText(spSetting.getString("ECSADAccount", ""));
            txtAccount.setText(spSetting.getString("ECSOracleAccount", ""));
            txtPWD.setText(spSetting.getString("ECSADPWD", ""));
            txtOraclePWD.setText(spSetting.getString("ECSOraclePWD", ""));

            if(iSound==1){
            	checkBox1.setChecked(true);
            }

            if(iShock==1){
            	checkBox2.setChecked(true);
            }

            // A stored value other than 1, 3, 5 or 7 leaves all four buttons unchecked, and
            // SaveSetting then writes no check day.
            if(spSetting.getInt("ECSAccountCheckDay",1)==1){
                rbTime1.setChecked(true);
            }else if(spSetting.getInt("ECSAccountCheckDay",1)==3){
                rbTime2.setChecked(true);
            }else if(spSetting.getInt("ECSAccountCheckDay",1)==5){
                rbTime3.setChecked(true);
            }else if(spSetting.getInt("ECSAccountCheckDay",1)==7){
                rbTime4.setChecked(true);
            }

            // A stored app choice is shown only if its package is still installed; otherwise
            // rbDial4 is shown, though the stored value stays as it was until the user picks
            // again.
            if(spSetting.getInt("ECSAccountDialType",4)==1 && CommonUtility.checkApkExist(mContext,"com.media5corp.m5f.Media5fone")){
                rbDial1.setChecked(true);
            }else if(spSetting.getInt("ECSAccountDialType",4)==2 && CommonUtility.checkApkExist(mContext,"com.zoiper.android.app")){
                rbDial2.setChecked(true);
            }else if(spSetting.getInt("ECSAccountDialType",4)==3 && CommonUtility.checkApkExist(mContext,"com.vimtura.vimphone")){
                rbDial3.setChecked(true);
            }else{
                rbDial4.setChecked(true);
            }

            // Registered after the initial check above, so filling the form does not write the
            // dial type back.
            rgDial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View rb = group.findViewById(checkedId);
                    // Dial type is the button's position in the group plus one, so it relies on
                    // rbDial1 to rbDial4 being the group's children in that order; rbDial3 at
                    // index 2 gives type 3.
                    int dialtype=group.indexOfChild(rb)+1;

                    SharedPreferences.Editor editor = spSetting.edit();

                    // Fall back to the default dialer when the chosen app is not installed
                    switch(dialtype){
                        case 1:
                            if(!CommonUtility.checkApkExist(mContext,"com.media5corp.m5f.Media5fone")){
                                CheckDialApk(" Media5 ");
                                dialtype=4;
                            }
                            break;
                        case 2:
                            if(!CommonUtility.checkApkExist(mContext,"com.zoiper.android.app")){
                                CheckDialApk(" Zoiper ");
                                dialtype=4;
                            }
                            break;
                        case 3:
                            if(!CommonUtility.checkApkExist(mContext,"com.vimtura.vimphone")){
                                CheckDialApk(" VIM ");
                                dialtype=4;
                            }
                            break;
                    }

                    editor.putInt("ECSAccountDialType", dialtype);
                    // Written synchronously with commit, unlike SaveSetting, which uses apply.
                    editor.commit();
                }
            });

            // A check runs only when stored AD account and password are both non-empty and
            // ECSLoginADSuccess is "Y"; mode "0" is used when both Oracle fields shown are filled,
            // "3" otherwise.
            if(!spSetting.getString("ECSADAccount", "").equals("") && !spSetting.getString("ECSADPWD", "").equals("")) {
                if(!txtAccount.getText().toString().equals("") && !txtOraclePWD.getText().toString().equals("")) {
                    if(spSetting.getString("ECSLoginADSuccess", "N").equals("Y")) {
                         // The stored account is lowercased before sending, matching how
                         // SaveSetting stores it.
                         new ECSUtility.Call_WS_CheckAD(mContext,  mActivity, tvLofinStatus,
                                "0", null,"0").execute(spSetting.getString("ECSADAccount", "").toLowerCase(),
                                spSetting.getString("ECSADPWD", ""),
                                "");
                    }else{
                        tvLofinStatus.setText(R.string.setting_notlogin);
                    }
                }else{
                    if(spSetting.getString("ECSLoginADSuccess", "N").equals("Y")) {
                         new ECSUtility.Call_WS_CheckAD(mContext,  mActivity, tvLofinStatus,
                                "3", null,"0").execute(spSetting.getString("ECSADAccount", "").toLowerCase(),
                                spSetting.getString("ECSADPWD", ""),
                                "");
                    }else{
                        tvLofinStatus.setText(R.string.setting_notlogin);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any exception during setup is shown in a dialog instead of closing the screen.
            CommonUtility.showDialog(e.toString(), "Created Error Message", mActivity);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen after it was stopped closes it, so a fresh one must be
        // started to edit again.
        finish();
    }

    /**
     * Stores every field, then checks the AD account and password from the text fields rather than
     * the stored ones.
     */
    private void SaveSetting(){
    	String strADAccount = txtADAccount.getText().toString().toLowerCase();
        String strADPWD = txtPWD.getText().toString();

        String strAccount = txtAccount.getText().toString();
        String strOraclePWD = txtOraclePWD.getText().toString();

		SharedPreferences.Editor editor = spSetting.edit();
		
		editor.putString("ECSADAccount", strADAccount );
        editor.putString("ECSADPWD", strADPWD );

        editor.putString("ECSOracleAccount", strAccount );
        editor.putString("ECSOraclePWD", strOraclePWD );

        // For example, checked sound and unchecked vibration store ECSSound=1 and ECSShock=0.
        iSound = checkBox1.isChecked() == true ? 1 : 0;
    	editor.putInt("ECSSound", iSound );
    	iShock = checkBox2.isChecked() == true ? 1 : 0;
    	editor.putInt("ECSShock", iShock );

    	if(rbTime1.isChecked()){
            editor.putInt("ECSAccountCheckDay", 1 );
        }else if(rbTime2.isChecked()){
            editor.putInt("ECSAccountCheckDay", 3 );
        }else if(rbTime3.isChecked()){
            editor.putInt("ECSAccountCheckDay", 5 );
        }else if(rbTime4.isChecked()){
            editor.putInt("ECSAccountCheckDay", 7 );
        }

        // Only the Zoiper and default buttons are written here; other dial types are kept as the
        // group listener stored them.
        if(rbDial2.isChecked()){
            editor.putInt("ECSAccountDialType", 2 );
        }else if(rbDial4.isChecked()){
            editor.putInt("ECSAccountDialType", 4 );
        }

    	editor.apply();

        // With an empty AD account or password the values are still stored, but no check runs and
        // a prompt asks the user to set and verify the AD account first.
        if(!strADAccount.equals("") && !strADPWD.equals("")){
            if(!strAccount.equals("") && !strOraclePWD.equals("")) {
                // Mode "0" when both Oracle account and password are filled, "3" otherwise, the
                // same split as in onCreate.
                new ECSUtility.Call_WS_CheckAD(mContext, mActivity, tvLofinStatus, "0", null, fromActivity).execute(strADAccount, strADPWD,"");
            }else{
                new ECSUtility.Call_WS_CheckAD(mContext, mActivity, tvLofinStatus, "3", null, fromActivity).execute(strADAccount, strADPWD,"");
            }
        }else{
            CommonUtility.showDialog("請先設定並驗證AD帳號密碼!", "提示", mActivity);
        }
    }

    private void CancelSetting(){
    	// Confirmation closes the screen without storing anything; edits in the fields are
    	// dropped.
    	new AlertDialog.Builder(this).setTitle("確認訊息").setMessage("您確認要不存檔離開設定畫面 ?")
        .setPositiveButton("確認", new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which) {
				    finish();
			}
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Tells the user the named app is missing; on confirm, it stores type 4 and selects the
     * default button, which also fires the group listener and writes 4 again.
     */
    private void CheckDialApk(String App){
        new AlertDialog.Builder(this).setTitle("確認訊息").setMessage("您尚未安裝"+App+", 請先安裝該APP").setPositiveButton("確認", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = spSetting.edit();
                editor.putInt("ECSAccountDialType", 4 );
                editor.commit();

                rbDial4.setChecked(true);
                rbDial1.setChecked(false);
                rbDial2.setChecked(false);
                rbDial3.setChecked(false);
            }
        }).show();
    }

    public void onBackPressed() {

        // Reads the stored values, not the fields, so typed but unsaved credentials do not unlock
        // back navigation; ECSLoginADSuccess and ECSLoginInTime must both be set to something
        // other than "N".
        if( spSetting.getString("ECSADAccount","").equals("") ||
                spSetting.getString("ECSADPWD","").equals("") ||
                spSetting.getString("ECSLoginADSuccess","N").equals("N") ||
                spSetting.getString("ECSLoginInTime","N").equals("N")
        ) {
            Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), "請先設定並驗證AD帳號密碼!", Snackbar.LENGTH_LONG).show();
        }else{
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_finish);
        }
    }

    /**
     * Click handler with the View parameter a layout onClick attribute needs.
     */
    public void SaveSettingAccount(View v) {
        SaveSetting();
    }

    /**
     * Every close, including from the cancel dialog or onRestart, uses the slide animation.
     */
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.slide_finish);
    }

    /**
     * Opens face registration, passing the stored AD account, not the text in the field, under the
     * "Training" key.
     */
    public void FaceSetting(View v) {
        Intent i = new Intent(mContext,FaceAddActivity.class);

        Bundle bd = new Bundle();
        bd.putString("Training",spSetting.getString("ECSADAccount",""));

        i.putExtras(bd);

        startActivity(i);
    }

    /**
     * Clears only the fields; stored values stay until SaveSetting runs.
     */
    public void ClearAD(View v){
         txtADAccount.setText("");
         txtPWD.setText("");
    }

    public void ClearOracle(View v){
        txtAccount.setText("");
        txtOraclePWD.setText("");
    }
}
