/*
 * Shared helpers for file storage, date text, update timing, installed-package checks, simple
 * dialogs and network status. getPath uses external storage when it is mounted and the app's
 * private files directory otherwise, creating a mobileOffice folder in either place;
 * write2SDFromInput copies a stream into a file under such a folder. The download dialog stores
 * its activity and URL in static fields that its button reads later, so a second call made before
 * the click changes the target. Each dialog helper returns without showing anything when the
 * activity is finishing, and ignores BadTokenException.
 */
package com.torletec.ecsmobileoffice.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.Function.SettingActivity;
import com.torletec.ecsmobileoffice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtility {
    /**
     * Both static fields are written by showDownloadApkDialog and read only when its button is
     * clicked.
     */
    static String URI;
    static Activity mActivity;

    public static String getPath(Activity mActivity) {
        String path;


        path = Environment.getExternalStorageDirectory() + "/mobileOffice";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // mkdir creates only the last folder, so the storage root must already exist.
            creatSDDir(path);
        } else {
            path = mActivity.getFilesDir() + "/mobileOffice";
            creatSDDir(path);
        }

        return path;
    }

    /**
     * Copies the input in 8 KB chunks and returns the file. On any exception it deletes the
     * partial file and returns null. The caller keeps ownership of input, because only output is
     * closed here.
     */
    public static File write2SDFromInput(String path, String fileName, InputStream input, int streamLength) {
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            // An existing file is kept by creatSDFile, but FileOutputStream then truncates it, so
            // each call replaces the file's contents.
            file = creatSDFile(path + "/" + fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[8 * 1024];

            int size = 0;
            // For a 20 KB stream, reads may return 8192, 8192 and 4096 bytes, then -1 ends the
            // loop; shorter reads are written exactly by their returned size.
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // a partial file is no download
            if (file != null) file.delete();
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static File creatSDDir(String dirPath) {
        File destDir = new File(dirPath);
        if (!destDir.exists()) {
            // The result of mkdir is ignored, so the File is returned whether or not the folder
            // was made.
            destDir.mkdir();
        }
        return destDir;
    }

    public static File creatSDFile(String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static boolean isFileExistDelete(String fileName) {
        File file = new File(fileName);
        // True only when a file or an empty directory was actually removed; false when nothing
        // exists at that path.
        return file.delete();
    }


    /**
     * nMonth is zero-based and gets 1 added: year y with month 0 and day 5 gives "y/01/05", with
     * month and day padded to two digits.
     */
    public static String setDateFormat(int nYear, int nMonth, int nDay) {
        String strMonth = String.format("%02d", nMonth + 1);
        String strDay = String.format("%02d", nDay);
        return String.valueOf(nYear) + "/" + strMonth + "/" + strDay;
    }

    /**
     * True only when std is at least AppInfo.UPDATE_EXTENSION_HOURS whole hours after
     * const_LastUpdateTime, both in yyyy-MM-dd HH:mm:ss. An empty last time, a null argument or a
     * parse error all give false.
     */
    public static boolean isNeedUpdateExtension(String const_LastUpdateTime, String std){
        boolean Status =false;
        try {
            if(!const_LastUpdateTime.equals("")){
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date lastUpdate = df.parse(const_LastUpdateTime);
                long diff = df.parse(std).getTime() - lastUpdate.getTime();
                // Integer division truncates: a gap of 5 h 59 min counts as 5 hours.
                long diffHours = diff / (1000 * 60 * 60);
                if (diffHours >= AppInfo.UPDATE_EXTENSION_HOURS) {
                    Status = true;
                }else{
                    Status = false;
                }
            }
        } catch (Exception e) {
            Status = false;
        }
        return Status;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept. An
            // unknown name throws NameNotFoundException, which becomes false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showDialog(String mess, String title, Activity mActivity) {
        if (mActivity.isFinishing())
            return;
        try {
            new AlertDialog.Builder(mActivity).setTitle(title).setMessage(mess)
                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    }).create().show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public static void showDownloadApkDialog(String mess, String title, Activity mActivity, final String uri) {
        CommonUtility.mActivity = mActivity;
        CommonUtility.URI = uri;
        if (mActivity.isFinishing())
            return;
        try {
            new AlertDialog.Builder(mActivity).setTitle(title).setMessage(mess)
                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the static URI at click time rather than the uri parameter, so
                            // the URL from the latest call wins.
                            CommonUtility.mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtility.URI)));
                        }}).create().show();
        } catch (WindowManager.BadTokenException e) {
        }
    }


    /**
     * "OK" opens SettingActivity for a result with request code 0 and passes fromActivity. "Not
     * now" finishes the calling activity, so declining closes the screen that asked.
     */
    public static void showSettingDialog(String title, String mess, final Activity activity, final Context context, final String fromActivity) {
        if (activity.isFinishing())
            return;
        try {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(mess)
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("fromActivity", fromActivity);
                            Intent intent = new Intent(context, SettingActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent, 0);
                            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                        }
                    }).setNegativeButton("現在不要", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Returns false only when the active network is missing or not connected and the mobile
     * network is also missing or not connected. A connected active network returns its isAvailable
     * value. A missing active network with a connected mobile network returns true.
     */
    public static boolean isInternetWorkedA(Activity mActivity) {
        ConnectivityManager cManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cManager.getActiveNetworkInfo();
        NetworkInfo mobileNetwork = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            if (mobileNetwork == null || !mobileNetwork.isConnected())
                return false;
        } else {
            if (!activeNetwork.isAvailable())
                return false;
            else
                return true;
        }
        return true;
    }
}
