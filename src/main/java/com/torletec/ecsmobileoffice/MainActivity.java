/*
 * The home screen of the app: a grid of image buttons, each opening an app function, plus
 * background web-service calls that badge some buttons with counts. onCreate resets the
 * "ECSFaceRecognitionCheck" flag in the "ECSMobileOffice" preferences to "N". If a stored
 * face-feature file exists and the "ECSFaceRecognition" setting is "Y", it launches
 * FaceLoginActivity for a result; otherwise it builds the page at once. The page is built and
 * refreshed through PageInit and PageResume, which onActivityResult and onResume call according to
 * that flag and processTimes. The static spSetting, mActivity and mContext let the static URL
 * helpers and the utility classes reach this activity, so they need onCreate to have run first.
 */
package com.torletec.ecsmobileoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torletec.ecsmobileoffice.Common.AnimationUtility;
import com.torletec.ecsmobileoffice.Common.BitmapUtility;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.FaceRecognition.FaceLoginActivity;
import com.torletec.ecsmobileoffice.Function.SettingActivity;
import com.torletec.ecsmobileoffice.SQLite.ExtensionDB;
import com.torletec.ecsmobileoffice.Utility.BookingUtility;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;
import com.torletec.ecsmobileoffice.Utility.ExtensionUtility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Screen area in square inches, as returned by CalDensity in PageInit. A value under 10 makes
     * the link popup open with a larger upward offset.
     */
    private float MobileInches;
    ImageButton btnFaceScan,btnVcard,btnLink,btnDiscount,
            btnSetting,btnScanner,btnLeave,btnAbsence,btnAtten,btnVisitor,btnMyItem,btnMeetingRoomSignin,btnExtTransfer,
            btnAnnouncement,btnExtenstion ,btnBookingmeeting,btnWorkflow;
    private PopupWindow popupWindow;
    private LinearLayout engLayout,chinLayout;
    /**
     * Static so that OpenLeaveURL, OpenOtherURL and the Runnable can read settings without an
     * instance. It is assigned in onCreate.
     */
    static SharedPreferences spSetting;
    TextView tvVersion;
    static Activity mActivity;
    static Context mContext;
    private static String picturePath;
    /**
     * Checked in onCreate and again in every onResume to decide whether a face check is still
     * pending.
     */
    File faceFile;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    final int FACE_DETECT = 3;
    /**
     * Counts face-login results that came back while the check flag was still "N". At 0, onResume
     * may run PageResume; above 0, onResume may send the user to LoginActivity instead.
     */
    private int processTimes = 0;
    /**
     * Kept so onDestroy can cancel the AD check if it is still running.
     */
    private ECSUtility.Call_WS_CheckAD asyncTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        processTimes = 0;
        mContext = this;
        mActivity = MainActivity.this;
        // Each new creation writes "N", so a new launch needs the face check again. commit()
        // writes synchronously, so the reads that follow in onResume see "N".
        spSetting = this.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spSetting.edit();
        edit.putString("ECSFaceRecognitionCheck","N");
        edit.commit();
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The version name is read from the package manager through GetPackageInfo.
        tvVersion.setText("Version : " +GetPackageInfo().versionName);
        //check face (only with face recognition on, as onResume expects)
        picturePath = CommonUtility.getPath(mActivity);
        faceFile = new File(picturePath+"/FaceFeature.txt");
        // Both conditions must hold to take the face-login route. In that case PageInit is
        // deferred until onActivityResult.
        if(faceFile.exists() && spSetting.getString("ECSFaceRecognition", "N").equals("Y")){
            Intent intent = new Intent();
            intent.setClass(mContext, FaceLoginActivity.class);
            startActivityForResult(intent ,FACE_DETECT);
        }else{
            // With no face check, the stored face path is cleared and the buttons are wired
            // immediately.
            SharedPreferences.Editor editor = spSetting.edit();
            editor.putString("ECSFacePath","");
            editor.commit();
            PageInit();
        }
    }


    /**
     * Sets up the page: measures the screen, then finds each button and attaches its touch
     * handler. It runs from onCreate or from onActivityResult after a face-login result.
     */
    private void PageInit(){
        MobileInches = CalDensity();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // An exception anywhere in this block ends the wiring at that point without any message.
        // Listeners attached before the failure stay in place.
        try {
            btnFaceScan = findViewById(R.id.btnFaceScan);
            btnVcard = findViewById(R.id.btnVcard);
            btnLink = findViewById(R.id.btnLink);
            btnLeave = findViewById(R.id.btnLeave);
            btnAnnouncement = findViewById(R.id.btnAnnouncement);
            btnExtenstion = findViewById(R.id.btnExtenstion);
            btnBookingmeeting = findViewById(R.id.btnBookingmeeting);
            btnWorkflow = findViewById(R.id.btnWorkflow);
            btnMyItem = findViewById(R.id.btnMyItem);
            btnVisitor = findViewById(R.id.btnVisitor);
            btnAtten = findViewById(R.id.btnAtten);
            btnAbsence = findViewById(R.id.btnAbsence);
            btnMeetingRoomSignin = findViewById(R.id.btnMeetingRoomSignin);
            btnExtTransfer = findViewById(R.id.btnExtTransfer);
            btnSetting = findViewById(R.id.btnSetting);
            btnDiscount = findViewById(R.id.btnDiscount);
            btnScanner = findViewById(R.id.btnScanner);
            // Each of these handlers passes the event to AnimationUtility.FaceTouch with a fixed
            // index for the button and returns its result as the consumed flag. The indices 0 to
            // 16 each appear once; index 11 belongs to the link button, whose handler is separate.
            btnScanner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnScanner,16);
                }
            });
            btnFaceScan.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnFaceScan,15);
                }
            });
            btnVcard.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnVcard,14);
                }
            });
            btnDiscount.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnDiscount,13);
                }
            });
            btnLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_UP acts. Returning true for every action keeps the view
                        // consuming the whole gesture, so it receives the UP event.
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            AnimationUtility.addAnimation(mContext,mActivity,spSetting,btnLink,11);
                            // The first tap creates and shows the popup. Later taps toggle it,
                            // dismissing it if it is showing and showing it again at the same
                            // offsets as showPopupWindow otherwise.
                            if (popupWindow == null) {///New one popupWindow
                                showPopupWindow();
                            } else {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                } else {
                                    if ( MobileInches < 10 ) {
                                        popupWindow.showAsDropDown(btnLink, -300, -500);
                                    } else {
                                        popupWindow.showAsDropDown(btnLink, -300, -130);
                                    }
                                }
                            }
                    }
                        return true;
                }
            });
            btnLeave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnLeave,8);

                }
         });

        btnSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnSetting,12);

            }
        });
            btnExtTransfer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnExtTransfer,10);

                }
            });
            btnMeetingRoomSignin.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnMeetingRoomSignin,5);

                }
            });
            btnAbsence.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnAbsence,7);

                }
            });
            btnAtten.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnAtten,6);

                }
            });
            btnVisitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnVisitor,9);

                }
            });
            btnMyItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnMyItem,4);

                }
            });
            btnAnnouncement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnAnnouncement,0);

                }
            });
            btnExtenstion.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnExtenstion,1);

                }
            });
            btnBookingmeeting.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnBookingmeeting,2);

                }
            });
            btnWorkflow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return AnimationUtility.FaceTouch(mContext, mActivity ,spSetting,popupWindow ,event, btnWorkflow,3);

                }
            });
        } catch (Exception ex){
        }
    }

    /**
     * Refreshes the page. With no AD account stored it only opens SettingActivity. Otherwise it
     * either starts the web-service tasks and sets the icons, or opens SettingActivity again.
     */
    private void PageResume(){
        // The network check only shows a warning; the code below still runs.
        if(!CommonUtility.isInternetWorkedA(this)) {
            Toast.makeText(this, "請確認網路連線正常 !", Toast.LENGTH_LONG).show();
        }
        //設定 AD 帳號
        if(spSetting.getString("ECSADAccount","").equals("")){
            //沒有AD帳號資訊則先導向登入
            Toast.makeText(mContext , "請先設定並驗證AD帳號密碼!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(mContext, SettingActivity.class);
            startActivity(intent);
        }else {
            // && binds tighter than ||, so this holds when face recognition is on but not yet
            // passed, or when the AD login is marked "Y". Because this branch already has a
            // non-empty account, the second term reduces to ECSLoginADSuccess being "Y".
            if( spSetting.getString("ECSFaceRecognition","N").equals("Y") && spSetting.getString("ECSFaceRecognitionCheck","N").equals("N") || (
                !spSetting.getString("ECSADAccount", "").equals("") && spSetting.getString("ECSLoginADSuccess", "N").equals("Y"))){
                // 有輸入AD帳號密碼時，進行連線確認
                asyncTask = new ECSUtility.Call_WS_CheckAD(mContext , mActivity , null, "1", null, "2");
                // 執行 Call_WS_CheckAD
                asyncTask.execute( spSetting.getString("ECSADAccount", "").toLowerCase(), spSetting.getString("ECSADPWD", ""), "");
                //取得WF工作傳遞筆數&個人(會議、行事曆、工作傳遞)
                if(!spSetting.getString("ECSOracleAccount", "").equals("") && !spSetting.getString("ECSOraclePWD", "").equals("") ) {
                    ECSUtility.Call_WS_WF_COUNT async_WS_WF_COUNT = new ECSUtility.Call_WS_WF_COUNT(mContext , mActivity , spSetting , btnWorkflow , btnMyItem);
                    // From API 11, plain execute() queues tasks on one serial executor.
                    // THREAD_POOL_EXECUTOR lets this task run alongside the AD check instead of
                    // waiting behind it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)// API 11
                        async_WS_WF_COUNT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, spSetting.getString("ECSOracleAccount", ""), spSetting.getString("ECSOraclePWD", ""));
                    else
                        async_WS_WF_COUNT.execute(spSetting.getString("ECSOracleAccount", ""), spSetting.getString("ECSOraclePWD", ""));
                }

                //取得訪客通知數量&權限
                ECSUtility.Call_WS_Visitor_List_Count async_getListCount  = new ECSUtility.Call_WS_Visitor_List_Count(mContext , mActivity  , btnVisitor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // API 11
                    async_getListCount .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, spSetting.getString("ECSADAccount", ""), spSetting.getString("ECSADPWD", ""));
                else
                    async_getListCount .execute(spSetting.getString("ECSADAccount", ""), spSetting.getString("ECSADPWD", ""));
                //判斷各App icon是否有安裝
                 //是否需要檢查分機資料
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String now_Date = df.format(new Date()); // 取得現在時間
                    Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.extension);
                    if (CommonUtility.isNeedUpdateExtension(spSetting.getString("ECSPhoneSyncTime",now_Date), now_Date)){
                        btnExtenstion.setImageBitmap(BitmapUtility.generatorCountIcon(mActivity, bitmapOrg, "0"));
                    } else {
                        ExtensionDB dbOpenHelp = new ExtensionDB(mActivity.getApplicationContext());
                        Cursor cu = ExtensionUtility.getCursor(mActivity, "", dbOpenHelp);
                        if (cu !=null &&  cu.getCount() == 0 ) {
                            btnExtenstion.setImageBitmap(BitmapUtility.generatorCountIcon(mActivity, bitmapOrg, "0"));
                        } else {
                            btnExtenstion.setImageBitmap(bitmapOrg);
                        }
                        if (cu != null) cu.close();
                        dbOpenHelp.close();
                    }
                    // The meeting-room icon gets a "0" badge when that package is not installed,
                    // and is shown plain otherwise.
                    Boolean isENG_MeetingRoom = CommonUtility.checkApkExist(mContext, "com.torletec.ecsmtg.ecsmtgroom");
                    Bitmap bitmapMeetingRoom = BitmapFactory.decodeResource(getResources(), R.drawable.login);
                     if (!isENG_MeetingRoom) {
                        btnMeetingRoomSignin.setImageBitmap(BitmapUtility.generatorCountIcon(mActivity, bitmapMeetingRoom, "0"));
                     } else {
                        btnMeetingRoomSignin.setImageBitmap(bitmapMeetingRoom);
                     }
            }else{
                final Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
            }
        }
    }

    //休假系統
    public static void OpenLeaveURL(){
        // Builds the leave-system address with the stored Oracle account and password URI-encoded
        // as query values, then opens it with ACTION_VIEW. It depends on the static fields set in
        // onCreate.
        String tmpURL = "http://erp.example:8000/OA_HTML/fndvald.jsp?username=" + Uri.encode(spSetting.getString("ECSOracleAccount", "")) +
                "&password=" + Uri.encode(spSetting.getString("ECSOraclePWD", "")) + "&requestUrl=%2fOA_HTML%2fRF.jsp%3ffunction_id%3d22130%26resp_id%3d1011499%26resp_appl_id%3d800%26security_group_id%3d0%26lang_code%3dUS";
        Intent loginWeb = new Intent(Intent.ACTION_VIEW);
        loginWeb.setData(Uri.parse(tmpURL));
        mActivity.startActivity(loginWeb);
    }

    // screen area in square inches
    private float CalDensity(){
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        float dpi = getResources().getDisplayMetrics().densityDpi;
        return w / dpi * (h / dpi);
    }


        /**
         *
         * 開啟指定網頁
         */
        public static void OpenOtherURL( String URLStr ) {
            // Opens any address in an app that handles ACTION_VIEW. It needs mActivity, so it only
            // works after onCreate.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(URLStr));
            mActivity.startActivity(it);
        }

    /**
     * Inflates the link layout into a full-width, non-focusable popup and shows it below btnLink,
     * shifted left by 300 px and up by 500 or 130 px. Each row then closes the popup and opens its
     * own fixed page.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup_link, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setAnimationStyle(R.style.popupAnim);
        if(MobileInches < 10){
            popupWindow.showAsDropDown(btnLink, -300, -500);
        }else {
            popupWindow.showAsDropDown(btnLink, -300, -130);
        }
        engLayout = (LinearLayout) contentView.findViewById(R.id.engLayout);
        engLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                String tmpS = "https://portal.example/_layouts/CustomSite/Digitimes/Digitimes_ENG.aspx";
                MainActivity.OpenOtherURL(tmpS);
            }
        });

        chinLayout = (LinearLayout) contentView.findViewById(R.id.chinLayout);
        chinLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                String tmpS = "https://portal.example/_layouts/ClickLog/Default.aspx?AppName=Digitimes";
                MainActivity.OpenOtherURL(tmpS);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        setTitle("");
        // Example: with recognition "N", PageResume runs at once. Just after onCreate starts face
        // login, recognition is "Y", the check is "N", the file exists and processTimes is 0, so
        // neither branch runs. The result then arrives through onActivityResult.
        if(processTimes == 0 && (spSetting.getString("ECSFaceRecognition", "N").equals("N") || (spSetting.getString("ECSFaceRecognition", "N").equals("Y") && (spSetting.getString("ECSFaceRecognitionCheck","N").equals("Y") || !faceFile.exists())))){
            PageResume();
        }else if(processTimes > 0){
            // A face login that returned still unverified sends the user to LoginActivity on the
            // next resume.
            if( spSetting.getString("ECSFaceRecognition", "N").equals("Y") && spSetting.getString("ECSFaceRecognitionCheck","N").equals("N") && faceFile.exists()){
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers this before onResume on return. Only RESULT_OK with the FACE_DETECT
        // code is handled.
        if (requestCode == FACE_DETECT && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle!= null) {
                // Always prints at least one integer digit and exactly three decimals, so a score
                // of 2.5 prints as "2.500".
                DecimalFormat df = new DecimalFormat("######0.000");
                // A score of exactly 99 shows the no-face message. A score above
                // AppInfo.compareScore and up to 1 shows the uncertain message. A score above 1
                // and below 99, for example 5.1234 shown as "5.123", shows the not-this-user
                // message. Scores at or below compareScore show nothing.
                if(bundle.getDouble("Score") == 99){
                    Toast.makeText(mContext , "無法辨識出人臉",Toast.LENGTH_LONG).show();
                }else if(bundle.getDouble("Score") <= 1 && bundle.getDouble("Score") > AppInfo.compareScore){
                    Toast.makeText(mContext , "不確定您是否為 "+ spSetting.getString("ECSADAccount", "").toUpperCase() +" ?" ,Toast.LENGTH_LONG).show();
                }else if(bundle.getDouble("Score") < 99 && bundle.getDouble("Score") > 1) {
                    Toast.makeText(mContext , "您不是 "+ spSetting.getString("ECSADAccount", "").toUpperCase()+ " 本人 "+df.format(bundle.getDouble("Score")) ,Toast.LENGTH_LONG).show();
                }
            }
            // Counting only while unverified makes the next onResume take its processTimes > 0
            // branch. The page is built and refreshed in either case.
            if(spSetting.getString("ECSFaceRecognitionCheck","N").equals("N")){
                processTimes++;
            }
            PageInit();
            PageResume();
        }
    }
    /**
     * Returns null if the lookup throws, because the exception is swallowed.
     */
    private PackageInfo GetPackageInfo () {
        PackageInfo info = null;
        try {
            info = this.getPackageManager().getPackageInfo("com.torletec.ecsmobileoffice", 0);
        } catch (Exception e) {
        }
        return info;
    }

    // runnable, create for another to update icon number
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            new BookingUtility.Call_WS_Booking_ByUser(mContext, mActivity,spSetting,btnMeetingRoomSignin).execute(spSetting.getString("ECSADAccount", ""), spSetting.getString("ECSADPWD", ""));
        }

    };

    @Override
    protected void onDestroy() {
        // Cancels only the AD check started in PageResume, and only when it has not finished. true
        // allows the worker thread to be interrupted.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            asyncTask.cancel(true);
        super.onDestroy();
    }
}
