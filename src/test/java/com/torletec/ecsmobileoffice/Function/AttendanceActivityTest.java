/*
 * Tests AttendanceActivity as the manager account with the second employee picked. It checks the
 * employee spinner, the month navigation limit and how AttendanceAdapter shows one day's row. Each
 * test calls openAmy first, and the helpers use the activity field it sets. day() presses the
 * previous or next button until the month label matches the date, then builds that date's row from
 * the adapter. It can reuse a given view, which is how the last test checks that a recycled row
 * resets.
 */
package com.torletec.ecsmobileoffice.Function;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Attendance by employee and month, then the month limit and AttendanceAdapter's hidden sections. */
public class AttendanceActivityTest extends OfficeTestBase {

    private AttendanceActivity activity;

    /** dchen (a manager) opens attendance and picks Amy Lin. */
    private void openAmy() {
        account("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        activity = launch(AttendanceActivity.class);
        ((Spinner) activity.findViewById(R.id.snEmp)).setSelection(1);
        settle();
    }

    /** The n-th Monday-Friday day before today, as the seed's WORKDAY-n. */
    private static LocalDate workdaysAgo(int n) {
        LocalDate d = LocalDate.now();
        for (int i = 0; i < n; ) {
            d = d.minusDays(1);
            if (d.getDayOfWeek().getValue() <= 5) i++;
        }
        return d;
    }

    /** Goes to the day's month with the month buttons and returns that day's row (made from convertView if given). */
    private View day(LocalDate d, View convertView) {
        // The label is parsed as a YearMonth, so it must read yyyy-MM. Each loop stops once the
        // label equals the date's month.
        while (YearMonth.parse(text(activity, R.id.tvMonth)).isAfter(YearMonth.from(d))) {
            activity.findViewById(R.id.btPreMonth).performClick();
            settle();
        }
        while (YearMonth.parse(text(activity, R.id.tvMonth)).isBefore(YearMonth.from(d))) {
            activity.findViewById(R.id.btNextMonth).performClick();
            settle();
        }
        ListView list = activity.findViewById(R.id.listAttendView);
        // indexOf gives -1 when the date has no row in the list.
        int i = rows(list, R.id.tv_attDate).indexOf(d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        return list.getAdapter().getView(i, convertView, list);
    }

    private int color(int id) {
        // Reads the plain colour resource, with no theme applied.
        return context.getResources().getColor(id, null);
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsChosenEmployeesMonth() {
        openAmy();
        Spinner emp = activity.findViewById(R.id.snEmp);
        List<String> names = new ArrayList<>(), pids = new ArrayList<>();
        for (int i = 0; i < emp.getCount(); i++) {
            View row = emp.getAdapter().getView(i, null, emp);
            names.add(shown(row, R.id.tvName));
            pids.add(shown(row, R.id.tvPID));
        }
        assertEquals(asList("David Chen", "Amy Lin", "Ben Wu"), names);
        assertEquals(asList("E1001", "E1002", "E1003"), pids);
        assertEquals(YearMonth.now().toString(), text(activity, R.id.tvMonth));

        View late = day(workdaysAgo(1), null);                              // Amy's punches that day
        assertEquals("09:12", shown(late, R.id.tv_attIn));
        assertEquals("18:03", shown(late, R.id.tv_attOut));
        assertEquals("12", shown(late, R.id.tv_LATE));
    }

    @Test
    public void monthGoesBackTwoAtMost() {
        openAmy();
        View pre = activity.findViewById(R.id.btPreMonth);
        // The limit is negative, and the loop clicks once for each month back. For a limit of -2
        // that is two clicks, and the button must be enabled before each one.
        for (int i = 0; i > AppInfo.Attendance_Limit_Months; i--) {
            assertTrue(pre.isEnabled());
            pre.performClick();
            settle();
        }
        assertFalse(pre.isEnabled());
        // Adding the negative limit to the current month gives the oldest month that can be
        // reached.
        YearMonth oldest = YearMonth.now().plusMonths(AppInfo.Attendance_Limit_Months);
        assertEquals(oldest.toString(), text(activity, R.id.tvMonth));
        ListView list = activity.findViewById(R.id.listAttendView);
        // The oldest month's list begins at its first day.
        assertEquals(oldest.atDay(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), rows(list, R.id.tv_attDate).get(0));

        activity.findViewById(R.id.btNextMonth).performClick();
        settle();
        // One step forward re-enables the previous-month button.
        assertTrue(pre.isEnabled());
        assertEquals(oldest.plusMonths(1).toString(), text(activity, R.id.tvMonth));
    }

    @Test
    public void rowsHideSectionsWithoutData() {
        openAmy();
        // The first Saturday of last month is a day without data. Its row gets the selection
        // colour and all three sections are hidden.
        View weekend = day(LocalDate.now().minusMonths(1).withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)), null);
        assertEquals(color(R.color.colorSelect), ((ColorDrawable) weekend.getBackground()).getColor());
        assertEquals(View.GONE, weekend.findViewById(R.id.attendance_inout_layout).getVisibility());
        assertEquals(View.GONE, weekend.findViewById(R.id.attendance_abnormal_layout).getVisibility());
        assertEquals(View.GONE, weekend.findViewById(R.id.attendance_absence_layout).getVisibility());

        View leave = day(workdaysAgo(2), null);                             // Amy's day of annual leave
        assertEquals(View.GONE, leave.findViewById(R.id.attendance_inout_layout).getVisibility());
        assertEquals(View.GONE, leave.findViewById(R.id.attendance_abnormal_layout).getVisibility());
        assertEquals(View.VISIBLE, leave.findViewById(R.id.attendance_absence_layout).getVisibility());
        assertEquals("Annual leave", shown(leave, R.id.tv_aType));

        // Building a workday row from the weekend view checks that the adapter resets the
        // background and each section's visibility on a reused row.
        View late = day(workdaysAgo(1), weekend);                           // made from the weekend row
        assertEquals(color(R.color.colorBackground), ((ColorDrawable) late.getBackground()).getColor());
        assertEquals(View.VISIBLE, late.findViewById(R.id.attendance_inout_layout).getVisibility());
        assertEquals(View.VISIBLE, late.findViewById(R.id.attendance_abnormal_layout).getVisibility());
        assertEquals(View.GONE, late.findViewById(R.id.attendance_absence_layout).getVisibility());
    }
}
