/*
 * Turns a touch on a function button into a half-second spin of that button and, when the spin
 * ends, opens the screen or external app chosen by the integer type code. FaceTouch is the touch
 * handler: it closes an open popup for every type except 11, ignores press and move, and on
 * release hands off to addAnimation. addAnimation builds a full turn around the view's centre and
 * does all of its navigation in the animation's end callback, so nothing opens until the spin has
 * finished. Some branches read stored settings, either to pass account values to the next screen
 * or to show a setup dialog first.
 */
package com.torletec.ecsmobileoffice.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torletec.ecsmobileoffice.FaceRecognition.FaceAddActivity;
import com.torletec.ecsmobileoffice.Function.ADWebViewActivity;
import com.torletec.ecsmobileoffice.Function.AbsenceActivity;
import com.torletec.ecsmobileoffice.Function.AnnounceActivity;
import com.torletec.ecsmobileoffice.Function.AttendanceActivity;
import com.torletec.ecsmobileoffice.Function.BookingActivity;
import com.torletec.ecsmobileoffice.Function.ElearningScanner;
import com.torletec.ecsmobileoffice.Function.ExtTransferActivity;
import com.torletec.ecsmobileoffice.Function.ExtensionActivity;
import com.torletec.ecsmobileoffice.Function.MyNameCardActivity;
import com.torletec.ecsmobileoffice.Function.MyWFItemActivity;
import com.torletec.ecsmobileoffice.Function.SettingActivity;
import com.torletec.ecsmobileoffice.Function.SigningItemActivity;
import com.torletec.ecsmobileoffice.Function.VisitorActivity;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

public class AnimationUtility {

    /**
     * Returns true for every action, so the touch is always consumed here. Only ACTION_UP starts
     * the spin and the navigation; press and move do nothing.
     */
    public static boolean FaceTouch(final Context mContext, Activity mActivity, final SharedPreferences spSetting, PopupWindow pwFaceWindow, MotionEvent event, ImageButton btFace, int iType) {
        // Type 11 leaves the popup alone, and every other type dismisses a visible popup first.
        // addAnimation has no case for 11, so releasing with type 11 only spins the button.
        if (iType != 11 && pwFaceWindow != null)
            if (pwFaceWindow.isShowing())
                pwFaceWindow.dismiss();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The ImageButton is passed as the ImageView to spin, because ImageButton extends
                // ImageView.
                addAnimation(mContext, mActivity, spSetting, btFace, iType);
                return true;

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        return true;
    }

    // Spins the view once, then opens the function selected by iType
    public static void addAnimation(final Context mContext, final Activity mActivity, final SharedPreferences spSetting, ImageView mimageView, final int iType) {

        // Drops any earlier animation on the view before the new one is attached.
        mimageView.clearAnimation();
        // Turns from 0 to 359 degrees around a pivot at half the view's width and half its height,
        // so the view spins about its own centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // With a linear interpolator the speed stays constant: 359 degrees over 500 ms is about
        // 0.72 degrees per millisecond. setFillAfter keeps the view at its final 359-degree pose
        // instead of snapping back.
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

            // Runs after the 500 ms spin ends. Codes 0 to 10 and 12 to 16 each have a case; 11 or
            // any other value leaves the screen unchanged.
            public void onAnimationEnd(Animation animation) {
                switch (iType)
                {
                    case 0:
                        Intent intentAnnounce = new Intent(mContext, AnnounceActivity.class);
                        mActivity.startActivity(intentAnnounce);
                        break;

                    case 1:
                        Intent intentExtension = new Intent(mContext, ExtensionActivity.class);
                        mActivity.startActivity(intentExtension);
                        break;

                    case 2:
                        Intent intentBooking = new Intent(mContext, BookingActivity.class);
                        mActivity.startActivity(intentBooking);
                        break;

                    case 3:
                        Intent intentSigningItem = new Intent(mContext, SigningItemActivity.class);
                        mActivity.startActivity(intentSigningItem);
                        break;

                    case 4:
                        Intent intentMyWFItem = new Intent(mContext, MyWFItemActivity.class);
                        mActivity.startActivity(intentMyWFItem);
                        break;

                    case 5:
                        // Prefers the newer meeting-room package. If only the older package is
                        // installed, the user chooses between installing the newer one and opening
                        // the older one. If neither is installed, a download dialog is shown.
                        if (CommonUtility.checkApkExist(mContext, "com.torletec.ecsmtg.ecsmtgroom"))
                        {
                            Intent intentMtgRoom = new Intent();
                            Bundle bundleMtgRoom = new Bundle();
                            // The stored account and password, each defaulting to an empty string,
                            // go to the other app as the extras ADAccount and ADPWD.
                            bundleMtgRoom.putString("ADAccount", spSetting.getString("ECSADAccount", ""));
                            bundleMtgRoom.putString("ADPWD", spSetting.getString("ECSADPWD", ""));
                            // Names an exact activity in another package, so the intent goes to
                            // that activity alone rather than through intent resolution.
                            intentMtgRoom.setClassName("com.torletec.ecsmtg.ecsmtgroom", "com.torletec.ecsmtg.ecsmtgroom.MainActivity");
                            intentMtgRoom.putExtras(bundleMtgRoom);
                            // setFlags replaces all flags with CLEAR_TOP, and addFlags then ORs in
                            // NEW_TASK and CLEAR_TASK, so the other app starts in a fresh task
                            // with its earlier activities cleared. Swapping the two calls would
                            // wipe the NEW_TASK and CLEAR_TASK flags.
                            intentMtgRoom.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentMtgRoom.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mActivity.startActivity(intentMtgRoom);
                        }
                        else if (CommonUtility.checkApkExist(mContext, "my.com.ecs"))
                        {
                            // Old app present: offer the new one, or fall back to the old one
                            new AlertDialog.Builder(mActivity).setTitle("新版APP安裝提醒")
                                    .setMessage("是否安裝 新版 會議室控制APP (ECS MTG Room)")
                                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_VIEW on the store URL lets the system choose
                                            // which installed app opens the listing.
                                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torletec.ecsmtg.ecsmtgroom")));
                                        }
                                    }).setNegativeButton("現在不要", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the older app with the same extras and flags
                                            // as the newer-app branch above.
                                            Intent intentOldApp = new Intent();
                                            Bundle bundleOldApp = new Bundle();
                                            bundleOldApp.putString("ADAccount", spSetting.getString("ECSADAccount", ""));
                                            bundleOldApp.putString("ADPWD", spSetting.getString("ECSADPWD", ""));
                                            intentOldApp.setClassName("my.com.ecs", "my.com.ecs.MainActivity");
                                            intentOldApp.putExtras(bundleOldApp);
                                            intentOldApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intentOldApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            mActivity.startActivity(intentOldApp);
                                        }
                                    }).create().show();
                        }
                        else
                        {
                            // showDownloadApkDialog takes the message before the title, so the
                            // first string is the dialog body.
                            CommonUtility.showDownloadApkDialog("請您安裝 新版 會議室控制APP (ECS MTG Room)", "新版APP尚未安裝", mActivity, "https://play.google.com/store/apps/details?id=com.torletec.ecsmtg.ecsmtgroom");
                        }
                        break;

                    case 6:
                        Intent intentAttendance = new Intent(mContext, AttendanceActivity.class);
                        mActivity.startActivity(intentAttendance);
                        break;

                    case 7:
                        Intent intentAbsence = new Intent(mContext, AbsenceActivity.class);
                        mActivity.startActivity(intentAbsence);
                        break;

                    case 8:
                        // Only the account is tested. An empty stored account opens the settings
                        // prompt with fromActivity "2", while a set account with an empty password
                        // still goes on to the check. Choosing "not now" in that prompt finishes
                        // mActivity.
                        if (spSetting.getString("ECSOracleAccount", "").equals(""))
                        {
                            CommonUtility.showSettingDialog("帳密設定", "需先設定Oracle帳號密碼才能使用此功能 !", mActivity, mContext,"2");
                        }
                        else
                        {
                            // Starts the asynchronous check task with the stored account, the
                            // stored password and an empty third argument. Whatever opens next is
                            // decided by that task.
                            new ECSUtility.Call_WS_CheckOracle(mActivity, mContext, null, null, "0").execute(spSetting.getString("ECSOracleAccount", ""), spSetting.getString("ECSOraclePWD", ""), "");
                        }
                        break;

                    case 9:
                        Intent intentVisitor = new Intent(mContext, VisitorActivity.class);
                        mActivity.startActivity(intentVisitor);
                        break;

                    case 10:
                        Intent intentExtTransfer = new Intent(mContext, ExtTransferActivity.class);
                        mActivity.startActivity(intentExtTransfer);
                        break;

                    case 12:
                        Intent intentSetting = new Intent(mContext, SettingActivity.class);
                        mActivity.startActivity(intentSetting);
                        // Must follow startActivity so that the slide animations apply to this
                        // transition. Settings is the only case here that overrides the
                        // transition.
                        mActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        break;

                    case 13:
                        Intent intent = new Intent(mContext, ADWebViewActivity.class);
                        mActivity.startActivity(intent);
                        break;

                    case 14:
                        Intent intentNameCard = new Intent(mContext, MyNameCardActivity.class);
                        mActivity.startActivity(intentNameCard);
                        break;

                    case 15:
                        Intent intentFacePhoto = new Intent(mContext, FaceAddActivity.class);
                        Bundle bundleFacePhoto = new Bundle();
                        // The stored account is passed to the face screen under the key
                        // "Training".
                        bundleFacePhoto.putString("Training", spSetting.getString("ECSADAccount", ""));
                        intentFacePhoto.putExtras(bundleFacePhoto);
                        mActivity.startActivity(intentFacePhoto);
                        break;
                    case 16:
                        Intent intentElearningScanner = new Intent(mContext, ElearningScanner.class);
                        mActivity.startActivity(intentElearningScanner);
                        break;
                }
            }
        });
        mimageView.setAnimation(rotateAnimation);
        // Starts the spin at once; the end callback above does the navigation when the turn
        // completes.
        mimageView.startAnimation(rotateAnimation);
    }
}
