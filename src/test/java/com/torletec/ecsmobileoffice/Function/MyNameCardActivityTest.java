package com.torletec.ecsmobileoffice.Function;

import android.content.Intent;
import android.webkit.WebView;

import com.torletec.ecsmobileoffice.MainActivity;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyNameCardActivityTest extends OfficeTestBase {

    @Test
    public void nameCardButtonShowsTheQrCodePage() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        settings().edit().putString("ECSLoginADSuccess", "Y").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        touch(main.findViewById(R.id.btnVcard));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyNameCardActivity.class.getName(), opened.getComponent().getClassName());
        MyNameCardActivity card = Robolectric.buildActivity(MyNameCardActivity.class, opened).setup().get();
        settle();
        WebView page = card.findViewById(R.id.wv_nameCard);
        assertEquals("http://chart.apis.google.com/chart?chs=200x200&cht=qr&chl=", shadowOf(page).getLastLoadedUrl());
    }
}
