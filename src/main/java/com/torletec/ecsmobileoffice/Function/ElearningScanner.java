/*
 * Scans a QR code with the camera and sends its text, together with an AD account, to a sign-in
 * confirmation call, then refreshes the list of signed classes. A switch stored as ELSwitch
 * selects public mode (1) or personal mode (0). Public mode uses the account saved under
 * ELADAccount and shows a login button. Personal mode uses ECSADAccount and is the only mode that
 * loads the signed-class list. The camera starts when the preview surface is created, and only
 * with camera permission; the first detected code stops it and is handled once on the UI thread.
 */
package com.torletec.ecsmobileoffice.Function;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torletec.ecsmobileoffice.MainActivity;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ElearningScanner extends AppCompatActivity {

    //QRCode
    private Switch Switch;
    private SurfaceView surfaceView;
    private TextView textView, txtSigned;
    private Button btELlogin;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private ECSUtility.CallConfirmAPI asyncTask;
    /**
     * Allows only one detection to be handled per camera start. It is set on the detector's thread
     * and reset when the surface is created; volatile so both threads see the latest value.
     */
    private volatile boolean scanned;

    private static SharedPreferences spSetting;
    /**
     * Static so the static CloseView and OpenLoginView can start activities; they point at the
     * most recently created instance.
     */
    private static Context mContext;
    private static Activity mActivity;

    //ADAccount
    private String AD;

    String[] permissions = new String[]{Manifest.permission.CAMERA};
    List<String> mPermissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elearning_scanner);

        mContext = this;
        mActivity = this;
        Switch = (Switch)findViewById(R.id.Switch);
        btELlogin = (Button)findViewById(R.id.btELlogin);
        surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        textView = (TextView)findViewById(R.id.textView);
        txtSigned = (TextView)findViewById(R.id.txtSigned);

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // Feeds frames to the QR-only detector, whose processor is attached later in Scanner;
        // nothing starts until the preview surface exists.
        cameraSource = new CameraSource.Builder(this,barcodeDetector)
                .setRequestedPreviewSize(300,300)
                .setAutoFocusEnabled(true)
                .build();

        spSetting = this.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);

        // The request is asynchronous. If the surface is created before the grant arrives,
        // surfaceCreated returns without starting the camera.
        checkPermission();

        //Check公用模式狀態
        if (spSetting.getInt("ELSwitch", 0) == 0) {
            Switch.setChecked(false);
            btELlogin.setVisibility(View.INVISIBLE);
        } else {
            Switch.setChecked(true);
            btELlogin.setVisibility(View.VISIBLE);
        }
        //set OnListener
        Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked){
                    Toast.makeText(ElearningScanner.this, "您已開啟公用模式", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously, so the new mode is saved before the login
                    // screen opens and before later scans read ELSwitch.
                    SharedPreferences.Editor editor = spSetting.edit();
                    editor.putInt("ELSwitch", 1);
                    editor.commit();
                    btELlogin.setVisibility(View.VISIBLE);
                    OpenLoginView();
                }
                else{
                    Toast.makeText(ElearningScanner.this, "您已關閉公用模式", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = spSetting.edit();
                    editor.putInt("ELSwitch", 0);
                    editor.commit();
                    btELlogin.setVisibility(View.INVISIBLE);
                    getClassSigned();
                }
            }
        });
        // Runs before any scan so the list shows on entry; in public mode it does nothing.
        getClassSigned();
        Scanner();
    }

    public void Scanner(){
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Without permission the preview stays blank, and the camera is not tried again
                // until a new surface is created.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                try {
                    // Reset before each start so a recreated surface, e.g. after the app returns
                    // to the foreground, allows one more scan.
                    scanned = false;
                    cameraSource.start(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                // Detections arrive off the UI thread, so the view work is posted. Only the first
                // code in the array is used, e.g. two codes in one frame still give one sign-in.
                if (qrCodes.size() != 0 && !scanned){
                    scanned = true;
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(qrCodes.valueAt(0).displayValue);
                            // No further frames arrive after this stop. scanned stays true, so the
                            // next scan needs the surface to be recreated.
                            cameraSource.stop();
                            if (spSetting.getInt("ELSwitch", 0) == 1) {
                                AD = spSetting.getString("ELADAccount", "");
                            } else {
                                AD = spSetting.getString("ECSADAccount", "");
                            }

                            // An empty account means none is saved for the active mode, so the
                            // user is sent to log in instead of calling the confirmation.
                            if (!"".equals(AD)){
                                new ECSUtility.CallConfirmAPI(mContext, mActivity, spSetting).execute(AD, textView.getText().toString());
                                // In public mode this refresh does nothing, since getClassSigned
                                // checks ELSwitch.
                                getClassSigned();
                            } else {
                                MSG();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a modal error asking for an AD account; its only button opens the login screen.
     */
    private void MSG() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("錯誤訊息") //設定視窗標題
                .setMessage("請先輸入AD帳號") //設定顯示的文字
                .setNegativeButton("確定", new DialogInterface.OnClickListener() {//設定確定按鈕
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //按下按鈕時開啟登入畫面
                        OpenLoginView();
                    }
                })
                .show();//呈現對話視窗
    }

    public static void CloseView(){
        Intent intent = new Intent();
        intent.setClass(mContext, MainActivity.class);
        // Opens the main screen with request code 0; this activity is not finished here.
        mActivity.startActivityForResult(intent, 0);
    }

    public static void OpenLoginView(){
        Intent intent = new Intent();
        intent.setClass(mContext, ScannerLoginActivity.class);
        mActivity.startActivityForResult(intent, 0);
    }

    public void OpenLogin(View view) {
        OpenLoginView();
    }

    /**
     * Releases the camera source; the stop in surfaceDestroyed alone does not free it.
     */
    @Override
    protected void onDestroy() {
        cameraSource.release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_finish);
    }

    /**
     * Loads signed classes into txtSigned only in personal mode; in public mode the text is left
     * as it was.
     */
    private void getClassSigned() {
        if (spSetting.getInt("ELSwitch", 0) == 0) {
            AD = spSetting.getString("ECSADAccount", "");
            new ECSUtility.CallClassSignedAPI(mContext, mActivity, spSetting, txtSigned).execute(AD);
        }
    }

    private void checkPermission(){
        mPermissionList.clear();
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(mContext, permission)
                    != PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(permission);
            }
        }
        if(!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissions, 1);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denied permission finishes the screen only when the system would show a rationale,
            // which happens when the user denied it without choosing never to be asked again. For
            // request code 1, CloseView then opens the main screen in every case.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        finish();
                    }
                }
            }
            CloseView();
        }
    }
}
