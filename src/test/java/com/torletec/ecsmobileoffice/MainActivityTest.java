/*
 * Exercises the main menu against the test server. startMain stores both accounts and the earlier
 * AD success, so the menu opens straight away. Each test then checks the badges, the offline
 * toast, the redirects to settings, or what a menu button starts. Buttons are pressed through
 * touch, which also lets their animation finish, and dialogs and started intents are read from
 * Robolectric shadows afterwards.
 */
package com.torletec.ecsmobileoffice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.torletec.ecsmobileoffice.Common.BitmapUtility;
import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.FaceRecognition.FaceFeature;
import com.torletec.ecsmobileoffice.FaceRecognition.Utils;
import com.torletec.ecsmobileoffice.Function.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make bitmap decoding and drawing real, so sameAs below compares actual pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends OfficeTestBase {

    private static void assertIcon(MainActivity main, ImageButton button, int drawable, String count) {
        Bitmap plain = BitmapFactory.decodeResource(main.getResources(), drawable);
        // With no count the button must show the bare resource; otherwise the expected image is
        // the badge BitmapUtility draws on it, so both sides come from the same code.
        Bitmap expected = count == null ? plain : BitmapUtility.generatorCountIcon(main, plain, count);
        assertTrue(((BitmapDrawable) button.getDrawable()).getBitmap().sameAs(expected));
    }

    @Test
    public void showsVersionAndBadges() {
        MainActivity main = startMain("amy", "Amy#2024", "AMYLIN", "OraAmy1");

        assertEquals("Version : 2.20211210", text(main, R.id.tvVersion));
        // Each badge shows a count of one, the number the seed data gives for this user.
        assertIcon(main, main.btnWorkflow, R.drawable.workflow, "1");
        assertIcon(main, main.btnMyItem, R.drawable.needapproval, "1");
        assertIcon(main, main.btnVisitor, R.drawable.visitor, "1");
        // A user whose login was checked before stays on the menu, and no other activity is
        // started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineStartSaysSo() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No active network plus a disconnected mobile network together make the device look
        // offline.
        network.setActiveNetworkInfo(null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        startMain("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        assertTrue(ShadowToast.showedToast("請確認網路連線正常 !"));
    }

    @Test
    public void keptFaceFeaturesWithFaceLoginOffStartTheMenu() throws IOException {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        settings().edit().putString("ECSLoginADSuccess", "Y").putString("ECSFaceRecognition", "N").commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        // The feature file is written after the controller exists but before setup, so onCreate
        // already finds it; it holds a zero-filled vector of FaceFeature.DIMS floats.
        Utils.writeFile(new File(CommonUtility.getPath(screen.get()), "FaceFeature.txt"), new float[FaceFeature.DIMS]);
        MainActivity main = screen.setup().get();
        settle();
        // With face login turned off, the stored features do not divert the start, and the menu
        // loads as usual.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertIcon(main, main.btnWorkflow, R.drawable.workflow, "1");
    }

    @Test
    public void firstStartGoesToSettings() {
        // With no settings stored at all, the menu sends the user to settings first.
        MainActivity main = launch(MainActivity.class);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leaveOpensLeavePageAfterOracleCheck() {
        MainActivity main = startMain("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        touch(main.btnLeave);
        // The Oracle check runs in the background, so the browser intent exists only after settle.
        settle();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The page address carries the Oracle user and password as query parameters.
        assertTrue(web.getDataString().startsWith("http://erp.example:8000/OA_HTML/fndvald.jsp?username=DCHEN&password=OraDchen1&"));
    }

    @Test
    public void meetingRoomAppOpensOrIsOffered() {
        MainActivity main = startMain("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        touch(main.btnMeetingRoomSignin);
        // The companion app is not installed yet, so the button offers it instead of opening it.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請您安裝 新版 會議室控制APP (ECS MTG Room)", shadowOf(offer).getMessage().toString());
        // The negative button opens the store page for the app.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("https://play.google.com/store/apps/details?id=com.torletec.ecsmtg.ecsmtgroom",
                shadowOf(main).getNextStartedActivity().getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.torletec.ecsmtg.ecsmtgroom";
        // Once the package is registered with the shadow package manager, the same button opens
        // the app directly and passes the AD credentials as extras.
        shadowOf(main.getPackageManager()).installPackage(app);
        touch(main.btnMeetingRoomSignin);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("com.torletec.ecsmtg.ecsmtgroom.MainActivity", open.getComponent().getClassName());
        assertEquals("amy", open.getStringExtra("ADAccount"));
        assertEquals("Amy#2024", open.getStringExtra("ADPWD"));
    }

    @Test
    public void newsLinksPopupOpensBrowser() {
        MainActivity main = startMain("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        touch(main.btnLink);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing an entry dismisses the popup before the browser is started.
        popup.getContentView().findViewById(R.id.chinLayout).performClick();
        assertFalse(popup.isShowing());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://portal.example/_layouts/ClickLog/Default.aspx?AppName=Digitimes", web.getDataString());
    }

    @Test
    public void wrongPasswordsLeadToSettingsDialog() {
        // Wrong AD and Oracle passwords make the menu's check fail on start.
        MainActivity main = startMain("amy", "Wrong#1", "AMYLIN", "WrongOra");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需先確認有效 AD 帳號密碼才能使用 MobileOffice2.0 !", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // The positive button opens settings, and the intent marks its caller with fromActivity
        // set to 2.
        assertEquals("2", setting.getStringExtra("fromActivity"));

        touch(main.btnLeave);
        settle();
        // With an invalid Oracle password, the leave button shows a dialog instead of opening a
        // page.
        assertEquals("需先確認有效 Oracle 帳號密碼才能使用此功能 !",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        settings().edit().putString("ECSOracleAccount", "").commit();
        // With the Oracle account cleared, the message appears without settle, so this check is
        // made before any background call.
        touch(main.btnLeave);
        assertEquals("需先設定Oracle帳號密碼才能使用此功能 !",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refused press started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
