/*
 * Tests the settings screen with the saved shared preferences. The tests cover saving and
 * verifying both the AD and the Oracle account, the clear buttons, opening face setup with the AD
 * account, and the status line when one account fails. They also cover the dial-type radio group,
 * which only keeps a SIP-app choice when the matching package is installed. install() registers a
 * bare PackageInfo with the shadow package manager to fake an installed app.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torletec.ecsmobileoffice.FaceRecognition.FaceAddActivity;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends OfficeTestBase {

    private static void type(SettingActivity setting, int id, String value) {
        ((EditText) setting.findViewById(id)).setText(value);
    }

    private static boolean checked(SettingActivity setting, int id) {
        return ((RadioButton) setting.findViewById(id)).isChecked();
    }

    @Test
    public void savesAndChecksBothAccounts() {
        // A fake dialer package is installed before the screen opens, so the dial choice made
        // below is accepted.
        install("com.zoiper.android.app");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With nothing saved, the status line reports the account as unverified.
        assertEquals("帳號尚未驗證", text(setting, R.id.tvLofinStatus));

        // The AD account is typed with a capital letter, and it is saved in lowercase below.
        type(setting, R.id.txtADAccount, "Amy");
        type(setting, R.id.txtPWD, "Amy#2024");
        type(setting, R.id.txtAccount, "AMYLIN");
        type(setting, R.id.txtOraclePWD, "OraAmy1");
        // rbTime3 is saved as a check interval of 5 and rbDial2 as dial type 2.
        setting.findViewById(R.id.rbTime3).performClick();
        setting.findViewById(R.id.rbDial2).performClick();
        setting.findViewById(R.id.btnSaveSetting).performClick();
        settle();

        assertEquals("AD 及 Oracle 帳號驗證成功", text(setting, R.id.tvLofinStatus));
        assertEquals("amy", settings().getString("ECSADAccount", ""));
        assertEquals("AMYLIN", settings().getString("ECSOracleAccount", ""));
        assertEquals(5, settings().getInt("ECSAccountCheckDay", 0));
        assertEquals(2, settings().getInt("ECSAccountDialType", 0));
        // A verified AD login stores "Y" together with the user's display name.
        assertEquals("Y", settings().getString("ECSLoginADSuccess", ""));
        assertEquals("Amy Lin", settings().getString("ECSLoginUserName", ""));
        // A save where both accounts verify closes the screen.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void clearsFieldsAndOpensFaceSetting() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clearing the AD pair leaves the Oracle fields alone, and the Oracle pair has its own
        // clear button.
        setting.findViewById(R.id.btnClearAD).performClick();
        assertEquals("", text(setting, R.id.txtADAccount) + text(setting, R.id.txtPWD));
        assertEquals("AMYLIN", text(setting, R.id.txtAccount));
        setting.findViewById(R.id.btnClearOracle).performClick();
        assertEquals("", text(setting, R.id.txtAccount) + text(setting, R.id.txtOraclePWD));

        setting.findViewById(R.id.btnFaceSetting).performClick();
        Intent face = shadowOf(setting).getNextStartedActivity();
        assertEquals(FaceAddActivity.class.getName(), face.getComponent().getClassName());
        // Face setup receives the AD account in the Training extra.
        assertEquals("amy", face.getStringExtra("Training"));
    }

    @Test
    public void statusTellsWhichAccountFailed() {
        // The Oracle password is wrong and the AD flag is preset to Y, so the status shown at
        // launch splits the two results.
        account("amy", "Amy#2024", "AMYLIN", "Wrong#1");
        settings().edit().putString("ECSLoginADSuccess", "Y").commit();
        SettingActivity setting = launch(SettingActivity.class);
        assertEquals("AD 帳號驗證成功, Oracle 帳號密碼驗證失敗", text(setting, R.id.tvLofinStatus));

        // A wrong AD password makes the save stop at the AD check. The flag drops to N and the
        // screen stays open.
        type(setting, R.id.txtPWD, "Wrong#2");
        setting.findViewById(R.id.btnSaveSetting).performClick();
        settle();
        assertEquals("請輸入正確的 AD 帳號密碼", text(setting, R.id.tvLofinStatus));
        assertEquals("N", settings().getString("ECSLoginADSuccess", ""));
        assertFalse(setting.isFinishing());
    }

    @Test
    public void sipDialerIsKeptOnlyWhenInstalled() {
        install("com.zoiper.android.app");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Dial type 1 needs a package that is not installed, so a prompt appears. Its positive
        // button moves the choice to rbDial4 and stores 4.
        setting.findViewById(R.id.rbDial1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未安裝 Media5 , 請先安裝該APP", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(checked(setting, R.id.rbDial4));
        assertFalse(checked(setting, R.id.rbDial1));
        assertEquals(4, settings().getInt("ECSAccountDialType", 0));

        // Once the matching package is installed, rbDial1 stays checked and 1 is stored.
        install("com.media5corp.m5f.Media5fone");
        setting.findViewById(R.id.rbDial1).performClick();
        assertTrue(checked(setting, R.id.rbDial1));
        assertEquals(1, settings().getInt("ECSAccountDialType", 0));
        assertTrue(checked(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.rbDial1)); // kept when opened again
    }

    private void install(String packageName) {
        // A PackageInfo with only packageName set is enough for the shadow package manager to
        // report the app as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(app);
    }
}
