/*
 * Drives the visitor registration screen from form to list. Each test stores an account, sets the
 * date, time spinners and text fields, sends the form, and uses settle to wait for the background
 * call before reading the result dialog. The save helper follows the started intent into the
 * visitor list screen and flattens its rows into date-time, visitor and reason texts. A test then
 * finds its visit by the visitor line and checks the lines on either side of it. The time-zone
 * test changes the JVM default zone, and the after-hook restores it.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class VisitorActivityTest extends OfficeTestBase {
    /**
     * Matches the date part of a list row: a four-digit year, then a two-digit month and day,
     * separated by slashes.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    /**
     * Captured when the test instance is built, before any test changes the default zone, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Test
    public void registersAVisitThenListsIt() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        VisitorActivity visitor = launch(VisitorActivity.class);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The button is found by its visible label, and its click opens a date picker, which is
        // then the latest dialog.
        button(visitor, "選擇日期").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so the month value is lowered by one; tomorrow
        // keeps the visit in the future.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rows are read in pairs: row 10 on the start hour spinner is hour 10, and row 1 on a
        // minute spinner is the half hour.
        pick(visitor, R.id.spinner4, 10, R.id.spinner5, 0, R.id.spinner1, 11, R.id.spinner2, 1);  // 10:00 to 11:30
        fill(visitor, "Wayne Enterprises", "Bruce Wayne", "2");

        List<String> visits = save(visitor, "新增成功");
        // Each visit fills three consecutive entries, so the date-time line sits just before the
        // visitor line and the reason just after it; if the visitor line were missing, i would be
        // -1 and get(-2) would throw.
        int i = visits.indexOf("訪客：Wayne Enterprises\u3000Bruce Wayne\u3000(人數：2)");
        assertEquals(tomorrow.format(DAY) + "\u300010:00~11:30", visits.get(i - 1));
        // The reason text comes from rbReason1, which fill always checks.
        assertEquals("事由：洽公", visits.get(i + 1));
    }

    @Test
    public void aVisitTheServerRefusesIsReported() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        VisitorActivity visitor = launch(VisitorActivity.class);
        fill(visitor, "Wayne Enterprises", "", "2");  // no visitor's name
        button(visitor, "送出登記").performClick();
        // The alert appears only after the send task and the main looper have run.
        settle();
        assertEquals("新增失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused visit must not move on to the list screen.
        assertNull(shadowOf(visitor).getNextStartedActivity());
    }

    /** Back from the list, onStart sets the default times again; a spinner kept on its row calls no listener. */
    @Test
    public void theDefaultStartHourIsSentWithTwoDigits() {
        // in an hour's first half onStart keeps the start hour spinner on its row: make it hh:10 here
        int shift = (70 - LocalTime.now(ZoneOffset.UTC).getMinute()) % 60;
        // Worked example: at UTC minute 45 the shift is (70-45)%60 = 25, so local time reads
        // minute 10; at minute 5 the shift is 65%60 = 5, which also gives minute 10. The offset is
        // always under an hour, so ofHoursMinutes(0, shift) stays in range.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHoursMinutes(0, shift)));
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        // Built through a controller rather than launch, so the test can later drive the lifecycle
        // back through onStart.
        ActivityController<VisitorActivity> controller = Robolectric.buildActivity(VisitorActivity.class).setup();
        settle();
        VisitorActivity visitor = controller.get();
        button(visitor, "訪客清單").performClick();
        // Taking the list intent off the queue here means the intent that save reads later is the
        // one started after sending.
        shadowOf(visitor).getNextStartedActivity();  // the list; then back
        // Stopping and restarting the same activity runs onStart again, as returning from the list
        // would.
        controller.pause().stop().restart().start().resume();
        settle();
        // The start hour spinner is left alone, so the value sent is whatever onStart chose.
        pick(visitor, R.id.spinner5, 0, R.id.spinner1, 23, R.id.spinner2, 1);  // the start hour stays as it is; end 23:30
        fill(visitor, "Stark Industries", "Tony Stark", "1");

        List<String> visits = save(visitor, "新增成功");
        int i = visits.indexOf("訪客：Stark Industries\u3000Tony Stark\u3000(人數：1)");
        // LocalTime.now() uses the shifted default zone, the same clock the screen reads, and %02d
        // pads a single digit, so hour 9 is expected as 09:00.
        assertEquals(String.format("%s\u3000%02d:00~23:30", LocalDate.now().format(DAY), LocalTime.now().getHour()),
                visits.get(i - 1));
    }

    @After
    public void restoreZone() {
        // Restores the zone captured at construction, so later tests see the normal clock.
        TimeZone.setDefault(zone);
    }

    /**
     * Takes spinner ids and row indexes in alternating order; an odd count would index past the
     * array. The settle afterwards lets selection listeners, and any tasks they start, finish.
     */
    private void pick(Activity activity, int... spinnerAndRow) {
        for (int i = 0; i < spinnerAndRow.length; i += 2) {
            ((Spinner) activity.findViewById(spinnerAndRow[i])).setSelection(spinnerAndRow[i + 1]);
        }
        settle();
    }

    /**
     * Always checks the first reason button, so every visit made through this helper carries the
     * same reason.
     */
    private static void fill(Activity activity, String company, String name, String count) {
        ((EditText) activity.findViewById(R.id.etCompany)).setText(company);
        ((EditText) activity.findViewById(R.id.etVisitor)).setText(name);
        ((EditText) activity.findViewById(R.id.etVisitorNo)).setText(count);
        ((RadioButton) activity.findViewById(R.id.rbReason1)).setChecked(true);
    }

    /** Sends the form, expects the message, goes on to the visitor list and returns its rows' texts in order. */
    private List<String> save(VisitorActivity visitor, String message) {
        button(visitor, "送出登記").performClick();
        settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(done).getMessage().toString());
        // The negative button of the result dialog is the one that moves on to the list screen.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        Intent opened = shadowOf(visitor).getNextStartedActivity();
        assertEquals(VisitorViewActivity.class.getName(), opened.getComponent().getClassName());
        // The list screen is built from the exact intent the visitor screen started, so any extras
        // it carries reach that screen.
        VisitorViewActivity view = Robolectric.buildActivity(VisitorViewActivity.class, opened).setup().get();
        settle();
        ListView list = view.findViewById(R.id.listVisitorView);
        List<String> texts = new ArrayList<>();
        // rows() reads each column across all rows, and the loop then interleaves the three
        // columns row by row.
        List<String> when = rows(list, R.id.tv_VisitorDateTime), who = rows(list, R.id.tv_VisitorCompany), why = rows(list, R.id.tv_VisitorReason);
        for (int i = 0; i < when.size(); i++) {
            texts.add(when.get(i));
            texts.add(who.get(i));
            texts.add(why.get(i));
        }
        return texts;
    }

    /**
     * findViewsWithText collects the views whose text contains the label; the first one found is
     * used, and an empty result throws at get(0).
     */
    private static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
