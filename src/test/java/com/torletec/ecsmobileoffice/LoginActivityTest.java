/*
 * Covers the login screen. When the earlier AD check holds but a new login is due, the main menu
 * opens the login screen, and a correct login closes it and records the result. An empty field is
 * rejected with a dialog, and the stored password stays unchanged.
 */
package com.torletec.ecsmobileoffice;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends OfficeTestBase {

    private static void login(LoginActivity login, String ad, String pwd) {
        ((EditText) login.findViewById(R.id.etAccount)).setText(ad);
        ((EditText) login.findViewById(R.id.etPWD)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginDueAtStartAsksAgain() {
        account("ben", "Ben#2024", "BENWU", "OraBen1");
        // With this flag set, the main menu skips the first-run redirect to settings, so the
        // activity it starts is the login prompt.
        settings().edit().putString("ECSLoginADSuccess", "Y").commit();
        MainActivity main = launch(MainActivity.class);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("N", settings().getString("ECSLoginInTime", ""));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        // The account is typed in capitals, and the value stored afterwards is lower case.
        login(login, "BEN", "Ben#2024");
        settle();
        assertTrue(login.isFinishing());
        assertEquals("ben", settings().getString("ECSADAccount", ""));
        assertEquals("Y", settings().getString("ECSLoginInTime", ""));

        MainActivity again = launch(MainActivity.class);
        // Once ECSLoginInTime is Y, a new main menu starts no other activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefused() {
        account("ben", "Ben#2024", "BENWU", "OraBen1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, "ben", "");
        settle();
        assertEquals("請輸入帳號密碼", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The stored password is the same as before the refused attempt.
        assertEquals("Ben#2024", settings().getString("ECSADPWD", ""));
        assertFalse(login.isFinishing());
    }
}
