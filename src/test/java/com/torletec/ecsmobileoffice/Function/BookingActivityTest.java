/*
 * Drives the meeting-room booking screen with Robolectric and checks what it shows. The main test
 * checks the floor and room spinners and the day's bookings list, then goes through the
 * participants screen and feeds its result back, saves a booking, and reopens the screen to find
 * it listed. A second test covers the 30-day date limit and the empty-subject refusal. A third
 * fires the pull-to-refresh listener by hand. Each test first stores an account through the base
 * class, and widgets are read only after a settle() call that follows the action under test.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BookingActivityTest extends OfficeTestBase {
    /**
     * This is computed once per test instance, so the booking saved for tomorrow and the later
     * lookup of tomorrow use the same date.
     */
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    @Test
    public void booksARoomWithParticipantsThenListsTheBooking() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        BookingActivity booking = open();
        ListView list = booking.findViewById(R.id.llShowBooking);
        // Each entry is a room name and its free flag, so "N" marks a room that is not free on the
        // shown date.
        assertEquals(Arrays.asList("3F-Alpha N", "3F-Beta Y"), rooms(booking));  // 3F-Alpha is booked all day
        assertEquals(Arrays.asList("All-day training"), rows(list, R.id.textView2));
        ((Spinner) booking.findViewById(R.id.spFloorList)).setSelection(1);
        settle();
        assertEquals(Arrays.asList("5F-Harbor Y"), rooms(booking));
        // Picking a date refills the bookings list for that day, which has one afternoon booking.
        pickDate(booking, tomorrow);
        assertEquals(Arrays.asList("14:00~15:00"), rows(list, R.id.textView1));

        booking.findViewById(R.id.btnOpenSelectPerson).performClick();
        // The started intent is kept so that the participants result can later be delivered
        // against this same intent.
        Intent pick = shadowOf(booking).getNextStartedActivity();
        ParticipantsActivity people = Robolectric.buildActivity(ParticipantsActivity.class, pick).setup().get();
        settle();
        // The participants screen opens with an offer to sync, and it is accepted so that the
        // search below has entries to match.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // sync offer
        settle();
        ((EditText) people.findViewById(R.id.etExtSearch)).setText("Engineer");
        ListView found = people.findViewById(R.id.lvExtension);
        // Passing null builds a fresh view for position 0, whose tick marks the first matching
        // person.
        View row = found.getAdapter().getView(0, null, found);
        row.findViewById(R.id.phone_data).performClick();
        // Position 1 reuses row 0's view. The checkbox must reflect position 1's own state, or the
        // second person's tap below would untick instead of tick.
        row = found.getAdapter().getView(1, row, found);                    // recycled: shows its own row's state
        assertFalse(((CheckBox) row.findViewById(R.id.cb_Ext)).isChecked());
        row.findViewById(R.id.phone_data).performClick();
        people.findViewById(R.id.btnExtConfirm).performClick();
        // The participants result is delivered as RESULT_OK for the original intent. The booking
        // screen then fills the participants field with both names joined by ';'.
        shadowOf(booking).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
        assertEquals("amy;ben", text(booking, R.id.etMeetingParticipants));

        ((EditText) booking.findViewById(R.id.etSubject)).setText("Design review");
        // Each pair is a spinner id and a position. Here that is start 9 and 0, end 10 and minute
        // position 2, which the reopened list shows as 09:00~10:30.
        int[] times = {R.id.spStartHour, 9, R.id.spStartMin, 0, R.id.spEndHour, 10, R.id.spEndMin, 2};
        // The loop steps by two, reading a spinner id from the even slot and the position from the
        // following odd slot.
        for (int i = 0; i < times.length; i += 2) ((Spinner) booking.findViewById(times[i])).setSelection(times[i + 1]);
        settle();
        booking.findViewById(R.id.btnSaveBooking).performClick();
        settle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("預約成功", shadowOf(done).getMessage().toString());
        // The negative button closes the success dialog.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The new instance starts on its own defaults, so the floor and the date have to be chosen
        // again before the saved booking can appear.
        booking = open();
        ((Spinner) booking.findViewById(R.id.spFloorList)).setSelection(1);
        settle();
        pickDate(booking, tomorrow);
        list = booking.findViewById(R.id.llShowBooking);
        // The new morning booking lists ahead of the existing afternoon one.
        assertEquals(Arrays.asList("09:00~10:30", "14:00~15:00"), rows(list, R.id.textView1));
        assertEquals(Arrays.asList("Design review", "Vendor call"), rows(list, R.id.textView2));
    }

    @Test
    public void refusesADateBeyond30DaysAndAnEmptySubject() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        BookingActivity booking = open();
        // The shown date is kept so the test can prove that a rejected pick leaves it unchanged.
        String today = text(booking, R.id.tvDate);
        // Thirty-two days ahead is past the 30-day window, so the picker's choice is refused with
        // a message.
        pickDate(booking, LocalDate.now().plusDays(32));
        assertEquals("會議日期必須在30天內", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(today, text(booking, R.id.tvDate));

        // No subject was typed, so saving is refused with the empty-subject message.
        booking.findViewById(R.id.btnSaveBooking).performClick();
        settle();
        assertEquals("會議主旨不可以為空值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pullToRefreshBeforeTheRoomsAreLoaded() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        // The screen is built straight through Robolectric and is not settled, so the refresh
        // below runs against the state setup left.
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading that field
        // lets the test call onRefresh without faking a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(booking.findViewById(R.id.refreshBookingLayout), "mListener");
        pull.onRefresh();
        settle();
        assertEquals(Arrays.asList("3F-Alpha N", "3F-Beta Y"), rooms(booking));
    }

    private BookingActivity open() {
        return launch(BookingActivity.class);
    }

    private void pickDate(Activity activity, LocalDate day) {
        activity.findViewById(R.id.btnOpenDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so March (getMonthValue() 3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The room spinner's rows: name and free flag. */
    private static List<String> rooms(Activity booking) {
        // Each spinner item is a HashMap with ROOM and FREE keys. Every entry is turned into "ROOM
        // FREE", for example "3F-Beta Y".
        Spinner spinner = booking.findViewById(R.id.spQuarkMeetingRoomList);
        List<String> rooms = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            HashMap<?, ?> room = (HashMap<?, ?>) spinner.getItemAtPosition(i);
            rooms.add(room.get("ROOM") + " " + room.get("FREE"));
        }
        return rooms;
    }
}
