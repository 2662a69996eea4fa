/*
 * Checks that the personal-bookings screen, opened from the booking screen after a date is picked,
 * lists only the signed-in user's bookings for that date. The date is chosen through the booking
 * screen's picker before the personal button is pressed. Of the two bookings on that day, just one
 * row comes back.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonalBookingActivityTest extends OfficeTestBase {

    @Test
    public void listsMyBookingsOfTheChosenDate() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        BookingActivity booking = launch(BookingActivity.class);
        LocalDate tomorrow = LocalDate.now().plusDays(1);  // 3F-Beta's review (David's) and 5F-Harbor's call (Amy's)
        booking.findViewById(R.id.btnOpenDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so getMonthValue() is reduced by one.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        booking.findViewById(R.id.btnOpenPersonalBooking).performClick();
        Intent opened = shadowOf(booking).getNextStartedActivity();
        assertEquals(PersonalBookingActivity.class.getName(), opened.getComponent().getClassName());
        PersonalBookingActivity mine = Robolectric.buildActivity(PersonalBookingActivity.class, opened).setup().get();
        // The personal screen is settled after setup, so its list has been filled when rows reads
        // it.
        settle();
        ListView list = mine.findViewById(R.id.listBookingView);
        assertEquals(Arrays.asList("14:00~15:00"), rows(list, R.id.textView1));
        assertEquals(Arrays.asList("Vendor call"), rows(list, R.id.textView2));
    }
}
