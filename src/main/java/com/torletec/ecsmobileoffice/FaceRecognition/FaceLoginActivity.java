/*
 * Shows a front-camera preview, takes a photo shortly after the surface is ready, and compares the
 * widest detected face with a feature vector read from a text file. The picture callback decodes
 * the photo and hands it to a background task, which runs detection and embedding through
 * compareFaces and writes "Y" or "N" to the ECSFaceRecognitionCheck preference. The camera,
 * handler, saved feature, attempt counter and preferences are static and shared by the activity,
 * the capture runnable and the task. A photo with no face leads to a retry, up to the third
 * comparison; any other outcome returns the score to the caller and finishes.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.Common.BitmapUtility;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Style.CustomDialog;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.util.Vector;

public class FaceLoginActivity extends AppCompatActivity {

    SurfaceView previewSurfaceView;
    SurfaceHolder previewSurfaceHolder;
    private Context mContext;
    private static Activity mActivity;
    private static SharedPreferences spSetting;
    private CustomDialog dialog;

    public static Facenet facenet;
    public static MTCNN mtcnn;

    private static Handler handler;
    private static FaceFeature savedFeature;
    /**
     * Counts finished comparisons for the retry limit; being static it outlives an activity
     * instance, so onCreate resets it.
     */
    private static int checkTimes = 0;

    /**
     * surfaceChanged can fire more than once per surface, so this flag lets only the first call
     * schedule a capture; surfaceDestroyed clears it.
     */
    private boolean beginCountDownThree = false;
    static String picturePath;
    static Camera myCamera;

    private static Camera.PictureCallback mPicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_face_login);
        checkTimes = 0;

        mActivity = this;
        mContext = this;
        facenet = new Facenet(getAssets(),mActivity);
        mtcnn = new MTCNN(getAssets());

        dialog = new CustomDialog(mActivity,R.style.CustomDialog);

        spSetting = getSharedPreferences("ECSMobileOffice",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spSetting.edit();
        // The flag is committed as "N" before any capture, so a "Y" left from an earlier run never
        // reaches the caller unless this run matches.
        editor.putString("ECSFaceRecognitionCheck","N");
        editor.commit();

        picturePath = CommonUtility.getPath(mActivity);
        CommonUtility.isFileExistDelete(picturePath + "/myLoginFace.jpg");

        previewSurfaceView = (SurfaceView)findViewById(R.id.preview_surface);
        previewSurfaceHolder = previewSurfaceView.getHolder();
        previewSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    myCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    mPicture = getPictureCallback();
                    // This rotates only the preview; the captured JPEG keeps the sensor
                    // orientation, which is why compareFaces rotates the bitmap back by -90
                    // degrees.
                    myCamera.setDisplayOrientation(90);
                    myCamera.setPreviewDisplay(previewSurfaceHolder);
                    myCamera.startPreview();
                } catch (Exception e) {
                    if (myCamera != null) {
                        myCamera.stopPreview();
                        myCamera.release();
                        myCamera = null;
                    }
                    Toast.makeText(getApplication(), "Front Camera : " + e.toString(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                try {
                    if (beginCountDownThree == false) {
                        beginCountDownThree = true;
                        handler = new Handler();
                        // The first capture fires 800 ms after the surface is sized, giving the
                        // preview time to start.
                        handler.postDelayed(CountDownThree, 800);
                    }
                } catch (Exception e) {
                    myCamera.stopPreview();
                    myCamera.release();
                    myCamera = null;
                    Toast.makeText(getApplication(), "Front Camera : " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // the photo is taken again once the surface is back
                if (handler != null) handler.removeCallbacks(CountDownThree);
                beginCountDownThree = false;
                // The camera is released whenever the surface goes away, and myCamera is set to
                // null so the runnable and the retry path do nothing until a new surface reopens
                // it.
                if (myCamera != null) {
                    myCamera.stopPreview();
                    myCamera.release();
                    myCamera = null;
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {

    }

    /**
     * Starts the asynchronous capture and, while it is pending, replaces savedFeature with the
     * comma-separated values from FaceFeature.txt; if reading fails the exception is swallowed and
     * the new FaceFeature keeps no loaded feature.
     */
    private static Runnable CountDownThree = new Runnable() {
        @Override
        public void run() {
            if (myCamera == null) return;
            myCamera.takePicture(null,null,mPicture);
            savedFeature = new FaceFeature();
            try {
                float[] faceFeature = Utils.readFile(picturePath + "/FaceFeature.txt",",");
                savedFeature.setFeature(faceFeature);
            }
            catch(Exception ex){

            }
        }
    };

    private Camera.PictureCallback getPictureCallback() {
        return new Camera.PictureCallback(){

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                // The progress dialog is shown on the UI thread and stays up until onPostExecute
                // cancels it.
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });

                // Each photo gets its own task, built from the decoded JPEG bytes.
                process_FaceCompare task = new process_FaceCompare(mActivity,dialog,BitmapFactory.decodeByteArray(data, 0, data.length));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }};
    }

    /**
     * Compares one photo off the UI thread, stores the verdict in preferences, then either retries
     * or finishes the activity with the score.
     */
    public static class process_FaceCompare extends AsyncTask<String, String, String> {

        Bitmap bitmap;
        CustomDialog pBar;
        Activity activity;
        /**
         * Keeps this starting value when compareFaces throws, so a failed comparison is reported
         * to the caller as 1.2.
         */
        double compareScore = 1.2;

        public process_FaceCompare(Activity _activity, CustomDialog _pBar, Bitmap bmp) {
            activity = _activity;
            pBar = _pBar;
            bitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Result codes: "0" means no face was found, "Y" means a comparison finished whether
            // or not it matched, and "N" is left only when an exception occurred.
            String result = "N";
            try {
                compareScore = compareFaces(bitmap);

                SharedPreferences.Editor editor = spSetting.edit();
                if (compareScore == 99) {
                    //invalid face
                    result = "0";
                }
                else {
                    // A lower score means a closer face; only a score below AppInfo.compareScore
                    // counts as a match, which sets "Y" and starts Call_UpdateLoginInfo with the
                    // lower-cased ECSADAccount, or an empty string if none is stored.
                    if (compareScore < AppInfo.compareScore) {
                        editor.putString("ECSFaceRecognitionCheck","Y");

                        ECSUtility.Call_UpdateLoginInfo updateLoginInfo = new ECSUtility.Call_UpdateLoginInfo();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            updateLoginInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{spSetting.getString("ECSADAccount", "").toLowerCase()});
                        } else {
                            updateLoginInfo.execute(new String[]{spSetting.getString("ECSADAccount", "").toLowerCase()});
                        }
                    }
                    else {
                        editor.putString("ECSFaceRecognitionCheck","N");
                    }
                    // commit writes synchronously, which is acceptable here because this runs on a
                    // background thread.
                    editor.commit();
                    result = "Y";
                }
            }
            catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A finishing activity has nothing to show or return, so the dialog and counter are
            // left untouched.
            if (activity.isFinishing()) {
                return;
            }

            if(pBar != null && pBar.isShowing()) {
                pBar.cancel();
                pBar.setCanceledOnTouchOutside(true);
            }

            checkTimes++;

            // With three failed photos, checkTimes goes 1 and 2 with retries, then reaches 3 and
            // the else branch returns the score 99.
            if (result.equals("0") && checkTimes < 3) {
                // with the surface gone (camera released), the next try starts when it is back
                if (myCamera != null) {
                    myCamera.startPreview();
                    handler.postDelayed(CountDownThree, 800);
                }
            }
            else {
                // The caller reads the distance under "Score": 99 after three photos with no face,
                // 1.2 after an exception, otherwise the computed distance.
                Bundle bundle = new Bundle();
                bundle.putDouble("Score",compareScore);
                final Intent it = new Intent();
                it.putExtras(bundle);
                activity.setResult(RESULT_OK,it);
                activity.finish();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    public static double compareFaces(Bitmap bmp)
    {
        // Turns the sensor-oriented photo upright before detection, matching the 90-degree preview
        // rotation.
        Bitmap bitmap = BitmapUtility.rotateBitmapByDegree(bmp, -90);
        Bitmap bmp2 = Utils.copyBitmap(bitmap);

        Vector<Box> boxes = mtcnn.detectFaces(bmp2, 40);

        if (boxes.size() != 0) {
            // use the widest detected face
            int max = 0;
            int index = 0;
            for (int i = 0; i < boxes.size(); i++) {
                Rect rect = boxes.get(i).transform2Rect();
                // The strict comparison keeps the earliest box on ties; with widths 50, 80 and 80
                // the loop picks index 1.
                if (max < rect.width()) {
                    max = rect.width();
                    index = i;
                }
            }
            bitmap = Utils.crop(bmp2, boxes.get(index).transform2Rect());

            FaceFeature loginFeature = facenet.recognizeImage(bitmap);
            // Returns the distance between the stored feature and the embedding of the cropped
            // face.
            return savedFeature.compare(loginFeature);
        }
        else {
            // 99 marks that no face was detected; doInBackground maps it to result "0".
            return 99;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the camera if the surface callback has not already done so, so the shared
        // static handle does not stay open after the activity is gone.
        if (myCamera != null) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }
}
