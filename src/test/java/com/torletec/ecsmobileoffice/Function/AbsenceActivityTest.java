/*
 * Opens AbsenceActivity against the seeded server. It checks the employee spinner, the date label
 * and the absence list as the employee, the date and the day/month mode change. A manager's
 * spinner starts with an extra "all" row and shows the whole team's absences for today. A
 * non-manager sees only their own entry.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Absence by day or month, one employee or all, then the manager-only "all" row. */
public class AbsenceActivityTest extends OfficeTestBase {

    private AbsenceActivity open(String ad, String adPwd, String oracle, String oraclePwd) {
        account(ad, adPwd, oracle, oraclePwd);
        return launch(AbsenceActivity.class);
    }

    /**
     * Builds each spinner row through its adapter and reads the name text, so the list matches
     * what the dropdown shows, in the same order.
     */
    private static List<String> employees(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            names.add(((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.tvName)).getText().toString());
        return names;
    }

    @Test
    public void showsAbsenceOfAllOrOneByDayOrMonth() {
        AbsenceActivity activity = open("dchen", "Dchen#2024", "DCHEN", "OraDchen1");
        Spinner emp = activity.findViewById(R.id.snAbsenceEmp);
        assertEquals(asList("全部", "David Chen", "Amy Lin", "Ben Wu"), employees(emp));
        // The label starts as today in LocalDate.toString's form, yyyy-MM-dd.
        assertEquals(LocalDate.now().toString(), text(activity, R.id.tvAbsenceDate));
        ListView list = activity.findViewById(R.id.listAbsenceView);
        assertEquals(asList("Ben Wu"), rows(list, R.id.tv_absenceEmp));      // today, the whole team
        assertEquals(asList("Sick leave"), rows(list, R.id.tv_absence_type));

        emp.setSelection(1);                                                  // David Chen alone
        settle();
        // With no rows for that employee on that day, the list adapter is removed and the
        // no-record label is shown.
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAbsenceNoRecord).getVisibility());

        LocalDate later = LocalDate.now().plusDays(3);
        activity.findViewById(R.id.tvAbsenceDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After a pick the label switches to yyyy/MM/dd, and the list reloads for the single
        // employee chosen earlier.
        assertEquals(later.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), text(activity, R.id.tvAbsenceDate));
        assertEquals(asList("Personal leave"), rows(list, R.id.tv_absence_type));

        // The toggle switches to month mode. The label becomes the chosen date's yyyy/MM, and that
        // month still shows only the one personal leave.
        activity.findViewById(R.id.btDayMobth).performClick();               // by month
        settle();
        assertEquals(later.format(DateTimeFormatter.ofPattern("yyyy/MM")), text(activity, R.id.tvAbsenceDate));
        assertEquals(asList("Personal leave"), rows(list, R.id.tv_absence_type));
    }

    @Test
    public void onlyAManagerGetsTheAllRow() {
        AbsenceActivity activity = open("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        // A non-manager's spinner holds only their own entry, with no "all" row.
        assertEquals(asList("Amy Lin"), employees(activity.findViewById(R.id.snAbsenceEmp)));
    }
}
