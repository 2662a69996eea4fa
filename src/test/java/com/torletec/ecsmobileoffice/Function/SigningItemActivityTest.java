/*
 * Tests the workflow signing list and its PLM tab. The tests cover the sort spinner and its
 * direction toggle, approving a checked item, the PLM counts and the link a PLM row opens. They
 * also cover the adapter's rules: RQ rows have no checkbox, check state is kept per position, and
 * the reject button shows while any box is ticked. Opening a detail row sets ECSNextRecord, and
 * that flag decides whether the workflow view stays or finishes when the worklist page loads. The
 * last tests check that an Oracle password with special characters survives URL building and that
 * a wrong password raises a failure dialog.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing workflow items and the PLM tab, then WorkflowAdapter's rules and the workflow list's error path. */
public class SigningItemActivityTest extends OfficeTestBase {

    private SigningItemActivity start(String ad, String adPwd, String oracle, String oraclePwd) {
        account(ad, adPwd, oracle, oraclePwd);
        return launch(SigningItemActivity.class);
    }

    /**
     * Every call builds a fresh view with no recycled view, so it reflects only that position's
     * state.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void sortsApprovesCheckedItemAndOpensPLMLink() {
        SigningItemActivity activity = start("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        ListView list = activity.findViewById(R.id.listWFView);
        // This is the list's order at launch, before any sort is chosen.
        assertEquals(asList("Training budget question", "Leave request: Amy Lin 1 day", "Purchase request: network switch"),
                rows(list, R.id.tv_WFTitle));

        ((Spinner) activity.findViewById(R.id.snWFSort)).setSelection(1);   // by applicant, descending
        settle();
        // Sorting by applicant in descending order reverses the names.
        assertEquals(asList("Carol Huang", "Ben Wu", "Amy Lin"), rows(list, R.id.tv_WFFrom));
        activity.findViewById(R.id.ivWFSort).performClick();                // ascending
        settle();
        assertEquals(asList("Amy Lin", "Ben Wu", "Carol Huang"), rows(list, R.id.tv_WFFrom));
        activity.findViewById(R.id.ivWFSort).performClick();                // back to descending
        settle();

        ((CheckBox) row(list, 1).findViewById(R.id.cb_WF)).setChecked(true); // Ben Wu's purchase request
        activity.findViewById(R.id.btWFApprove).performClick();
        // The approve confirmation is accepted, after which the approved item leaves the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList("Training budget question", "Leave request: Amy Lin 1 day"), rows(list, R.id.tv_WFTitle));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        settle();
        ListView plm = activity.findViewById(R.id.listPLMView);
        assertEquals(asList("ECN to review", "Parts to approve"), rows(plm, R.id.tvTitle));
        // Each PLM row shows how many entries it holds.
        assertEquals(asList("2", "1"), rows(plm, R.id.tvCount));
        // Tapping the second PLM row opens PLMViewActivity, whose web view loads that row's link.
        row(plm, 1).findViewById(R.id.plmLayout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PLMViewActivity.class.getName(), opened.getComponent().getClassName());
        PLMViewActivity view = Robolectric.buildActivity(PLMViewActivity.class, opened).setup().get();
        assertEquals("https://plm.intranet.example/parts",
                shadowOf((WebView) view.findViewById(R.id.plmwf_webView)).getLastLoadedUrl());
    }

    @Test
    public void rqRowHasNoCheckboxAndRowOpensNotificationWithNextRecordFlag() {
        SigningItemActivity activity = start("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        ListView list = activity.findViewById(R.id.listWFView);
        // Row 0 is an RQ item: its checkbox is hidden, its REQ marker shows, and its comment text
        // is shown.
        View rq = row(list, 0);
        assertEquals(View.GONE, rq.findViewById(R.id.cb_WF).getVisibility());
        assertEquals(View.VISIBLE, rq.findViewById(R.id.tv_WFREQ).getVisibility());
        assertEquals("Please confirm the training budget for Q3", ((TextView) rq.findViewById(R.id.tv_WFCommon)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_WFREQ).getVisibility());

        View checked = row(list, 1);
        CheckBox box = checked.findViewById(R.id.cb_WF);
        box.setChecked(true);
        // The reject button is VISIBLE while a box is ticked and INVISIBLE once none is.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btWFReject).getVisibility());
        // Reusing row 1's view for position 2 shows unchecked, and reusing it for position 1 shows
        // checked, so the check state follows the position rather than the view.
        assertFalse(((CheckBox) list.getAdapter().getView(2, checked, list).findViewById(R.id.cb_WF)).isChecked()); // recycled
        assertTrue(((CheckBox) list.getAdapter().getView(1, checked, list).findViewById(R.id.cb_WF)).isChecked());
        box.setChecked(false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btWFReject).getVisibility());

        row(list, 1).findViewById(R.id.wf_Detail).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkflowViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("50001", opened.getStringExtra("NtfId"));
        // Position 1 is not the last row, so opening it stores Y for a next record.
        assertEquals("Y", settings().getString("ECSNextRecord", ""));
        WorkflowViewActivity view = Robolectric.buildActivity(WorkflowViewActivity.class, opened).setup().get();
        assertEquals("簽核表單", view.getSupportActionBar().getTitle().toString());
        WebView web = view.findViewById(R.id.wf_webView);
        // The request URL is encoded inside the loaded URL, where %3d is '=' and the id comes
        // last.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("NtfId%3d50001"));
        // The worklist URL is handed to the page's client as a navigation. With a next record
        // pending, the view stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://erp/OA_HTML/OA.jsp?OAFunc=WF_WORKLIST");
        settle();
        assertFalse(view.isFinishing());                                    // a next record: stays for it

        row(list, 2).findViewById(R.id.wf_Detail).performClick();           // the last row
        opened = shadowOf(activity).getNextStartedActivity();
        // Opening the last row stores N, so the same navigation finishes the view.
        assertEquals("N", settings().getString("ECSNextRecord", ""));
        view = Robolectric.buildActivity(WorkflowViewActivity.class, opened).setup().get();
        web = view.findViewById(R.id.wf_webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://erp/OA_HTML/OA.jsp?OAFunc=WF_WORKLIST");
        assertTrue(view.isFinishing());
        // The finishing view returns FromActivity WVA in its result.
        assertEquals("WVA", shadowOf(view).getResultIntent().getStringExtra("FromActivity"));
    }

    @Test
    public void notificationLoginKeepsSpecialCharacters() {
        // The password holds &, # and +, which all need escaping inside a query string.
        Intent intent = new Intent().putExtra("NtfId", "50001").putExtra("OracleAccount", "DCHEN")
                .putExtra("OraclePWD", "Ora&1#x+").putExtra("OrderBy", "").putExtra("FromActivity", "WF");
        WorkflowViewActivity view = Robolectric.buildActivity(WorkflowViewActivity.class, intent).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) view.findViewById(R.id.wf_webView)).getLastLoadedUrl());
        // getQueryParameter decodes the value, so an exact match shows that each special character
        // survived the URL building.
        assertEquals("Ora&1#x+", loaded.getQueryParameter("password"));
        // The nested requestUrl value ends with the notification id after "NtfId=".
        assertEquals("50001", loaded.getQueryParameter("requestUrl").split("NtfId=")[1]);
    }

    @Test
    public void wrongOraclePasswordOffersSettings() {
        // A wrong Oracle password at launch brings up a dialog titled with the verification
        // failure.
        start("dchen", "Dchen#2024", "DCHEN", "wrong");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帳號驗證失敗", shadowOf(dialog).getTitle().toString());
    }
}
