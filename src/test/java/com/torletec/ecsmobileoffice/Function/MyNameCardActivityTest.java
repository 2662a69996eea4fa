/*
 * Checks the name-card screen opened from the main screen's button. Its web view loads a QR chart
 * image URL whose chl parameter carries a vCard 3.0 text for the signed-in user. cardAddress logs
 * in through startMain, follows the started intent, and returns the web view's last loaded URL.
 * That URL stays null when the stored AD password is wrong.
 */
package com.torletec.ecsmobileoffice.Function;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.torletec.ecsmobileoffice.MainActivity;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyNameCardActivityTest extends OfficeTestBase {

    private String cardAddress(String ad, String adPwd, String oracle, String oraPwd) {
        MainActivity main = startMain(ad, adPwd, oracle, oraPwd);
        touch(main.findViewById(R.id.btnVcard));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyNameCardActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is built from the intent the main screen started, and then settled before its
        // web view is read.
        MyNameCardActivity card = Robolectric.buildActivity(MyNameCardActivity.class, opened).setup().get();
        settle();
        WebView page = card.findViewById(R.id.wv_nameCard);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void nameCardButtonShowsEachUsersOwnVCard() {
        String[][] people = {{"amy", "Amy#2024", "AMYLIN", "OraAmy1", "Amy Lin", "21020"},
                {"dchen", "Dchen#2024", "DCHEN", "OraDchen1", "David Chen", "21010"}};
        // Each row holds the login values followed by the expected full name and extension, and
        // each user must get a card with their own values.
        for (String[] who : people) {
            String url = cardAddress(who[0], who[1], who[2], who[3]);
            assertTrue(url, url.startsWith("http://chart.apis.google.com/chart?chs=200x200&cht=qr&chl="));
            // getQueryParameter decodes the percent-encoded chl value, so the CRLF separators can
            // be matched literally.
            String vcard = Uri.parse(url).getQueryParameter("chl");
            assertTrue(vcard, vcard.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\n") && vcard.endsWith("END:VCARD"));
            assertTrue(vcard, vcard.contains("\r\nFN:" + who[4] + "\r\n"));
            assertTrue(vcard, vcard.contains("\r\nTEL;TYPE=WORK:" + who[5] + "\r\n"));
        }
    }

    @Test
    public void wrongSavedPasswordLoadsNoCard() {
        // With a wrong AD password no card page is ever loaded, so the last loaded URL is null.
        assertNull(cardAddress("amy", "wrong", "AMYLIN", "OraAmy1"));
    }
}
