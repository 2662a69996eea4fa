package com.torletec.ecsmobileoffice.Function;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The functions that show a web page: call forwarding and company news. */
public class WebPagesTest extends OfficeTestBase {

    @Test
    public void callForwardingPageIsForTheAdAccount() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        ExtTransferActivity page = Robolectric.buildActivity(ExtTransferActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_extTransfer);
        assertEquals("https://apps.intranet.example/Android/CallForward_Settings.aspx?ADAccount=amy",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void companyNewsPageSignsInWithTheAdAccount() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        ADWebViewActivity page = Robolectric.buildActivity(ADWebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://eip.intranet.example/_layouts/GoodNews/GoodNews.html", shadowOf(web).getLastLoadedUrl());

        final String[] given = new String[2];
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given[0] = user;
                given[1] = password;
            }
        }, "eip.intranet.example", "realm");
        assertEquals("corp\\amy", given[0]);
        assertEquals("Amy#2024", given[1]);
    }
}
