/*
 * Signs in and opens AnnounceActivity, and checks that the titles arrive from the server in order.
 * It then taps the first row, builds the AnnounceViewActivity that the tap started from that same
 * intent, and checks its title and body.
 */
package com.torletec.ecsmobileoffice.Function;

import android.content.Intent;
import android.widget.ListView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnounceActivityTest extends OfficeTestBase {

    @Test
    public void listsAnnouncementsThenOpensOne() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        AnnounceActivity activity = launch(AnnounceActivity.class);

        ListView list = activity.findViewById(R.id.listAnnounceView);
        assertEquals(Arrays.asList("Office closed for the national holiday", "Password change reminder"),
                rows(list, R.id.tvAnnounceTitle));

        // The click listener sits on the row's announce view, so the tap goes there rather than
        // through the ListView's item click.
        list.getAdapter().getView(0, null, list).findViewById(R.id.announce).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnnounceViewActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen is built from the started intent, so what the list put into it decides
        // what is loaded; settle lets the load finish.
        AnnounceViewActivity view = Robolectric.buildActivity(AnnounceViewActivity.class, opened).setup().get();
        settle();
        assertEquals("Office closed for the national holiday", text(view, R.id.tvAnnounceTitle));
        assertTrue(text(view, R.id.tvAnnounceBody).contains("The office is closed on the national holiday."));
    }
}
