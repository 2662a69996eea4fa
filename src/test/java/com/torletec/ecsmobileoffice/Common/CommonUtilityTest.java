/*
 * Checks two CommonUtility helpers: the extension sync becomes due only after 168 hours and is
 * never due for an empty or unparsable stored time, while setDateFormat takes a zero-based month
 * and zero-pads the month and the day.
 */
package com.torletec.ecsmobileoffice.Common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommonUtilityTest {

    @Test
    public void extensionSyncIsDueAfter168Hours() {
        // One second short of 168 hours after the stored time is not due; exactly 168 hours is.
        assertFalse(CommonUtility.isNeedUpdateExtension("2024-02-26 10:00:00", "2024-03-04 09:59:59"));
        assertTrue(CommonUtility.isNeedUpdateExtension("2024-02-26 10:00:00", "2024-03-04 10:00:00"));
        assertFalse(CommonUtility.isNeedUpdateExtension("", "2024-03-04 10:00:00"));
        assertFalse(CommonUtility.isNeedUpdateExtension("26/02/2024", "2024-03-04 10:00:00"));
    }

    @Test
    public void dateFormatTakesZeroBasedMonthAndPads() {
        // Month 0 prints as 01 and day 5 as 05; month 11 prints as 12.
        assertEquals("2024/01/05", CommonUtility.setDateFormat(2024, 0, 5));
        assertEquals("2024/12/31", CommonUtility.setDateFormat(2024, 11, 31));
    }
}
