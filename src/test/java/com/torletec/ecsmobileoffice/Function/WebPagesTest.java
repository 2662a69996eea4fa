/*
 * Checks the two screens that show a web page. The call-forwarding screen must load its page with
 * the stored AD account in the query. The news screen must load its page, answer HTTP
 * authentication only for its own host with the domain-qualified AD account, and decide
 * certificate errors. The callbacks are invoked directly on the WebViewClient each screen
 * installed, with handlers that record what the client did.
 */
package com.torletec.ecsmobileoffice.Function;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The functions that show a web page: call forwarding and company news. */
public class WebPagesTest extends OfficeTestBase {

    @Test
    public void callForwardingPageIsForTheAdAccount() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        ExtTransferActivity page = Robolectric.buildActivity(ExtTransferActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_extTransfer);
        // The AD account from the settings appears as the ADAccount query value.
        assertEquals("https://apps.intranet.example/Android/CallForward_Settings.aspx?ADAccount=amy",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void companyNewsPageSignsInWithTheAdAccount() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        ADWebViewActivity page = Robolectric.buildActivity(ADWebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://eip.intranet.example/_layouts/GoodNews/GoodNews.html", shadowOf(web).getLastLoadedUrl());

        // One-element arrays let the anonymous handlers store results that the test reads
        // afterwards.
        final String[] given = new String[2];
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given[0] = user;
                given[1] = password;
            }
        }, "eip.intranet.example", "realm");
        // The user name is the AD account prefixed with the domain and a backslash, and the
        // password is the stored AD password.
        assertEquals("corp\\amy", given[0]);
        assertEquals("Amy#2024", given[1]);

        // another host that merely holds "eip" gets no account, and its request is cancelled
        given[0] = null;
        final boolean[] cancelled = {false};
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given[0] = user;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "eip.other.example", "realm");
        assertNull(given[0]);
        // A host that is not the expected one must be cancelled rather than left waiting.
        assertTrue(cancelled[0]);
    }

    @Test
    public void certificateErrorIsCheckedAtTheAddressThatHadIt() throws InterruptedException {
        // No account is stored here, because the certificate decision does not need one.
        ADWebViewActivity page = Robolectric.buildActivity(ADWebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        final String[] answer = new String[1];
        // The handler may be answered off the test thread, so the test waits up to ten seconds on
        // the latch instead of checking at once.
        final CountDownLatch answered = new CountDownLatch(1);
        // The error names an address on the test server, which is reachable, unlike the page's own
        // host.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("me", "me", "", ""), server.baseUrl() + "/style.css");
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
                answered.countDown();
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
                answered.countDown();
            }
        }, error);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals("proceed", answer[0]);   // the stand-in answers; the main page's host can't be reached here
    }
}
