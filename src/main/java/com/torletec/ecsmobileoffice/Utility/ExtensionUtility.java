/*
 * Shows phone extension records stored in a local SQLite table in a ListView, and rebuilds that
 * table from a SOAP web service. GetPhoneList reads rows through getCursor and, depending on
 * mType, either shows only a prompt text or fills an ExtensionAdapter. When the table has no rows
 * it calls AskPhoneSync, and on confirmation that runs Call_WS_Download_Extension in the
 * background. The task replaces every row in one transaction and saves the sync time in shared
 * preferences. On success for an "EA" caller it calls GetPhoneList again, passing on the same
 * ProgressDialog, which that call then cancels.
 */
package com.torletec.ecsmobileoffice.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.Adapter.ExtensionAdapter;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.Common.HttpUtility;
import com.torletec.ecsmobileoffice.Function.ExtensionFragment;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.SQLite.ExtensionDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class ExtensionUtility {
    /**
     * mType "2" never fills the list: it shows the sync prompt on an empty table and a search hint
     * otherwise. Any other value lists the matching rows; when nothing matches, type "1" offers a
     * sync and other types show a no-match message. The cursor and helper are closed at the end.
     */
    public static void GetPhoneList (Context mContext, Activity mActivity, ListView listView, String mFilter, ProgressDialog pBar, SwipeRefreshLayout refreshSensorLayout, String mType, TextView tvExtNoRecord, String mFromActivity) {
        ExtensionDB mDBHelper = new ExtensionDB(mActivity.getApplicationContext());
        // May be null when the query throws. In mode "2" a null cursor falls to the search-hint
        // branch; in the other modes it falls to the no-record branch.
        Cursor mCursor = getCursor(mActivity, mFilter, mDBHelper);
        //隱藏更新圖示
        if(pBar != null){
            // Failures while closing the dialog are ignored so that the list still loads.
            try {
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            } catch (Exception ex) {
            }
        }
        // Hidden first; each branch below that needs the text makes it visible again.
        tvExtNoRecord.setVisibility(View.GONE);
        if (mType.equals("2")) {
            if (mCursor != null && mCursor.getCount() == 0) {
                tvExtNoRecord.setVisibility(View.VISIBLE);
                tvExtNoRecord.setText(R.string.ext_no_record);
                // No list or refresh layout is passed, since this mode lists nothing.
                AskPhoneSync(mContext, mActivity, null, null, "您尚未同步分機表, 是否要現在開始同步 ?", tvExtNoRecord, mFromActivity);
            } else {
                tvExtNoRecord.setVisibility(View.VISIBLE);
                tvExtNoRecord.setText(R.string.ext_search_input);
            }
        } else {
            if(mCursor != null && mCursor.getCount() > 0) {
                if (listView != null) {
                    ArrayList<HashMap<String, Object>> hm = new ArrayList<>();
                    // Values are read by column position 0 to 6, so they rely on the query
                    // returning _id, PreferredName, FullName, WorkPhone, Title, Department and
                    // ADAccount in that order, including the filtered select *.
                    for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                        HashMap<String, Object> fillMap = new HashMap<>();
                        fillMap.put("msgID", mCursor.getString(0));
                        fillMap.put("msgPreferredName", mCursor.getString(1));
                        fillMap.put("msgFullName", mCursor.getString(2));
                        fillMap.put("msgWorkPhone", mCursor.getString(3));
                        fillMap.put("msgTitle", mCursor.getString(4));
                        fillMap.put("msgDepartment", mCursor.getString(5));
                        fillMap.put("msgADAccount", mCursor.getString(6));
                        // Every row starts unchecked ("N"); the key is bound to the cb_Ext view.
                        fillMap.put("msgCheck", "N");
                        hm.add(fillMap);
                    }
                    // from and layout_id are parallel arrays of nine: the i-th key fills the i-th
                    // view, and the last view, phone_data, has a null key.
                    String[] from = {"msgID", "msgPreferredName", "msgFullName", "msgWorkPhone", "msgTitle", "msgDepartment", "msgADAccount", "msgCheck", null};
                    int[] layout_id = {R.id.txtExtID, R.id.txtPreferredName, R.id.txtFullName, R.id.txtWorkPhone, R.id.txtTitle, R.id.txtDepartment, R.id.txtADAccount, R.id.cb_Ext, R.id.phone_data};
                    ExtensionAdapter fillAdapter = new ExtensionAdapter(mActivity, mContext, listView, hm, mFromActivity, R.layout.detail_extension, from, layout_id);
                    listView.setAdapter(fillAdapter);
                    listView.setTextFilterEnabled(true);
                    ExtensionFragment.CheckSpeech();
                }
            } else {
                //不存在,顯示訊息
                listView.setAdapter(null);
                tvExtNoRecord.setVisibility(View.VISIBLE);
                if (mType.equals("1")){
                    tvExtNoRecord.setText(R.string.ext_no_record);
                    AskPhoneSync(mContext, mActivity, listView, refreshSensorLayout, "您尚未同步分機表, 是否要現在開始同步 ?", tvExtNoRecord, mFromActivity);
                }else{
                    tvExtNoRecord.setText(R.string.ext_search_no_record);
                }
            }
        }
        if (mCursor != null) mCursor.close();
        mDBHelper.close();
    }
    /**
     * An empty filter returns every row with the seven named columns. Otherwise a row matches when
     * the filter occurs anywhere in PreferredName, FullName, Department or Title, or starts
     * WorkPhone: filter "12" matches phone "1234" but not "5123". Any exception, including a null
     * filter, returns null.
     */
    public static Cursor getCursor(Activity mActivity, String pFilter, ExtensionDB mDBHelper) {
        Cursor ret = null;
        try {
            //如果資料庫檔案不存在，建立檔案並取得 Table
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            String[] columns = new String[]{"_id", "PreferredName", "FullName", "WorkPhone", "Title", "Department", "ADAccount"};
            if(pFilter.equals("")){
                //查詢所有記錄
                ret = db.query("ExtensionList", columns, null, null, null, null, null);
            }else{
                //使用 SQL Command 來查詢
                ret = db.rawQuery(" select * from ExtensionList where PreferredName like ? or FullName like ? or WorkPhone like ? or Department like ? or Title like ?",
                        new String[]{"%" + pFilter + "%", "%" + pFilter + "%", pFilter + "%", "%" + pFilter + "%", "%" + pFilter + "%"});
            }
        }catch(Exception ex) {
        }
        return ret;
    }
    /**
     * The positive button starts a download with a new ProgressDialog; the negative button only
     * closes the dialog.
     */
    public static void AskPhoneSync(Context mContext, Activity mActivity, final ListView listView, final SwipeRefreshLayout refreshSensorLayout, String pMessage, final TextView tvExtNoRecord, final String mFromActivity)
    {
        new AlertDialog.Builder(mActivity).setTitle("更新訊息").setMessage(pMessage)
                .setPositiveButton("同步分機表", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExtensionFragment.StopSpeech();

                        // The task's onPreExecute configures and shows this dialog.
                        ProgressDialog P_Dialog = new ProgressDialog(mActivity);
                        Call_WS_Download_Extension call_Task = new Call_WS_Download_Extension(mContext, mActivity, P_Dialog, listView, refreshSensorLayout, tvExtNoRecord, mFromActivity);
                        call_Task.execute();
                    }
                }).setNegativeButton("現在不要", null).show();
    }
    /**
     * The String params are not read. The result is "Y" after a full rebuild, "E" when the service
     * gives no response, and "N" when anything throws.
     */
    public static class Call_WS_Download_Extension extends AsyncTask<String, String, String> {
        ArrayList<HashMap<String, Object>> hm = new ArrayList<>();
        Context mContext;
        Activity mActivity;
        ListView listView;
        SwipeRefreshLayout refreshSensorLayout;
        ProgressDialog pBar;
        TextView tvExtNoRecord;
        String FromActivity;
        public Call_WS_Download_Extension(Context sContext, Activity sActivity, ProgressDialog P_Dialog, ListView lvExtension, SwipeRefreshLayout refreshSensorLayout, TextView sMessage, String sFromActivity) {
            this.mContext = sContext;
            this.mActivity = sActivity;
            this.pBar = P_Dialog;
            this.refreshSensorLayout = refreshSensorLayout;
            this.listView = lvExtension;
            this.tvExtNoRecord = sMessage;
            FromActivity = sFromActivity;
        }

        @Override
        protected String doInBackground(String... params) {
            hm.clear();
            // Stays "N" if an exception skips the assignments below, and onPostExecute then only
            // closes the dialogs.
            String ret_Message = "N";
            try {
                // Credentials come from the "ECSMobileOffice" preferences, empty strings when
                // unset.
                SharedPreferences settings = mContext.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
                SoapObject request = new SoapObject("http://tempuri.org/", "Get_PhoneData");
                request.addProperty("ADAccount", settings.getString("ECSADAccount", ""));
                request.addProperty("ADPWD", settings.getString("ECSADPWD", ""));
                SoapObject responExt = HttpUtility.GetWSSoapObject("Get_PhoneData", "https://hr.corp.example/NewAndroid/Webservice.asmx", request);
                if (responExt != null){
                    // The bar's maximum is the record count, and progress is set to each index, so
                    // it ends at count - 1.
                    pBar.setMax(responExt.getPropertyCount());
                    ExtensionDB mDBHelper = new ExtensionDB(mActivity.getApplicationContext());
                    SQLiteDatabase mDB = mDBHelper.getWritableDatabase();
                    // all or nothing: a record that can't be read leaves the old list
                    mDB.beginTransaction();
                    try {
                        //刪除 ExtensionList Table 中的資料
                        mDB.delete("ExtensionList", null, null);
                        // Each record is trimmed and split on "@": field 0 is a name, 1 a full
                        // name, 2 the phone, 3 the title, 4 the department and 5 the AD account,
                        // as in "A@B@123@T@D@acc". If a record yields fewer than six fields, the
                        // index throws, the transaction rolls back the delete and the result
                        // becomes "N". Trailing empty fields are dropped by split, so
                        // "A@B@123@T@D@" also fails.
                        for(int i = 0; i <= responExt.getPropertyCount() - 1; i++) {
                            ContentValues newRow = new ContentValues();
                            // When field 1 starts with "(" or contains "Public", it becomes
                            // PreferredName and FullName is empty; otherwise field 0 and field 1
                            // fill the two names. An empty field 1 throws here and rolls back.
                            if (responExt.getProperty(i).toString().trim().split("@")[1].substring(0, 1).equals("(")) {
                                newRow.put("PreferredName", responExt.getProperty(i).toString().trim().split("@")[1]);
                                newRow.put("FullName", "");
                            } else if (responExt.getProperty(i).toString().trim().split("@")[1].indexOf("Public") >= 0) {
                                newRow.put("PreferredName", responExt.getProperty(i).toString().trim().split("@")[1]);
                                newRow.put("FullName", "");
                            } else {
                                newRow.put("PreferredName", responExt.getProperty(i).toString().trim().split("@")[0]);
                                newRow.put("FullName", responExt.getProperty(i).toString().trim().split("@")[1]);
                            }
                            newRow.put("WorkPhone", responExt.getProperty(i).toString().trim().split("@")[2]);
                            newRow.put("Title", responExt.getProperty(i).toString().trim().split("@")[3]);
                            newRow.put("Department", responExt.getProperty(i).toString().trim().split("@")[4]);
                            newRow.put("ADAccount", responExt.getProperty(i).toString().trim().split("@")[5]);
                            //加入記錄
                            mDB.insert("ExtensionList", null, newRow);
                            pBar.setProgress(i);
                        }
                        // Reached only after every record is inserted, so the delete is kept only
                        // together with the new rows.
                        mDB.setTransactionSuccessful();
                    } finally {
                        mDB.endTransaction();
                        // The helper is closed after the transaction ends, whether or not it
                        // committed.
                        mDBHelper.close();
                    }
                    // Skipped when the rebuild throws, so the stored time marks only a complete
                    // sync.
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ECSPhoneSyncTime", simpleDateformat.format(new Date()));
                    editor.commit();
                    ret_Message = "Y";
                }else{
                    ret_Message = "E";
                }
            } catch (Exception error) {
            }
            return ret_Message;
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(String pResult) {
            // pResult is never null, since doInBackground always returns one of three strings.
            if (pResult.equals("Y")) {
                // An "EA" caller reloads the full list (empty filter, type "0"), and GetPhoneList
                // cancels pBar. Other callers get a search prompt and the dialog is dismissed
                // here.
                if (FromActivity.equals("EA")) {
                    GetPhoneList(mContext, mActivity, listView, "", pBar, refreshSensorLayout, "0", tvExtNoRecord, FromActivity);
                } else {
                    tvExtNoRecord.setVisibility(View.VISIBLE);
                    tvExtNoRecord.setText(R.string.ext_sync_finish_search_input);
                    if (pBar != null) {
                        pBar.dismiss();
                        pBar.setCanceledOnTouchOutside(true);
                    }
                }
            } else {
                if(pBar != null){
                    pBar.dismiss();
                    pBar.setCanceledOnTouchOutside(true);
                }
                // "N" closes the dialog without any message.
                if (pResult.equals("E")) {
                    CommonUtility.showSettingDialog("帳號驗證失敗", "需先確認有效 AD 帳號密碼才能使用此功能 !", mActivity, mContext, "2");
                }
            }
            // Stops the pull-to-refresh spinner after every outcome when a layout was given.
            if (refreshSensorLayout != null) {
                refreshSensorLayout.setRefreshing(false);
            }
        }
        @Override
        protected void onPreExecute () {
            // The dialog cannot be dismissed by the user while syncing, and its maximum stays 0
            // until the record count is known.
            pBar.setMessage("分機資料同步中...");
            pBar.setCancelable(false);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setCanceledOnTouchOutside(false);
            pBar.setMax(0);
            pBar.show();
        }
    }
}
