/*
 * Groups the app's background server calls as static AsyncTask subclasses, each created with new
 * and run with execute(...) from a screen that passes in its views, a progress dialog and the
 * "ECSMobileOffice" SharedPreferences. Each doInBackground sends a SOAP request through
 * HttpUtility.GetWSSoapObject or a JSON POST through HttpClient. It splits the '@'-separated reply
 * fields into strings or lists of HashMaps and returns a short status code such as "Y", "N" or
 * "E". Each onPostExecute reads that code on the main thread to fill adapters, swap badge icons,
 * dismiss the dialog, or open dialogs and activities, and most return early when the activity is
 * finishing. The tasks share state through preference keys such as ECSLoginInTime, ECSLoginResult
 * and ECSNextRecord, and some start others: the credential check can start the day-setup,
 * login-audit, login-check or Check_Oracle tasks, a workflow confirmation reloads the workflow
 * list, and a scan confirmation leads into the sign-in call.
 */
package com.torletec.ecsmobileoffice.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Adapter.AnnounceAdapter;
import com.torletec.ecsmobileoffice.Adapter.AttendanceAdapter;
import com.torletec.ecsmobileoffice.Adapter.MyItemAdapter;
import com.torletec.ecsmobileoffice.Adapter.PLMAdapter;
import com.torletec.ecsmobileoffice.Adapter.WorkflowAdapter;
import com.torletec.ecsmobileoffice.Common.BitmapUtility;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Common.HttpUtility;
import com.torletec.ecsmobileoffice.Function.BookingActivity;
import com.torletec.ecsmobileoffice.Function.ElearningScanner;
import com.torletec.ecsmobileoffice.Function.ExtensionFragment;
import com.torletec.ecsmobileoffice.Function.LeaveActivity;
import com.torletec.ecsmobileoffice.Function.MyNameCardActivity;
import com.torletec.ecsmobileoffice.Function.ScannerLoginActivity;
import com.torletec.ecsmobileoffice.Function.VisitorActivity;
import com.torletec.ecsmobileoffice.Function.WorkflowViewActivity;
import com.torletec.ecsmobileoffice.LoginActivity;
import com.torletec.ecsmobileoffice.MainActivity;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.io.CloseMode;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Holds no state of its own; each member is a static nested AsyncTask. An AsyncTask instance can
 * be executed only once, so every caller, including the chains inside this class, creates a new
 * instance for each call.
 */
public class ECSUtility {

    /**
     * Asks the CheckLoginInfo service whether the account's login is still valid and stores the
     * answer in ECSLoginInTime. On "N" it also opens LoginActivity, unless face recognition is
     * switched on in ECSFaceRecognition.
     */
    public static class Call_CheckLogin extends AsyncTask<String, String, String> {
        SharedPreferences spSetting;
        /**
         * Holds the trimmed reply; it stays null when the account is empty, the service returns
         * null, or the call throws, and that null is what doInBackground returns.
         */
        String strCheckLogin;
        Context mContext;

        public Call_CheckLogin(Context mContext){
            this.mContext = mContext;
            // Uses the same preferences file name as every other task here, so the ECSLoginInTime
            // flag written below is the one the other tasks and screens read.
            spSetting = mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
        }

        @Override
        protected String doInBackground(String... params) {
            // 用SoapObject建立查詢條件
            try{

                // params[0] is the account name; an empty string skips the call entirely, so no
                // flag is written and the task returns null.
                if(!params[0].equals("")) {
                    String WsdlMethodName = "CheckLoginInfo";

                    SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                    request.addProperty("strADAccount", params[0]);
                    SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://apps.corp.example/Android/WebService.asmx", request);

                    if (result != null) {
                        SharedPreferences.Editor editor = spSetting.edit();
                        // Only property 0 of the reply is read. Any trimmed value other than
                        // exactly "N", for example "Y" or an unexpected code, is stored as logged
                        // in.
                        strCheckLogin = result.getProperty(0).toString().trim();
                        if (strCheckLogin.equals("N")) {
                            editor.putString("ECSLoginInTime", "N");
                            // commit() writes synchronously, so the "N" flag is on disk before
                            // LoginActivity starts and reads the preferences.
                            editor.commit();
                            //畫面上顯示登入畫面
                            if (spSetting.getString("ECSFaceRecognition", "N").equals("N")) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, LoginActivity.class);
                                mContext.startActivity(intent);
                            }
                        } else {
                            editor.putString("ECSLoginInTime", "Y");
                            editor.commit();
                        }
                    }
                }
            }
            catch (Exception e) {
               // A Toast cannot be shown from the worker thread, so the exception text goes
               // through publishProgress and is displayed by onProgressUpdate.
               publishProgress("Error:" + e.toString());
            }

            return strCheckLogin;
        }

        // the error's Toast, on the main thread
        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the single "Error:..." string that doInBackground passed to
            // publishProgress.
            Toast.makeText(mContext, values[0], Toast.LENGTH_LONG).show();
        }


        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result)
        {
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sends the account name and a check-day count to AD_LOGIN_CHECK_DAY_SETUP. Call_WS_CheckAD
     * starts it with ECSAccountCheckDay, which defaults to 1. The reply is returned, but
     * onPostExecute does nothing with it.
     */
    public static class Call_WS_CheckDay_Setup extends AsyncTask<String, String, String> {
        String strCheckLogin;

        @Override
        protected String doInBackground(String... params) {
            // 用SoapObject建立查詢條件
            try{

                // params[0] is the account and params[1] the day count as a string; an empty
                // account skips the call and the task returns null.
                if(!params[0].equals("")) {
                    String WsdlMethodName = "AD_LOGIN_CHECK_DAY_SETUP";

                    SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                    request.addProperty("ADAccount", params[0]);
                    request.addProperty("CheckDay", params[1]);
                    SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                    if (result != null) {
                        // The trimmed first property is kept only as the task's return value;
                        // nothing is written to preferences and no view is touched.
                        strCheckLogin = result.getProperty(0).toString().trim();
                    }
                }
            }
            catch (Exception e) {
            }

            return strCheckLogin;
        }


        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result)
        {
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Fetches the user's name-card data from Get_PersonalData and builds a vCard from it. When the
     * service answers "Y", it hands a QR-image request for that vCard to
     * MyNameCardActivity.WF_Show.
     */
    public static class Call_WS_PersonalData extends AsyncTask<String, String, String> {

        Activity mActivity;
        Context mContext;
        SharedPreferences spSetting;
        /**
         * Holds the URL-encoded vCard text; it is filled only when the reply flag is "Y" and
         * otherwise stays an empty string.
         */
        String strContent = "";

        public Call_WS_PersonalData(Context mContext,  Activity mActivity){
            this.mContext = mContext;
            this.mActivity = mActivity;
            spSetting = mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "N" when the service returns null or the call throws, so onPostExecute shows
            // nothing.
            String resultData = "N";
            try {
                // 用SoapObject建立查詢條件
                String WsdlMethodName = "Get_PersonalData";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("ADAccount", params[0]);
                request.addProperty("ADPWD", params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);
                if (result != null) {
                    // The reply is flag@name@department@title@extension. For
                    // "Y@Ann@Sales@Clerk@123", data[0] is "Y" and data[1..4] fill the FN, ORG,
                    // TITLE and TEL lines of the card.
                    String[] data = result.getProperty(0).toString().trim().split("@");
                    resultData = data[0];
                    if (resultData.equals("Y")) {
                        //名片內容: 姓名、部門、職稱、分機 (vCard)
                        strContent = URLEncoder.encode("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + data[1] + "\r\nORG:" + data[2]
                                + "\r\nTITLE:" + data[3] + "\r\nTEL;TYPE=WORK:" + data[4] + "\r\nEND:VCARD", "UTF-8");
                    }
                }
            }
            catch (Exception e) {
                e.getMessage();
            }

            return resultData;
        }


        @Override
        protected void onPostExecute(String result)
        {
            // The result arrives after the network call, so a screen that is already closing is
            // left alone rather than updated.
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                try {
                    // The encoded vCard is appended as the chl parameter of a QR chart request,
                    // and MyNameCardActivity.WF_Show is given the finished address; any exception
                    // from that static call is swallowed.
                    MyNameCardActivity.WF_Show(
                            "http://chart.apis.google.com/chart?chs=200x200&cht=qr&chl=" + strContent);
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Checks the credentials held under ECSOracleAccount and ECSOraclePWD with the Check_Oracle
     * service and stores the user's result flag, name and location in preferences. On success, the
     * fromFunction code decides the next step: finishing the screen, refreshing a leave screen, or
     * returning RESULT_OK to the caller.
     */
    public static class Call_WS_CheckOracle extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        AlertDialog.Builder dialog;
        SharedPreferences spSetting;
        SoapObject result = null;
        SoapObject request = null;
        TextView tvLoginStatus;
        CustomDialog pBar;
        /**
         * Selects the success action in onPostExecute: "1" finishes the activity, "0" refreshes
         * LeaveActivity or MainActivity, and "2" returns RESULT_OK with FromActivity "SET"; any
         * other value only updates the status label.
         */
        String fromFunction;

        public Call_WS_CheckOracle(Activity mActivity, Context mContext, TextView tvLoginStatus, CustomDialog pBar, String fromFunction){
            this.mActivity = mActivity;
            this.mContext = mContext;
            this.dialog= new AlertDialog.Builder(this.mActivity);
            this.spSetting = this.mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
            this.tvLoginStatus = tvLoginStatus;
            this.pBar = pBar;
            this.fromFunction = fromFunction;
        }

        @Override
        protected String doInBackground(String... params) {
            String wfLogin = "";
            try {
                // params[0] is the account and params[1] the password. An empty account clears
                // ECSLoginResult, ECSLoginUserName and ECSLoginLocationID and returns "", which
                // onPostExecute treats as a failure.
                if(!params[0].equals("")) {
                    // 用SoapObject建立查詢條件
                    String WsdlMethodName = "Check_Oracle";

                    request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                    request.addProperty("OraAcconnt", params[0]);
                    request.addProperty("OraPWD", params[1]);
                    result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);
                    if (result != null) {
                        // Keeps only fields 0 and 3 of the reply. For "Y@Ann@x@12", wfLogin
                        // becomes "Y@12". A reply with fewer than four fields throws here before
                        // wfLogin is assigned, so the catch clears the keys and "" is returned.
                        wfLogin = result.getProperty(0).toString().trim().split("@")[0]+"@"+result.getProperty(0).toString().trim().split("@")[3];

                        SharedPreferences.Editor editor = spSetting.edit();
                        // Field 0 is the result flag, field 1 the user name and field 3 the
                        // location id; field 2 is not stored.
                        editor.putString("ECSLoginResult", result.getProperty(0).toString().trim().split("@")[0]);
                        editor.putString("ECSLoginUserName", result.getProperty(0).toString().trim().split("@")[1]);
                        editor.putString("ECSLoginLocationID", result.getProperty(0).toString().trim().split("@")[3]);
                        editor.commit();
                    }
                }else{
                    SharedPreferences.Editor editor = spSetting.edit();
                    editor.putString("ECSLoginResult", "");
                    editor.putString("ECSLoginUserName", "");
                    editor.putString("ECSLoginLocationID", "");
                    editor.commit();
                }
            }
            catch (Exception e) {
                // Any failure, including a short reply, leaves the three login keys empty, so
                // screens that read them see no validated login.
                SharedPreferences.Editor editor = spSetting.edit();
                editor.putString("ECSLoginResult", "");
                editor.putString("ECSLoginUserName", "");
                editor.putString("ECSLoginLocationID", "");
                editor.commit();
            }
            // Returns "" when the account was empty, the service returned null or the call threw.
            return wfLogin;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String loginResult) {
            if (mActivity.isFinishing()) {
                return;
            }

            // The dialog is dismissed before any branch runs, so it closes on success and on
            // failure alike.
            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            // An empty result splits to a single empty field, which is not "Y", so a skipped or
            // failed check lands in this failure branch.
            if(!loginResult.split("@")[0].equals("Y")){
                if(tvLoginStatus == null) {
                    // With no status label, the caller gets a settings dialog in mode "2"; with a
                    // label, only its text changes.
                    CommonUtility.showSettingDialog("帳號驗證失敗","需先確認有效 Oracle 帳號密碼才能使用此功能 !",mActivity,mContext,"2");
                }else{
                    tvLoginStatus.setText(R.string.setting_check_oracle);
                }
            }
            else{
                if(tvLoginStatus!=null)tvLoginStatus.setText(R.string.setting_login);
                if(fromFunction.equals("1")){
                    mActivity.finish();
                }else if(fromFunction.equals("0")){
                    // Dispatch depends on the runtime class name, so moving or renaming
                    // LeaveActivity or MainActivity makes this branch do nothing after a
                    // successful check.
                    String mName = mActivity.getClass().getName();
                    if(mName.equals("com.torletec.ecsmobileoffice.Function.LeaveActivity")){
                        LeaveActivity.ShowData();
                    }else if(mName.equals("com.torletec.ecsmobileoffice.MainActivity")){
                        MainActivity.OpenLeaveURL();
                    }
                }else if(fromFunction.equals("2")) {
                    // setResult is called before onBackPressed, so the caller's onActivityResult
                    // receives RESULT_OK with FromActivity "SET" when this screen closes.
                    Bundle bundle = new Bundle();
                    bundle.putString("FromActivity", "SET");

                    //將Bundle物件Assign給intent
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.onBackPressed();
                }
            }
        }
    }

    /**
     * Checks the account and password with the Check_AD service and records "Y" or "N" in
     * ECSLoginADSuccess. Depending on fromType, it also sets ECSLoginInTime and starts a follow-up
     * task. On the main thread, it then finishes the screen, refreshes it, or chains into
     * Call_WS_CheckOracle.
     */
    public static class Call_WS_CheckAD extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        SharedPreferences spSetting;
        TextView tvLoginStatus;
        /**
         * fromType selects the caller's flow ("0" to "5"); fromActivity "0" suppresses the
         * background follow-up calls and is passed on as Call_WS_CheckOracle's fromFunction.
         */
        String fromType,fromActivity;
        CustomDialog pBar;

        public Call_WS_CheckAD(Context mContext, Activity mActivity, TextView tvLoginStatus, String fromType, CustomDialog pBar, String fromActivity){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.spSetting = mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
            this.tvLoginStatus = tvLoginStatus;
            this.fromType = fromType;
            this.pBar = pBar;
            this.fromActivity = fromActivity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            //登入WS Check AD
            String resultLogin = "N";
            try {
                // An empty account returns "N" without contacting the service or writing any
                // preference.
                if(!params[0].equals("")) {
                    // 用SoapObject建立查詢條件
                    String WsdlMethodName = "Check_AD";

                    SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                    request.addProperty("ADAccount", params[0]);
                    request.addProperty("ADPWD", params[1]);
                    SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);
                    if (result != null) {
                        // Only an exact "Y" as property 0 counts as success; any other reply
                        // writes ECSLoginADSuccess "N".
                        if(result.getProperty(0).toString().trim().equals("Y")) {
                            resultLogin = "Y";
                            SharedPreferences.Editor editor = spSetting.edit();

                            editor.putString("ECSLoginADSuccess", "Y");
                            // For fromType "1" and "4", only ECSLoginADSuccess is written;
                            // ECSLoginInTime and the follow-up tasks are left untouched.
                            if(!fromType.equals("1") && !fromType.equals("4")) {
                                editor.putString("ECSLoginInTime", "Y");

                                // fromType "0" and "3" start the day-setup check. Every other type
                                // that reaches this point, such as "2" or "5", starts the login
                                // audit instead. In both cases the stored account name is sent in
                                // lowercase.
                                if(fromType.equals("0") || fromType.equals("3")) {
                                    if(!fromActivity.equals("0")) {
                                        // The check-day count comes from ECSAccountCheckDay as an
                                        // int and is sent as text, defaulting to "1" when the key
                                        // is absent.
                                        new Call_WS_CheckDay_Setup().execute(spSetting.getString("ECSADAccount", "").toLowerCase(), String.valueOf(spSetting.getInt("ECSAccountCheckDay", 1)));
                                    }
                                }else{
                                    if(!fromActivity.equals("0")) {
                                        new Call_UpdateLoginInfo().execute(spSetting.getString("ECSADAccount", "").toLowerCase());
                                    }
                                }
                            }
                            // A single commit writes ECSLoginADSuccess and, when set,
                            // ECSLoginInTime together.
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = spSetting.edit();
                            editor.putString("ECSLoginADSuccess", "N");
                            editor.commit();
                        }
                    }
                }
            }
            catch (Exception e) {
                // Errors are swallowed and "N" is returned, which onPostExecute handles as a wrong
                // account or password.
                e.getMessage();
            }

            return resultLogin;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String OAlogin)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(OAlogin.equals("Y")){
                if(tvLoginStatus!=null)tvLoginStatus.setText(R.string.setting_adlogin);
                // fromType "2" records ECSFaceRecognitionCheck "Y", dismisses the dialog and
                // finishes the screen.
                if(fromType.equals("2")){
                    SharedPreferences.Editor editor = spSetting.edit();
                    editor.putString("ECSFaceRecognitionCheck", "Y");
                    editor.commit();

                    //Dismiss Dialog
                    if(pBar!=null && pBar.isShowing()){
                        pBar.cancel();
                        pBar.setCanceledOnTouchOutside(true);
                    }

                    mActivity.finish();
                }else if(fromType.equals("1") || fromType.equals("3") || fromType.equals("4") || fromType.equals("5")){
                    //Dismiss Dialog
                    if(pBar!=null && pBar.isShowing()){
                        pBar.cancel();
                        pBar.setCanceledOnTouchOutside(true);
                    }

                    // fromType "1" re-runs the login-validity check for the stored account right
                    // after a successful credential check.
                    if(fromType.equals("1")){
                        new Call_CheckLogin(mContext).execute(spSetting.getString("ECSADAccount", ""));
                    }else if(fromType.equals("4")){
                        // fromType "4" refreshes by runtime class name: the extension and
                        // participants screens reload ExtensionFragment, and the booking screen
                        // reloads BookingActivity.
                        String mName = mActivity.getClass().getName();
                        if(mName.equals("com.torletec.ecsmobileoffice.Function.ExtensionActivity") || mName.equals("com.torletec.ecsmobileoffice.Function.ParticipantsActivity")) {
                            ExtensionFragment.ShowData();
                        }

                        if(mName.equals("com.torletec.ecsmobileoffice.Function.BookingActivity")){
                            BookingActivity.ShowData();
                        }
                    }else if(fromType.equals("5")){
                        // fromType "5" closes the scanner sign-in view through its static method.
                        ScannerLoginActivity.CloseSign();
                    }
                }else{
                    if(fromType.equals("0")) {
                        // fromType "0" goes on to check the stored Check_Oracle credentials. The
                        // dialog is not dismissed here because Call_WS_CheckOracle dismisses it.
                        // The third argument is not read by that task.
                        new Call_WS_CheckOracle(mActivity,mContext,tvLoginStatus,pBar,fromActivity).execute(spSetting.getString("ECSOracleAccount",""),spSetting.getString("ECSOraclePWD",""),"");
                    }
                }
            }else{
                // On failure, types "1" and "4" get a settings dialog; every other type gets the
                // status label text plus a Snackbar on the activity's content view.
                if(fromType.equals("1")||fromType.equals("4")){
                    CommonUtility.showSettingDialog("帳號驗證失敗", "需先確認有效 AD 帳號密碼才能使用 MobileOffice2.0 !", mActivity, mContext, "2");
                }else{
                    if(tvLoginStatus!=null) {
                        tvLoginStatus.setText(R.string.input_ad_account_pwd);
                    }

                    Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content), mActivity.getResources().getString(R.string.ad_account_pwd_error), Snackbar.LENGTH_LONG).show();
                }

                //Dismiss Dialog
                if (pBar != null && pBar.isShowing()) {
                    pBar.cancel();
                    pBar.setCanceledOnTouchOutside(true);
                }
            }
        }
    }

    /**
     * Reads two pending counts from GetCount, one tagged "WF" and one tagged "MY", and draws each
     * as a badge on its icon button. A count of "0" or any failure shows the plain icons.
     */
    public static class Call_WS_WF_COUNT extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        ImageButton imageWFAlarm;
        ImageButton imageMyAlarm;
        /**
         * Holds the two parsed count entries; it is cleared at the start of each run.
         */
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        SharedPreferences spSetting;

        public Call_WS_WF_COUNT(final Context mContext, Activity mActivity, SharedPreferences spSetting, ImageButton imageWFAlarm, ImageButton imageMyAlarm){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.spSetting = spSetting;
            this.imageWFAlarm = imageWFAlarm;
            this.imageMyAlarm = imageMyAlarm;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String wfRecord = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetCount";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("OracleAccount",  params[0]);
                request.addProperty("OraclePWD",  params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                if(result !=null)
                {
                    // Exactly two properties are required, each "type@count", for example "WF@3"
                    // and "MY@0"; any other count leaves wfRecord "N".
                    if(result.getPropertyCount() == 2) {
                        HashMap<String, Object> map_WF = new HashMap<String, Object>();
                        map_WF.put("msgType", result.getProperty(0).toString().trim().split("@")[0]);
                        map_WF.put("msgCount", result.getProperty(0).toString().trim().split("@")[1]);

                        hm.add(map_WF);

                        HashMap<String, Object> map_MY = new HashMap<String, Object>();
                        map_MY.put("msgType", result.getProperty(1).toString().trim().split("@")[0]);
                        map_MY.put("msgCount", result.getProperty(1).toString().trim().split("@")[1]);

                        hm.add(map_MY);

                        // "Y" is set only after both entries parsed, so a malformed second
                        // property throws before this and both icons fall back to plain.
                        wfRecord = "Y";
                    }
                }
            }
            catch (Exception e)
            {
            }

            return wfRecord;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            // Both base bitmaps are decoded on every run because the badge is drawn onto a copy
            // built from the plain image.
            Bitmap wfBitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.workflow);
            Bitmap myItemBitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.needapproval);

            if(result.equals("Y")){
                // Entries are matched by their msgType tag rather than by position, so the service
                // may return "MY" before "WF".
                for (HashMap<String, Object> map : hm) {
                    if (map.get("msgType").toString().equals("WF")) {
                        // The count is compared as text. "0" keeps the plain icon, and any other
                        // string, such as "3", is handed to generatorCountIcon to draw the badge.
                        if(map.get("msgCount").toString().equals("0")){
                            imageWFAlarm.setImageBitmap(wfBitmap);
                        }else{
                            imageWFAlarm.setImageBitmap(BitmapUtility.generatorCountIcon(mActivity,wfBitmap,map.get("msgCount").toString()));
                        }
                    }
                    if (map.get("msgType").toString().equals("MY")) {
                        if(map.get("msgCount").toString().equals("0")){
                            imageMyAlarm.setImageBitmap(myItemBitmap);
                        }else{
                            imageMyAlarm.setImageBitmap(BitmapUtility.generatorCountIcon(mActivity,myItemBitmap,map.get("msgCount").toString()));
                        }
                    }
                }
            }else {
                // A failed or malformed reply resets both buttons to their plain icons, so an old
                // badge does not remain.
                imageWFAlarm.setImageBitmap(wfBitmap);
                imageMyAlarm.setImageBitmap(myItemBitmap);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Records a login with the UpdateLoginInfo service for the lowercase account name passed in
     * params[0]. The reply and any error are ignored, and the task returns null.
     */
    public static class Call_UpdateLoginInfo extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            //Audit Login record
            try{
                if(!params[0].equals("")) {
                    String WsdlMethodName = "UpdateLoginInfo";

                    SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                    request.addProperty("strADAccount", params[0]);
                    HttpUtility.GetWSSoapObject(WsdlMethodName, "https://apps.corp.example/Android/WebService.asmx", request);
                }
            }
            catch (Exception e) {
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(final String result)
        {
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads the announcement list with the stored credentials and binds it to the ListView through
     * AnnounceAdapter. It ends by dismissing the dialog and stopping the pull-to-refresh spinner.
     */
    public static class Call_WS_Announce extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        SharedPreferences spSetting;
        SwipeRefreshLayout refreshSensorLayout;
        ListView listView;
        String queryData;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();

        public Call_WS_Announce(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView, SwipeRefreshLayout refreshSensorLayout, String queryData, SharedPreferences spSetting){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            this.queryData = queryData;
            this.spSetting = spSetting;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Three outcomes: "Y" after any reply (even one with no usable rows), "E" when the
            // service returns null, and "N" when parsing or the call throws.
            String wfRecord = "Y";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetAnnounceData";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                // The credentials come from ECSADAccount and ECSADPWD in preferences, so the
                // arguments given to execute() are not read.
                request.addProperty("ADAccount", spSetting.getString("ECSADAccount",""));
                request.addProperty("ADPWD", spSetting.getString("ECSADPWD",""));
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);
                if(result !=null)
                {
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        // Each property is flag@date@title@id@department; rows whose flag is not
                        // "Y" are skipped. For "Y@d@Notice@7@HR", the title is "Notice", the date
                        // "d", the id "7" and the department "HR".
                        if(result.getProperty(i).toString().trim().split("@")[0].equals("Y")) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("msgTitle", result.getProperty(i).toString().trim().split("@")[2]);//標題
                            map.put("msgDate", result.getProperty(i).toString().trim().split("@")[1]);//日期
                            map.put("msgDept", result.getProperty(i).toString().trim().split("@")[4]);//部門名稱
                            map.put("msgID", result.getProperty(i).toString().trim().split("@")[3]);//表頭Key值
                            hm.add(map);
                        }
                    }
                }else{
                    wfRecord = "E";
                }
            }
            catch (Exception e)
            {
                wfRecord = "N";
            }

            return wfRecord;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                // Keys and view ids pair up by position; the null key keeps the arrays aligned so
                // R.id.announce receives no map value.
                AnnounceAdapter adapter = new AnnounceAdapter(mActivity, mContext, listView, hm,
                        R.layout.detail_announce,
                        new String[]{"msgTitle", "msgDate", "msgID", null, "msgDept"},
                        new int[]{R.id.tvAnnounceTitle, R.id.tvAnnounceDate, R.id.tvAnnounceID, R.id.announce, R.id.tvAnnounceDept});

                listView.setAdapter(adapter);
                listView.setTextFilterEnabled(true);
            }else if(result.equals("E")) {
                // A null reply ("E") opens the settings dialog; an exception ("N") shows nothing,
                // and the list keeps its previous adapter.
                CommonUtility.showSettingDialog("帳號驗證失敗","需先確認有效 AD 帳號密碼才能使用此功能 !",mActivity, mContext, "2");
            }

            // These cleanup steps run for every outcome, so a failed load still stops both
            // progress indicators.
            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout !=null) refreshSensorLayout.setRefreshing(false);
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads one announcement body by its header id (params[0]) from GetAnnounceDetailData and
     * shows it as HTML in a scrollable TextView.
     */
    public static class Call_WS_AnnounceBody extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        TextView textView;
        String announceBody;

        public Call_WS_AnnounceBody(final Context mContext, Activity mActivity, CustomDialog pBar, TextView textView){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.textView = textView;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String wfRecord = "Y";

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetAnnounceDetailData";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("HeaderID",  params[0]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                if(result !=null)
                {
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        // Each pass overwrites announceBody, so with several properties only field
                        // 0 of the last one is kept; with none, it stays null.
                        announceBody = result.getProperty(i).toString().trim().split("@")[0];
                    }
                }else{
                    // A null reply returns "", which is neither "Y" nor handled separately, so
                    // only the dialog is dismissed.
                    wfRecord = "";
                }
            }
            catch (Exception e)
            {
                wfRecord = "N";
            }

            return wfRecord;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                // ScrollingMovementMethod lets a long body scroll inside the TextView, and
                // Html.fromHtml renders the body's markup as styled text.
                textView.setMovementMethod(new ScrollingMovementMethod());
                textView.setText(Html.fromHtml(announceBody));
            }

            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout !=null) refreshSensorLayout.setRefreshing(false);
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Counts today's visitor bookings from GetVisitorBookingByPerson and shows the number as a
     * badge on the visitor icon button.
     */
    public static class Call_WS_Visitor_List_Count extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        ImageButton imgBtnIcon;
        /**
         * Running total of rows dated today; it starts at 0 for each new task instance.
         */
        int RecordCount = 0;

        public Call_WS_Visitor_List_Count(Context mContext, Activity mActivity, ImageButton imgBtnIcon){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.imgBtnIcon = imgBtnIcon;
        }

        @Override
        protected String doInBackground(String... params) {
            String wfRecord = "N";

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetVisitorBookingByPerson";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("adAccount", params[0]);
                request.addProperty("password", params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName,  "https://apps.corp.example/Android/WebService.asmx", request);

                if(result !=null)
                {
                    // Today's date uses the device's default time zone and the zero-padded
                    // yyyy/MM/dd pattern; a row counts only when its first field matches this text
                    // exactly.
                    SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd");
                    String Now = time.format(new Date(System.currentTimeMillis()));
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        if(result.getProperty(i).toString().trim().split("@")[0].equals(Now)) RecordCount++;
                    }

                    // The count is returned as text, for example "2", and that string is drawn as
                    // the badge.
                    wfRecord = String.valueOf(RecordCount);
                }else{
                    // A null reply becomes "0"; an exception leaves "N". Both end up as the plain
                    // icon.
                    wfRecord = "0";
                }
            }
            catch (Exception e)
            {
            }

            return wfRecord;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            Bitmap visitorBitmap = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.visitor);
            // "N", "0" and "" all show the plain icon; any other value is drawn onto it as a count
            // badge.
            if(result.equals("N")||result.equals("0")||result.equals("")){
                imgBtnIcon.setImageBitmap(visitorBitmap);
            }else{
                imgBtnIcon.setImageBitmap(BitmapUtility.generatorCountIcon(mActivity,visitorBitmap,result));
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads every visitor booking of the account from GetVisitorBookingByPerson. Each row is
     * formatted into date-and-time, visitor and reason lines and shown through a SimpleAdapter,
     * with a no-data label when the list is empty.
     */
    public static class Call_WS_Visitor_List extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        SwipeRefreshLayout refreshLayout;
        ListView listView;
        TextView tvNoData;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        int RecordCount = 0;

        public Call_WS_Visitor_List(Context mContext, Activity mActivity, ListView listView, CustomDialog pBar, TextView tvNoData, SwipeRefreshLayout refreshLayout){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.listView = listView;
            this.pBar = pBar;
            this.tvNoData = tvNoData;
            this.refreshLayout = refreshLayout;
        }

        @Override
        protected String doInBackground(String... params) {
            String wfRecord = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetVisitorBookingByPerson";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("adAccount", params[0]);
                request.addProperty("password", params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName,  "https://apps.corp.example/Android/WebService.asmx", request);

                if(result !=null)
                {
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        RecordCount++;
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("DateTime", result.getProperty(i).toString().trim().split("@")[0]+"\u3000"+result.getProperty(i).toString().trim().split("@")[1]+"~"+result.getProperty(i).toString().trim().split("@")[2]);
                        map.put("Company", "訪客："+result.getProperty(i).toString().trim().split("@")[3]+"\u3000"+result.getProperty(i).toString().trim().split("@")[4]+"\u3000(人數："+result.getProperty(i).toString().trim().split("@")[5]+")");
                        map.put("Reason", "事由："+result.getProperty(i).toString().trim().split("@")[6]);//事由

                        hm.add(map);
                    }

                    // "Y" is returned even for an empty reply, so onPostExecute can show the
                    // no-data label.
                    wfRecord = "Y";
                }
            }
            catch (Exception e)
            {
            }

            return wfRecord;
        }

        @Override
        protected void onPostExecute(final String result)
        {
            // "N" changes nothing in the list; only the dialog is closed below.
            if(result.equals("Y")) {
                if(tvNoData !=null)tvNoData.setVisibility(View.GONE);
                if (RecordCount > 0) {
                    // The adapter is built on the application context, and keys and view ids pair
                    // up by position.
                    SimpleAdapter adapter = new SimpleAdapter(mActivity.getApplicationContext(), hm,
                            R.layout.detail_visitorview,
                            new String[]{"DateTime", "Company", "Reason"},
                            new int[]{R.id.tv_VisitorDateTime, R.id.tv_VisitorCompany, R.id.tv_VisitorReason});

                    listView.setAdapter(adapter);
                    listView.setTextFilterEnabled(true);
                } else {
                    if (tvNoData != null) tvNoData.setVisibility(View.VISIBLE);
                }
            }

            // The dialog is cancelled whenever one was given, without checking whether it is still
            // showing.
            if(pBar!=null){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sends a new visitor booking built from the constructor's fields, under the account in
     * params[0], to VisitorBooking_List_Insert_By_ADAccount. It then reports success or failure in
     * a dialog.
     */
    public static class Call_WS_Visitor_Insert extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        String VisitDate,STime,ETime,Company,Visitor,VisitorCount,VisitReason,OthersReason,IntoOffice;
        CustomDialog pBar;

        public Call_WS_Visitor_Insert(Context mContext, Activity mActivity, CustomDialog pBar, String VisitDate, String STime, String ETime, String Company, String Visitor, String VisitorCount, String VisitReason, String OthersReason, String IntoOffice){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.VisitDate = VisitDate;
            this.STime = STime;
            this.ETime = ETime;
            this.Company = Company;
            this.Visitor = Visitor;
            this.VisitorCount = VisitorCount;
            this.VisitReason = VisitReason;
            this.OthersReason = OthersReason;
            this.IntoOffice = IntoOffice;
        }

        @Override
        protected String doInBackground(String... params) {
            String wfResult = "N";
            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "VisitorBooking_List_Insert_By_ADAccount";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("strADAccount",  params[0]);
                request.addProperty("strVisitDate",  VisitDate);
                request.addProperty("strVisitSTime",  STime);
                request.addProperty("strVisitETime",  ETime);
                request.addProperty("strCompany",  Company);
                request.addProperty("strVisitor",  Visitor);
                request.addProperty("strPersonCount",  VisitorCount);
                request.addProperty("strVisitReason",  VisitReason);
                request.addProperty("strOthersReason",  OthersReason);
                request.addProperty("strIntoOffice",  IntoOffice);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://apps.corp.example/Android/WebService.asmx", request);

                if(result !=null)
                {
                    // The trimmed first property is the outcome; only "Y" is treated as a
                    // successful insert.
                    wfResult = result.getProperty(0).toString().trim();
                }else{
                    // A null reply becomes "", and an exception leaves "N"; both produce the
                    // failure dialog.
                    wfResult = "";
                }
            }
            catch (Exception e)
            {
            }

            return wfResult;
        }


        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(result.equals("Y")) {
                // The success dialog has a single button, which opens the booking list through
                // VisitorActivity's static method.
                new AlertDialog.Builder(mActivity).setTitle("訪客登記").setMessage("新增成功").setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        VisitorActivity.OpenVisitorView();
                    }
                }).create().show();
            }else{
                // Every result other than "Y" lands here, including "" and "N".
                CommonUtility.showDialog("新增失敗","訪客登記",mActivity);
            }
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Sends an approve or reject decision for the given notification ids, with the stored
     * credentials, to ConfirmWF. Unless the call failed outright, it clears the list and reloads
     * it with Call_WS_WF, reusing the same dialog and buttons.
     */
    public static class Call_WS_ConfirmWF extends AsyncTask<String, String, String> {
        Context mContext;
        Activity mActivity;
        AlertDialog.Builder dialog;
        SharedPreferences spSetting;
        SoapObject result = null;
        SoapObject request = null;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        ListView listView;
        /**
         * The account is read from preferences when the task is built, while the password is read
         * later in doInBackground.
         */
        String oracleAccounr;
        /**
         * The notification ids arrive as one string from the caller and are sent unchanged as NID,
         * together with the RESULT and COMMENT values.
         */
        String NIDList,confirmResult,confirmComment;
        TextView tvWFNoRecord;
        Button btWFApprove,btWFReject;

        public Call_WS_ConfirmWF(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView,
                                 SwipeRefreshLayout refreshSensorLayout, String NidList, String confirmResult, String confirmComment,
                                 SharedPreferences spSetting, TextView tvWFNoRecord, Button btWFApprove, Button btWFReject){
            this.mActivity = mActivity;
            this.mContext = mContext;
            this.dialog= new AlertDialog.Builder(this.mActivity);
            this.spSetting = spSetting;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            oracleAccounr = spSetting.getString("ECSOracleAccount", "");
            NIDList = NidList;
            this.confirmResult = confirmResult;
            this.confirmComment = confirmComment;
            this.tvWFNoRecord = tvWFNoRecord;
            this.btWFApprove = btWFApprove;
            this.btWFReject = btWFReject;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // 用SoapObject建立查詢條件
            String wfResult = "";
            try
            {
                String WsdlMethodName = "ConfirmWF";

                request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("USERNAME", oracleAccounr);
                request.addProperty("PWD", spSetting.getString("ECSOraclePWD", ""));
                request.addProperty("NID", NIDList);
                request.addProperty("RESULT", confirmResult);
                request.addProperty("COMMENT", confirmComment);
                result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);
                if(result !=null)
                {
                    wfResult = result.getProperty(0).toString().trim();
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;
        }


        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String Confirmresult)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            // Only "N" is treated as a network failure. Any other reply, including "", goes on to
            // reload the list.
            if(Confirmresult.equals("N")){
                this.dialog.setTitle("執行失敗").setMessage("請先確認您的網路狀況是否正常").setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                    }
                });

                // The builder was created in the constructor, so the title, message and button are
                // set on it here and then shown.
                this.dialog.create();
                this.dialog.show();
            }else{
                //執行待辦事項搜尋
                if (pBar != null) {
                    // The same dialog is shown again and made non-cancellable while the list
                    // reloads; Call_WS_WF dismisses it when done.
                    pBar.setCanceledOnTouchOutside(false);
                    pBar.show();
                }
                // Removing the adapter first clears the old rows, so decided items do not stay
                // visible during the reload.
                listView.setAdapter(null);
                // The reload passes "BEGIN_DATE DESC" as the OrderBy argument, so the refreshed
                // list is sorted by that column, newest first.
                new Call_WS_WF(mContext,mActivity,pBar,listView,refreshSensorLayout,"",spSetting,tvWFNoRecord,btWFApprove,btWFReject).execute(spSetting.getString("ECSOracleAccount",""),spSetting.getString("ECSOraclePWD",""),"BEGIN_DATE DESC");
            }
        }
    }

    /**
     * Loads item categories with their counts and links from Get_PLM_ITEM with the given
     * credentials and binds them through PLMAdapter. It also sets the hint text and a play icon
     * depending on whether a particular package is installed.
     */
    public static class Call_WS_PLMWF extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        ListView listView;
        SharedPreferences spSetting;
        TextView tvNoRecord;
        ImageView playIcon;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        /**
         * Number of parsed rows; it decides between showing the list and showing the no-record
         * text.
         */
        int wfRecord = 0;

        public Call_WS_PLMWF(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView, SwipeRefreshLayout refreshSensorLayout, SharedPreferences spSetting, TextView tvNoRecord, ImageView playIcon){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            this.spSetting = spSetting;
            this.tvNoRecord = tvNoRecord;
            this.playIcon = playIcon;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Starts as "Y" and becomes "N" only when the call or parsing throws, so a null reply
            // is treated as an empty list.
            String wfResult = "Y";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "Get_PLM_ITEM";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("OracleAccount",  params[0]);
                request.addProperty("OraclePWD",  params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                if(result !=null)
                {
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        wfRecord++;
                        //Title,Count,Link
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // A row with fewer than three fields throws, so the task returns "N" and
                        // none of the rows parsed so far are shown.
                        map.put("msgTitle", result.getProperty(i).toString().trim().split("@")[0]);
                        map.put("msgCount", result.getProperty(i).toString().trim().split("@")[1]);
                        map.put("msgLink", result.getProperty(i).toString().trim().split("@")[2]);

                        hm.add(map);
                    }
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }


            if(result.equals("Y")) {
                // The label stays visible in both branches; only its text changes, to a connection
                // hint when there are rows or a no-record message when there are none.
                if(tvNoRecord!=null)tvNoRecord.setVisibility(View.VISIBLE);

                if(wfRecord>0) {

                    PLMAdapter adapter = new PLMAdapter(mActivity, mContext ,listView, hm,
                            R.layout.detail_plm,
                            new String[]{"msgTitle", "msgCount", "msgLink",null,null},
                            new int[]{R.id.tvTitle, R.id.tvCount, R.id.tvLink, R.id.plmLayout, R.id.gotoPLM});

                    listView.setAdapter(adapter);

                    listView.setTextFilterEnabled(true);

                    if(tvNoRecord !=null) {
                        tvNoRecord.setText(mActivity.getResources().getString(R.string.plm_need_vpn));
                        // Checks whether the package named here is installed on the device; the
                        // play icon is shown only when it is missing. The icon is touched only
                        // when a label was supplied.
                        Boolean isAPKinstalled = CommonUtility.checkApkExist(mContext,"com.paloaltonetworks.globalprotect");
                        if(!isAPKinstalled){
                            playIcon.setVisibility(View.VISIBLE);
                        }else{
                            playIcon.setVisibility(View.GONE);
                        }
                    }
                }else{
                    if(tvNoRecord !=null) {
                        tvNoRecord.setText(mActivity.getResources().getString(R.string.plm_no_record));

                        playIcon.setVisibility(View.GONE);
                    }
                }
            }else if(result.equals("E")) {
                CommonUtility.showSettingDialog("帳號驗證失敗","需先確認有效 Oracle 帳號密碼才能使用此功能 !",mActivity, mContext, "2");
            }

            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout !=null) refreshSensorLayout.setRefreshing(false);
        }
    }

    /**
     * Loads the user's own workflow items from Get_MY_ITEM2 and binds them through MyItemAdapter.
     * Tapping a row opens WorkflowViewActivity for that row's notification id.
     */
    public static class Call_WS_MyWFItem extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        ListView listView;
        SharedPreferences spSetting;
        TextView tvNoRecord;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        int wfRecord = 0;

        public Call_WS_MyWFItem(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView, SwipeRefreshLayout refreshSensorLayout, SharedPreferences spSetting, TextView tvNoRecord){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            this.spSetting = spSetting;
            this.tvNoRecord = tvNoRecord;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Becomes "Y" as soon as the call returns, so a null reply is an empty list; an
            // exception resets it to "N".
            String wfResult = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "Get_MY_ITEM2";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("OracleAccount",  params[0]);
                request.addProperty("OraclePWD",  params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                wfResult = "Y";
                if(result !=null)
                {
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        // A row whose first field is "N" marks the result "E". Later rows are
                        // still parsed, but "E" stays and the list is not shown.
                        if(result.getProperty(i).toString().trim().split("@")[0].equals("N")){
                            wfResult = "E";
                        }else {
                            wfRecord++;
                            //Title,Date,NID,Item Type,Item Key,WF Status
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // Six fields are read per row, so a row with fewer throws and the task
                            // returns "N".
                            map.put("msgTitle", result.getProperty(i).toString().trim().split("@")[0]);
                            map.put("msgDate", result.getProperty(i).toString().trim().split("@")[1]);
                            map.put("msgNID", result.getProperty(i).toString().trim().split("@")[2]);
                            map.put("msgItemType", result.getProperty(i).toString().trim().split("@")[3]);
                            map.put("msgItemKey", result.getProperty(i).toString().trim().split("@")[4]);
                            map.put("msgWFStatus", result.getProperty(i).toString().trim().split("@")[5]);//WF Status

                            hm.add(map);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            // Here the dialog and refresh spinner stop before the list is bound, so they close
            // even when the settings dialog follows.
            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout != null) refreshSensorLayout.setRefreshing(false);

            if(result.equals("Y")) {
                if(tvNoRecord!=null)tvNoRecord.setVisibility(View.VISIBLE);
                if(wfRecord>0) {

                    MyItemAdapter adapter = new MyItemAdapter(mActivity, mContext, hm,
                            R.layout.detail_my_wfitem,
                            new String[]{"msgTitle", "msgDate", "msgNID","msgItemType","msgItemKey","msgWFStatus",null},
                            new int[]{R.id.tv_WFTitle2, R.id.tv_WFDate2, R.id.tv_WFNID2, R.id.tv_WFItemType2, R.id.tv_WFItemKey2, R.id.myItemLayout, R.id.tv_WFStatus2});

                    listView.setAdapter(adapter);
                    listView.setTextFilterEnabled(true);
                    // The listener reads the notification id from the tapped row's tv_WFNID2 view,
                    // not from hm. It passes that id, the stored credentials, the location and
                    // FromActivity "MWI" in the bundle.
                    listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                                TextView txtNid = (TextView) view.findViewById(R.id.tv_WFNID2);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("NtfId", (String) txtNid.getText());
                                bundle.putSerializable("OracleAccount", spSetting.getString("ECSOracleAccount", ""));
                                bundle.putSerializable("OraclePWD", spSetting.getString("ECSOraclePWD", ""));
                                bundle.putSerializable("LocationID", spSetting.getString("ECSLoginLocationID", ""));
                                bundle.putSerializable("FromActivity", "MWI");
                                //將Bundle物件assign給intent
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(mActivity, WorkflowViewActivity.class);
                                mActivity.startActivity(intent);
                        }
                    });
                    // The no-record label is hidden only when rows were bound; with zero rows it
                    // stays visible.
                    if(tvNoRecord !=null) tvNoRecord.setVisibility(View.GONE);
                }
            }else if(result.equals("E")) {
                CommonUtility.showSettingDialog("帳號驗證失敗","需先確認有效 Oracle 帳號密碼才能使用此功能 !",mActivity, mContext, "2");
            }
        }


    }

    /**
     * Loads pending workflow notifications from GetWFNotiRequest in the requested order and binds
     * them through WorkflowAdapter, together with the approve and reject buttons. A rejected
     * credential clears the stored login keys and opens the settings dialog.
     */
    public static class Call_WS_WF extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        ListView listView;
        String queryData,sortString;
        SharedPreferences spSetting;
        TextView tvNoRecord;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        /**
         * Number of rows parsed; the adapter is built only when it is above zero.
         */
        int wfRecord = 0;
        Button btWFApprove,btWFReject;

        public Call_WS_WF(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView, SwipeRefreshLayout refreshSensorLayout, String queryData, SharedPreferences spSetting, TextView tvNoRecord, Button btWFApprove, Button btWFReject){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            this.queryData = queryData;
            this.spSetting = spSetting;
            this.tvNoRecord = tvNoRecord;
            this.btWFApprove = btWFApprove;
            this.btWFReject = btWFReject;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String wfResult = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                // params[2] is both the OrderBy sent to the service and the sort string later
                // handed to WorkflowAdapter.
                sortString = params[2];
                String WsdlMethodName = "GetWFNotiRequest";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("OracleAccount",  params[0]);
                request.addProperty("OraclePWD",  params[1]);
                request.addProperty("OrderBy",  params[2]);//排序
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                // Once the call returns, the result is "Y" even for a null reply, which shows the
                // no-record label.
                wfResult = "Y";
                if(result !=null)
                {
                    for(int i =0;i <result.getPropertyCount();i++)
                    {
                        // A row whose first field is "N" sets "E" and clears ECSLoginResult,
                        // ECSLoginUserName and ECSLoginLocationID, so later screens treat the
                        // login as not validated.
                        if(result.getProperty(i).toString().trim().split("@")[0].equals("N")){
                            wfResult = "E";
                            SharedPreferences.Editor editor = spSetting.edit();
                            editor.putString("ECSLoginResult", "");
                            editor.putString("ECSLoginUserName", "");
                            editor.putString("ECSLoginLocationID", "");
                            editor.commit();
                        }else {
                            wfRecord++;
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // Fields used: 0 sender, 1 title, 2 date, 5 notification id, 6 item
                            // type, 7 item key, 8 comment, 9 type; 3 and 4 are not read. A row
                            // needs at least ten fields, or the task returns "N".
                            map.put("msgTitle", result.getProperty(i).toString().trim().split("@")[1]);
                            map.put("msgDate", result.getProperty(i).toString().trim().split("@")[2]);
                            map.put("msgNID", result.getProperty(i).toString().trim().split("@")[5]);
                            map.put("msgFrom", result.getProperty(i).toString().trim().split("@")[0]);
                            map.put("msgItemType", result.getProperty(i).toString().trim().split("@")[6]);
                            map.put("msgItemKey", result.getProperty(i).toString().trim().split("@")[7]);
                            map.put("msgUserComment", result.getProperty(i).toString().trim().split("@")[8]);
                            map.put("msgWFTYPE", result.getProperty(i).toString().trim().split("@")[9]);
                            // Every row starts unchecked; the adapter binds this value to the
                            // cb_WF checkbox.
                            map.put("msgCheck", "N");
                            hm.add(map);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final String result) {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                if(tvNoRecord!=null)tvNoRecord.setVisibility(View.VISIBLE);
                if(wfRecord>0) {

                    // The two null keys keep the key and id arrays aligned, so wf_Detail and
                    // tv_WFREQ receive no map value.
                    WorkflowAdapter adapter = new WorkflowAdapter(mActivity, mContext ,listView, hm, sortString,
                            R.layout.detail_workflow,btWFApprove,btWFReject,
                            new String[]{"msgTitle", "msgDate", "msgNID","msgFrom","msgItemType","msgItemKey","msgCheck",null,"msgUserComment","msgWFTYPE",null},
                            new int[]{R.id.tv_WFTitle, R.id.tv_WFDate, R.id.tv_WFNID, R.id.tv_WFFrom, R.id.tv_WFItemType, R.id.tv_WFItemKey,R.id.cb_WF,R.id.wf_Detail,R.id.tv_WFCommon,R.id.tv_WFType,R.id.tv_WFREQ});

                    listView.setAdapter(adapter);

                    listView.setTextFilterEnabled(true);
                    if(tvNoRecord !=null) tvNoRecord.setVisibility(View.GONE);
                }
            }else if(result.equals("E")) {
                CommonUtility.showSettingDialog("帳號驗證失敗","需先確認有效 Oracle 帳號密碼才能使用此功能 !",mActivity, mContext, "2");
            }

            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout != null) refreshSensorLayout.setRefreshing(false);
        }
    }

    /**
     * Re-reads the notification list and picks the row at the position stored in ECSClickRecordNo.
     * It loads that notification into the WebView through WorkflowViewActivity.WF_Show, or closes
     * the view when no such row exists, and writes ECSNextRecord "Y" or "N" for the screen to
     * read.
     */
    public static class Call_WS_WF_Next extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        ProgressBar progressBar;
        String queryData;
        SharedPreferences spSetting;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        /**
         * The account and password are kept from the call's arguments so onPostExecute can place
         * them in the page request.
         */
        String Account,PWD;
        WebView wvWF;

        public Call_WS_WF_Next(final Context mContext, Activity mActivity, ProgressBar progressBar, String queryData, SharedPreferences spSetting, WebView wvWF){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.progressBar = progressBar;
            this.queryData = queryData;
            this.spSetting = spSetting;
            this.wvWF = wvWF;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // "0" means no next notification; onPostExecute then closes the view.
            String wfResult = "0";
            Account = params[0];
            PWD = params[1];
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetWFNotiRequest";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("OracleAccount",  params[0]);
                request.addProperty("OraclePWD",  params[1]);
                request.addProperty("OrderBy",  params[2]);//排序
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                if(result !=null)
                {
                    // A first row flagged "N" means the credentials were rejected, so the whole
                    // list is treated as empty.
                    if(!result.getProperty(0).toString().trim().split("@")[0].equals("N")){
                        // The stored position must be a valid index: with 3 rows, position 2 is
                        // read, while position 3 sets ECSNextRecord "N" and keeps "0".
                        if(spSetting.getInt("ECSClickRecordNo",0) <= result.getPropertyCount() - 1){
                            // Field 5 is the notification id, the same field Call_WS_WF stores as
                            // msgNID.
                            wfResult = result.getProperty(spSetting.getInt("ECSClickRecordNo",0)).toString().trim().split("@")[5];

                            SharedPreferences.Editor editor = spSetting.edit();
                            editor.putString("ECSNextRecord", "Y");
                            editor.commit();
                        }else{
                            SharedPreferences.Editor editor = spSetting.edit();
                            editor.putString("ECSNextRecord", "N");
                            editor.commit();
                        }
                    }else{
                        SharedPreferences.Editor editor = spSetting.edit();
                        editor.putString("ECSNextRecord", "N");
                        editor.commit();
                    }

                }else{
                    SharedPreferences.Editor editor = spSetting.edit();
                    editor.putString("ECSNextRecord", "N");
                    editor.commit();
                }
            }
            catch (Exception e)
            {
                // Any exception also records "N", so the screen sees no next record and
                // onPostExecute closes the view.
                SharedPreferences.Editor editor = spSetting.edit();
                editor.putString("ECSNextRecord", "N");
                editor.commit();
            }

            return wfResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final String result) {
            if (mActivity.isFinishing()) {
                return;
            }

            if(!result.equals("0")) {
                // Uri.encode escapes the account and password; the notification id is appended
                // unencoded after the already percent-encoded request path.
                WorkflowViewActivity.WF_Show(progressBar, wvWF, "http://erpap.corp.example:8000/OA_HTML/fndvald.jsp?username=" + Uri.encode(Account) + "&password=" + Uri.encode(PWD) + "&requestUrl=%2fOA_HTML%2fOA.jsp%3fOAFunc%3dFND_WFNTF_DETAILS%26NtfId%3d" + result);
            }else{
                //沒有下一個了，關閉這頁
                WorkflowViewActivity.FinishActivity();
            }

        }
    }

    /**
     * Downloads the face model file to params[0]/params[1] unless it already exists, and on a
     * completed write sets ECSFacePB to "Y". The task returns "Y" or "N", but onPostExecute
     * ignores it.
     */
    public static class Call_DownloadPB extends AsyncTask<String, String, String> {
        SharedPreferences spSetting;

        public Call_DownloadPB(SharedPreferences spSetting) {
            this.spSetting = spSetting;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            String downloadResult="Y";
            File file = new File(params[0]+"/"+params[1]);
            // An existing file skips the download and returns "Y" without touching ECSFacePB.
            if(!file.exists()) {
                try {
                    URL url = new URL(HttpUtility.ServiceURL("https://hr.corp.example/NewAndroid/download/face.pb"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream finput = connection.getInputStream();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is passed on to write2SDFromInput unchanged.
                    int length = connection.getContentLength();    //获取文件大小
                    if (finput != null) {
                        File pb = CommonUtility.write2SDFromInput(params[0], params[1], finput, length);    //将流保存到指定路径的文件中
                        if (pb != null) {  //证明下载并写入完成
                            SharedPreferences.Editor editor = spSetting.edit();
                            editor.putString("ECSFacePB","Y");
                            editor.commit();
                        } else {
                            downloadResult = "N";
                        }
                    } else {
                        downloadResult = "N";
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception during connection, reading or writing turns the result into
                    // "N", and ECSFacePB is left as it was.
                    downloadResult = "N";
                }
            }
            return downloadResult;
        }
        @Override
        protected void onPostExecute(String result) {
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Loads the employee list from Get_EMP_LIST2 into a Spinner and finds the row belonging to the
     * signed-in account. For the "ABS" screen, when there is more than one employee, it puts an
     * all-employees entry first.
     */
    public static class Call_WS_EmpList extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        Spinner spinner;
        CustomDialog pBar;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();

        SharedPreferences spSetting;
        ListView listAttendView;
        SwipeRefreshLayout refreshAttendLayout;
        TextView tvAttendNoRecord;
        /**
         * FromActivity picks the caller: "ABS" adds the all-employees entry and selects position
         * 0, while "ATD" selects the user's own row.
         */
        String YYYY,MM,DD,FromActivity = "";
        /**
         * Property index of the user's own row; it stays 0 when no row matches.
         */
        int iSelect = 0;

        public Call_WS_EmpList(final Context mContext, Activity mActivity, CustomDialog pBar, Spinner spinner, ListView listAttendView, SwipeRefreshLayout refreshAttendLayout, SharedPreferences spSetting, TextView tvAttendNoRecord, String YYYY, String MM, String FromActivity,String DD){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.spinner = spinner;
            this.spSetting = spSetting;
            this.listAttendView = listAttendView;
            this.refreshAttendLayout = refreshAttendLayout;
            this.tvAttendNoRecord = tvAttendNoRecord;
            this.YYYY = YYYY;
            this.MM = MM;
            this.DD = DD;
            this.FromActivity = FromActivity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String wfResult = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "Get_EMP_LIST2";
                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("OracleAccount",  params[0]);
                request.addProperty("OraclePWD",  params[1]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                if(result !=null)
                {
                    // "Y" is set once a reply arrives; any row flagged "N" turns it into "E", and
                    // the spinner is left unfilled.
                    wfResult = "Y";
                    for(int i =0;i <result.getPropertyCount();i++) {
                        if(result.getProperty(i).toString().trim().split("@")[0].equals("N")){
                            wfResult = "E";
                        }else {
                            // The user's row is the one whose field 1 equals ECSOracleAccount,
                            // ignoring case. Its property index is kept for the "ATD" selection.
                            if (result.getProperty(i).toString().trim().split("@")[1].toLowerCase().equals(spSetting.getString("ECSOracleAccount", "").toLowerCase())) {
                                iSelect = i;

                                if(FromActivity.equals("ABS")) {
                                    // With more than one employee, an entry labelled "全部" is
                                    // inserted at position 0, using the user's own id from field 2
                                    // and manager flag "Y". For rows A, User, B, the list becomes
                                    // all, A, User, B.
                                    if(result.getPropertyCount() > 1) {
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("msgFullName", "全部");
                                        map.put("msgPID", result.getProperty(i).toString().trim().split("@")[2]);
                                        map.put("msgISManager", "Y");

                                        //插入第一筆主管的資料
                                        hm.add(0, map);
                                    }
                                }
                            }

                            // Every employee row, including the user's own, is added with manager
                            // flag "N". Without the inserted entry, list positions match property
                            // indexes, so iSelect points at the user in "ATD" mode.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("msgFullName", result.getProperty(i).toString().trim().split("@")[0]);
                            map.put("msgPID", result.getProperty(i).toString().trim().split("@")[2]);
                            map.put("msgISManager", "N");

                            hm.add(map);
                        }
                    }
                }else{
                    wfResult = "N";
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;

        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                // Name, id and manager flag are bound to hidden or visible fields of spinner_emp,
                // so a selection can read the row's id and flag from its views.
                SimpleAdapter adapter = new SimpleAdapter(mContext, hm,
                        R.layout.spinner_emp,
                        new String[]{"msgFullName", "msgPID", "msgISManager"},
                        new int[]{R.id.tvName, R.id.tvPID, R.id.tvIsManager});

                spinner.setAdapter(adapter);

                // setSelection with animate false changes the selection without an animation.
                if(FromActivity.equals("ATD")) spinner.setSelection(iSelect, false);//刷新預設為使用者名字
                else spinner.setSelection(0, false);//預設為全部
            }else{
                // The dialog is dismissed here only on failure; on success the spinner is filled
                // and the dialog is left showing.
                if(pBar!=null && pBar.isShowing()){
                    pBar.cancel();
                    pBar.setCanceledOnTouchOutside(true);
                }

                if(result.equals("E")) {
                    CommonUtility.showSettingDialog("帳號驗證失敗","需先確認有效 Oracle 帳號密碼才能使用此功能 !",mActivity, mContext, "2");
                }
            }
        }
    }

    /**
     * Loads one month of attendance for the employee id in params[2] from GetEmployeeAttendance2
     * and binds the daily rows through AttendanceAdapter. It ends by dismissing the dialog and
     * stopping the refresh spinner.
     */
    public static class Call_WS_Attendance extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        ListView listView;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        int wfRecord = 0;
        String YYYY,MM;
        TextView tvNoRecord;
        SharedPreferences spSetting;

        public Call_WS_Attendance(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView, SwipeRefreshLayout refreshSensorLayout
                , SharedPreferences spSetting, TextView tvNoRecord, String YYYY, String MM){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            this.spSetting = spSetting;
            this.tvNoRecord = tvNoRecord;
            this.YYYY = YYYY;
            this.MM = MM;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String wfResult = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "GetEmployeeAttendance2";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                // Year and month come from the constructor; params[0] and params[1] are not read.
                request.addProperty("YYYY",  YYYY);
                request.addProperty("MM",  MM);
                request.addProperty("PID",  params[2]);
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                // "Y" is set once the call returns, so a null reply shows the no-record label.
                wfResult = "Y";
                if(result != null)
                {
                    for(int i =0;i < result.getPropertyCount();i++)
                    {
                        wfRecord++;
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Thirteen fields are read per row, so a row with fewer throws and the
                        // whole result becomes "N".
                        map.put("msgDate", result.getProperty(i).toString().trim().split("@")[0]);//日期
                        map.put("msgWeek", result.getProperty(i).toString().trim().split("@")[1]);//星期
                        map.put("msgIn", result.getProperty(i).toString().trim().split("@")[2]);//上班
                        map.put("msgOut", result.getProperty(i).toString().trim().split("@")[3]);//下班
                        map.put("msgAbsence", result.getProperty(i).toString().trim().split("@")[4]);//曠職
                        map.put("msgLate", result.getProperty(i).toString().trim().split("@")[5]);//遲到
                        map.put("msgEarly", result.getProperty(i).toString().trim().split("@")[6]);//早退
                        map.put("msgLeave", result.getProperty(i).toString().trim().split("@")[7]);//請假說明
                        map.put("msgHoliday", result.getProperty(i).toString().trim().split("@")[8]);//假日
                        map.put("msgAbnormal", result.getProperty(i).toString().trim().split("@")[9]);//異常狀態
                        map.put("msgAType", result.getProperty(i).toString().trim().split("@")[10]);//假別
                        map.put("msgATime", result.getProperty(i).toString().trim().split("@")[11]);//時間
                        map.put("msgAHour", result.getProperty(i).toString().trim().split("@")[12]);//時數

                        hm.add(map);
                    }
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                if(tvNoRecord != null) tvNoRecord.setVisibility(View.VISIBLE);
                if(wfRecord>0){
                    // The key and id arrays both hold fifteen entries and pair up by position; the
                    // two null keys line up with layout ids that receive no map value.
                    AttendanceAdapter adapter = new AttendanceAdapter(mActivity, mContext,
                            hm,
                            R.layout.detail_attendance,
                            new String[]{"msgDate", "msgWeek", "msgIn", "msgOut", "msgAbsence", "msgLate","msgEarly", "msgLeave", "msgHoliday", "msgAbnormal", null, null,"msgAType", "msgATime","msgAHour"},
                            new int[]{R.id.tv_attDate, R.id.tv_attDay, R.id.tv_attIn, R.id.tv_attOut,
                                    R.id.tv_ABSENCE_TIME, R.id.tv_LATE, R.id.tv_EARLY, R.id.tv_LEAVE,
                                    R.id.attendance_layout, R.id.attendance_inout_layout, R.id.attendance_abnormal_layout,R.id.attendance_absence_layout,
                                    R.id.tv_aType,R.id.tv_aTime,R.id.tv_aHour});

                    listView.setAdapter(adapter);
                    listView.setTextFilterEnabled(true);
                    if(tvNoRecord!=null)tvNoRecord.setVisibility(View.GONE);
                }
            }
            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout != null) refreshSensorLayout.setRefreshing(false);
        }
    }

    /**
     * Lists leave records for the date in DD from Get_EmpAbsence2, for the employee or group saved
     * in preferences, and binds them through a SimpleAdapter with a no-record label when the list
     * is empty.
     */
    public static class Call_WS_Absence extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        ListView listView;
        CustomDialog pBar;
        SwipeRefreshLayout refreshSensorLayout;
        ArrayList<HashMap<String, Object>> hm = new ArrayList<HashMap<String, Object>>();
        int wfRecord = 0;
        String DD;
        TextView tvNoRecord;
        SharedPreferences spSetting;

        public Call_WS_Absence(final Context mContext, Activity mActivity, CustomDialog pBar, ListView listView, SwipeRefreshLayout refreshSensorLayout
                , SharedPreferences spSetting, TextView tvNoRecord,String DD){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.pBar = pBar;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = listView;
            this.spSetting = spSetting;
            this.tvNoRecord = tvNoRecord;
            this.DD = DD;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String wfResult = "N";
            hm.clear();

            // 用SoapObject建立查詢條件
            try
            {
                String WsdlMethodName = "Get_EmpAbsence2";

                SoapObject request = new SoapObject("http://tempuri.org/", WsdlMethodName);
                request.addProperty("DATE",  DD);
                // PID is sent as id@flag from ECSSearchPID and ECSSearchPID_ISManager, for example
                // "123@Y" for the all-employees entry that Call_WS_EmpList adds.
                request.addProperty("PID",  spSetting.getString("ECSSearchPID","") + "@" + spSetting.getString("ECSSearchPID_ISManager",""));
                SoapObject result = HttpUtility.GetWSSoapObject(WsdlMethodName, "https://hr.corp.example/NewAndroid/Webservice.asmx", request);

                wfResult = "Y";
                if(result != null)
                {
                    for(int i =0;i < result.getPropertyCount();i++)
                    {
                        wfRecord++;
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The row is split once and reused; it needs eight fields, or the task
                        // returns "N".
                        String[] listdata = result.getProperty(i).toString().trim().split("@");
                        map.put("msgDapt", listdata[0]);//部門
                        map.put("msgName", listdata[1]);//員工姓名
                        map.put("msgComments", listdata[2]);//假別
                        // Dates and times are joined as start~end; the status text has its U+3000
                        // full-width spaces replaced by ordinary spaces.
                        map.put("msgDate", listdata[3]+"~"+listdata[4]);//假期
                        map.put("msgTime", listdata[5]+"~"+listdata[6]);//時間
                        map.put("msgStatus", listdata[7].replace('\u3000',' '));//審核狀態

                        hm.add(map);
                    }
                }
            }
            catch (Exception e)
            {
                wfResult = "N";
            }

            return wfResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            // With zero rows the no-record label is shown; "N" leaves the label and list
            // unchanged.
            if(result.equals("Y")) {
                if(wfRecord>0){
                    SimpleAdapter adapter = new SimpleAdapter(mContext, hm,
                            R.layout.detail_absence,
                            new String[]{"msgDapt", "msgName", "msgComments", "msgDate", "msgTime", "msgStatus"},
                            new int[]{R.id.tv_absenceEmpDept, R.id.tv_absenceEmp, R.id.tv_absence_type, R.id.tv_absenceDate, R.id.tv_absenceTime, R.id.tv_absence_status});

                    listView.setAdapter(adapter);
                    listView.setTextFilterEnabled(true);
                    if(tvNoRecord!=null)tvNoRecord.setVisibility(View.GONE);
                }else{
                    if(tvNoRecord != null) tvNoRecord.setVisibility(View.VISIBLE);
                }
            }
            if(pBar!=null && pBar.isShowing()){
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            if(refreshSensorLayout != null) refreshSensorLayout.setRefreshing(false);
        }
    }

    /**
     * Posts the account and class code as JSON to the input-scan endpoint to record a class
     * sign-in. It then shows the class name or a wrong-date message in a dialog, and the button
     * either closes the scanner view or opens the login view depending on Status.
     */
    public static class CallELAPI extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        String ClassName;
        /**
         * Status comes from the caller, which reads it from ELSwitch: 1 makes the dialog button
         * open the login view, and any other value closes the scanner view.
         */
        int Status;

        public CallELAPI(final Context mContext, Activity mActivity,int Status){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.Status = Status;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String apiResult = "N";

            // A new client is created for each call and closed in the finally block, whether the
            // request succeeds or throws.
            CloseableHttpClient httpClient = HttpClients.createDefault();
            String url = HttpUtility.ServiceURL("https://hr.corp.example/ApiBridge/api/Scanner/input-scan");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "application/json;charset=utf-8");

            try {
                JSONObject param = new JSONObject();
                param.put("AD", params[0]);
                param.put("ClassCode", params[1]);
                StringEntity postBody = new StringEntity(param.toString());
                httpPost.setEntity(postBody);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                // A status other than 200, or any exception, leaves "N" and sends onPostExecute to
                // the failure dialog.
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    String result = EntityUtils.toString(response.getEntity(), "utf-8");
                    // Cuts the value after the "data" key by position: +7 skips the key's four
                    // letters plus the quote, colon and quote. For {"code":0,"data":"Math"}, the
                    // cut ends at the last quote and gives "Math". Any other spacing or field
                    // order shifts the cut.
                    String jsonData = result.substring(result.indexOf("data")+7,result.lastIndexOf("\""));
                    ClassName = jsonData;
                    // "NOT_CLASS_DATE" is a distinct outcome; any other value counts as success
                    // and is shown as the class name.
                    if(jsonData.equals("NOT_CLASS_DATE")) apiResult = "NOT_CLASS_DATE";
                    else apiResult = "Y";
                }
            }catch (Exception e){
                e.getMessage();
            }finally {
                httpClient.close(CloseMode.GRACEFUL);
            }

            return apiResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                new AlertDialog.Builder(mActivity).setTitle("學習網簽到").setMessage("您已完成 " + ClassName + " 課程之簽到").setNegativeButton( "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        if (Status != 1) {
                            //Call to Main Page
                            ElearningScanner.CloseView();
                        } else {
                            //Call to Login Page
                            ElearningScanner.OpenLoginView();
                        }
                    }
                }).create().show();
            }else if(result.equals("NOT_CLASS_DATE")){
                new AlertDialog.Builder(mActivity).setTitle("學習網簽到").setMessage("簽到失敗，非該課程上課日期！").setNegativeButton( "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        if (Status != 1) {
                            //Call to Main Page
                            ElearningScanner.CloseView();
                        } else {
                            //Call to Login Page
                            ElearningScanner.OpenLoginView();
                        }
                    }
                }).create().show();
            }else{
                // With no reply, ClassName is still null and the message reads "null : 簽到失敗". The
                // scanner view closes at once rather than from the dialog button.
                CommonUtility.showDialog(ClassName+" : 簽到失敗","學習網簽到",mActivity);
                ElearningScanner.CloseView();
            }
        }
    }

    /**
     * Asks the get-scan endpoint how to handle a scanned class code for the account. "Y" asks the
     * user to confirm a walk-in enrolment before signing in; "D" signs in at once;
     * ACCOUNT_NOT_ACTIVE and failures show a message.
     */
    public static class CallConfirmAPI extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        String AD,ClassCode;
        int Status;
        SharedPreferences spSetting;

        public CallConfirmAPI(final Context mContext, Activity mActivity,SharedPreferences spSetting){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.spSetting = spSetting;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String apiResult = "N";
            AD = params[0];
            ClassCode = params[1];
            // Status is read from ELSwitch at run time, and the dialog buttons use it to choose
            // between closing the scanner view and opening the login view.
            Status = spSetting.getInt("ELSwitch",0);

            CloseableHttpClient httpClient = HttpClients.createDefault();
            String url = HttpUtility.ServiceURL("https://hr.corp.example/ApiBridge/api/Scanner/get-scan");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "application/json;charset=utf-8");

            try {
                JSONObject param = new JSONObject();
                param.put("AD", AD);
                param.put("ClassCode", ClassCode);
                StringEntity postBody = new StringEntity(param.toString());
                httpPost.setEntity(postBody);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    String result = EntityUtils.toString(response.getEntity(), "utf-8");
                    // Uses the same position-based cut of the "data" value as CallELAPI, so it
                    // needs the same reply layout.
                    String jsonData = result.substring(result.indexOf("data")+7,result.lastIndexOf("\""));
                    // "Y" means confirmation is needed, ACCOUNT_NOT_ACTIVE is passed through, and
                    // any other value becomes "D" for a direct sign-in; non-200 replies and
                    // exceptions stay "N".
                    if(jsonData.equals("Y")) {
                        apiResult = "Y";
                    }else{
                        if(jsonData.equals("ACCOUNT_NOT_ACTIVE")) apiResult = "ACCOUNT_NOT_ACTIVE";
                        else apiResult = "D";
                    }
                }
            }catch (Exception e){
                e.getMessage();
            }finally {
                httpClient.close(CloseMode.GRACEFUL);
            }

            return apiResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (mActivity.isFinishing()) {
                return;
            }

            if(result.equals("Y")) {
                //再次確認是否加簽或退簽
                new AlertDialog.Builder(mActivity).setTitle("學習網簽到").setMessage("是否確認現場加選此課程？").setPositiveButton( "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        new CallELAPI(mContext, mActivity,Status).execute(AD, ClassCode);
                    }
                }).setNegativeButton( "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        new AlertDialog.Builder(mActivity).setTitle("學習網簽到").setMessage("您已取消加選此門課程").setPositiveButton( "確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { //按鈕事件
                                if (Status != 1) {
                                    //Call to Main Page
                                    ElearningScanner.CloseView();
                                } else {
                                    //Call to Login Page
                                    ElearningScanner.OpenLoginView();
                                }
                            }
                        }).create().show();
                    }
                }).create().show();

            }else if(result.equals("ACCOUNT_NOT_ACTIVE")){
                new AlertDialog.Builder(mActivity).setTitle("學習網簽到").setMessage("帳號未開通，簽到失敗！").setNegativeButton( "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        if (Status != 1) {
                            //Call to Main Page
                            ElearningScanner.CloseView();
                        } else {
                            //Call to Login Page
                            ElearningScanner.OpenLoginView();
                        }
                    }
                }).create().show();
            }else if(result.equals("D")){
                //直接寫進去
                new CallELAPI(mContext, mActivity,spSetting.getInt("ELSwitch",0)).execute(AD, ClassCode);
            }else if(result.equals("N")){
                // An "N" result shows a contact message, and its button closes the scanner view
                // regardless of Status.
                new AlertDialog.Builder(mActivity).setTitle("學習網簽到").setMessage("簽到失敗！請聯繫MIS JohnDoe #00000").setNegativeButton( "確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { //按鈕事件
                        //Call to Main Page
                        ElearningScanner.CloseView();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Asks the get-signed endpoint which classes the account has signed in to today and puts a
     * message with the class list, or a none-today message, into the TextView.
     */
    public static class CallClassSignedAPI extends AsyncTask<String, String, String> {

        Context mContext;
        Activity mActivity;
        /**
         * Signed stays null when the request fails or returns a non-200 status, and then the
         * TextView is left unchanged.
         */
        String AD, Signed;
        TextView txtSigned;
        SharedPreferences spSetting;

        public CallClassSignedAPI(final Context mContext, Activity mActivity, SharedPreferences spSetting, TextView txtSigned){
            this.mContext = mContext;
            this.mActivity = mActivity;
            this.spSetting = spSetting;
            this.txtSigned = txtSigned;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String apiResult = "N";
            AD = params[0];

            CloseableHttpClient httpClient = HttpClients.createDefault();
            String url = HttpUtility.ServiceURL("https://hr.corp.example/ApiBridge/api/Scanner/get-signed");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-type", "application/json;charset=utf-8");

            try {
                JSONObject param = new JSONObject();
                param.put("AD", AD);
                StringEntity postBody = new StringEntity(param.toString());
                httpPost.setEntity(postBody);
                CloseableHttpResponse response = httpClient.execute(httpPost);
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    String result = EntityUtils.toString(response.getEntity(), "utf-8");
                    // Same position-based cut as the other scanner calls; when the cut text is the
                    // word null, the user is told there is no signed class today.
                    String jsonData = result.substring(result.indexOf("data")+7,result.lastIndexOf("\""));
                    if(jsonData.equals("null")) {
                        //今日無已簽到課程
                        apiResult = "Null";
                        Signed = "您今日無已簽到課程";
                    }else {
                        apiResult = "Y";
                        // The trimmed data text is appended after the label as it comes, for
                        // example a comma-separated list if the service sends one.
                        Signed = "您今日已簽到課程:"+jsonData.trim();
                    }
                }
            }catch (Exception e){
                e.getMessage();
            }finally {
                httpClient.close(CloseMode.GRACEFUL);
            }

            // Returns "Y", "Null" or "N", but onPostExecute checks only whether Signed was set.
            return apiResult;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result)
        {
            // the view is set here, on the main thread
            if (Signed != null) txtSigned.setText(Signed);
        }
    }

}
