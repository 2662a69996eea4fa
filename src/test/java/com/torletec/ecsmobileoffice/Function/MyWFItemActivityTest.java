/*
 * Opens the my-workflow-items list for a stored account and checks its rows, the intent a tapped
 * row starts, and the status label. items() stores the account, launches the screen into the
 * activity field and returns its list, so later clicks read their started intents from that same
 * activity.
 */
package com.torletec.ecsmobileoffice.Function;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My workflow items, then MyItemAdapter's status label. */
public class MyWFItemActivityTest extends OfficeTestBase {

    /**
     * This holds the screen from the latest items() call, so items() must run before any started
     * intent is read from it.
     */
    private MyWFItemActivity activity;

    private ListView items(String ad, String adPwd, String oracle, String oraclePwd) {
        account(ad, adPwd, oracle, oraclePwd);
        activity = launch(MyWFItemActivity.class);
        return activity.findViewById(R.id.listMyWFView);
    }

    @Test
    public void listsMyItemsThenOpensOne() {
        ListView list = items("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        assertEquals(asList("Expense report: team dinner", "Software license renewal"), rows(list, R.id.tv_WFTitle2));

        View row = list.getAdapter().getView(0, null, list);
        // performItemClick fires the list's item listener for position 0 just as a tap would.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkflowViewActivity.class.getName(), opened.getComponent().getClassName());
        // The first row's notification id and the MWI source tag travel as extras, and the
        // workflow view then titles itself for this list.
        assertEquals("50004", opened.getStringExtra("NtfId"));
        assertEquals("MWI", opened.getStringExtra("FromActivity"));
        WorkflowViewActivity view = Robolectric.buildActivity(WorkflowViewActivity.class, opened).setup().get();
        assertEquals("我的表單", view.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void statusLabelShowsOnlyForItemsNotOk() {
        ListView list = items("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        // The first item's label is hidden, and rows reads its text as empty. The second item
        // shows its flow-error tag.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_WFStatus2).getVisibility());
        assertEquals(asList("", "(流程錯誤)"), rows(list, R.id.tv_WFStatus2));

        // A second account whose only item is stuck in signing shows that label, and it is
        // visible.
        list = items("ben", "Ben#2024", "BENWU", "OraBen1");
        assertEquals(asList("(簽核卡單)"), rows(list, R.id.tv_WFStatus2));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_WFStatus2).getVisibility());
    }
}
