/*
 * Tests TimeRangeManager's per-day range lists, the shared AppTimeRangeManager writing through to
 * TimeRangeStorage, and AvailableTimeCalculator. Time-dependent cases move the default time zone
 * so that the local clock reads a chosen hour, and the @After method resets the default so later
 * tests see the machine's own zone.
 */
package com.xq.shoujisuo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily usable-time ranges: merging, inside or outside, the time left in a period, storage. */
@RunWith(RobolectricTestRunner.class)
public class TimeRangeRulesTest {

    /** Puts the local clock in the given hour by the choice of time zone. */
    private static void localHour(int hour) {
        // Example: if UTC reads 20:xx and hour 14 is wanted, (14 - 20 + 24) % 24 = 18, so the zone
        // becomes GMT+18. The added 24 keeps the offset non-negative, and whole-hour offsets leave
        // minutes and seconds unchanged.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (hour - utcHour + 24) % 24));
    }

    private static int secondOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    @After
    public void localTimeZone() {
        // Passing null restores the JVM's original default zone.
        TimeZone.setDefault(null);
    }

    @Test
    public void overlappingAndTouchingRangesMergeOthersStayApart() {
        TimeRangeManager manager = new TimeRangeManager();
        manager.addTimeRange(0, new TimeRange("10:00-11:00"));
        manager.addTimeRange(0, new TimeRange("08:00-09:00"));
        // 08:00-09:00 and 08:30-10:00 overlap into 08:00-10:00, which touches 10:00-11:00 and so
        // becomes 08:00-11:00; 12:00-12:30 stays apart.
        manager.addTimeRange(0, new TimeRange("08:30-10:00"));
        manager.addTimeRange(0, new TimeRange("12:00-12:30"));

        assertEquals(Arrays.asList("08:00 ~ 11:00", "12:00 ~ 12:30"), manager.getTimeRangeStrings(0));
        // Three hours plus thirty minutes give the total, written in the app's Chinese format.
        assertEquals("3小时30分钟", manager.getTimeRangeTotal(0));
    }

    @Test
    public void bothEndsOfARangeCountAsInside() {
        TimeRangeManager manager = new TimeRangeManager();
        manager.addTimeRange(2, new TimeRange("08:00-09:00"));

        assertTrue(manager.containsTime(2, 8, 0));
        assertTrue(manager.containsTime(2, 9, 0));
        assertFalse(manager.containsTime(2, 7, 59));
        assertFalse(manager.containsTime(2, 9, 1));
        // Both ends are inclusive, a minute beyond either end is outside, and day 3 has no ranges
        // at all.
        assertFalse(manager.containsTime(3, 8, 30));
    }

    @Test
    public void mergingADayLeavesTheDayItWasCopiedFromAlone() {
        TimeRangeManager manager = new TimeRangeManager();
        manager.addTimeRange(0, new TimeRange("08:00-09:00"));
        // Day 1 starts from day 0's ranges; the assertions below would catch a merge on day 1 that
        // altered a range object day 0 also holds.
        manager.addTimeRanges(1, manager.getTimeRanges(0));
        manager.addTimeRange(1, new TimeRange("08:30-10:00"));

        assertEquals(Arrays.asList("08:00 ~ 09:00"), manager.getTimeRangeStrings(0));
        assertEquals(Arrays.asList("08:00 ~ 10:00"), manager.getTimeRangeStrings(1));
    }

    @Test
    public void savedRangesLoadBack() {
        // Adds through the shared manager, then reads back through a new storage instance, so the
        // range must already have been written to storage.
        AppTimeRangeManager.getInstance(RuntimeEnvironment.getApplication()).addTimeRange(4, new TimeRange("19:00-20:30"));

        TimeRangeStorage storage = new TimeRangeStorage(RuntimeEnvironment.getApplication());
        assertEquals("19:00 ~ 20:30", storage.loadAllTimeRanges().get(4).get(0).toString());
    }

    @Test
    public void availableTimeIsTheAllowanceOrTheRestOfThePeriodWhicheverIsLess() {
        localHour(14);
        // At 14:00 the period 12:00-23:00 still has nine hours left, so the allowance of 5 and 0
        // wins and comes back as 0 hours, 5 minutes and 0 seconds.
        assertArrayEquals(new String[]{"0", "5", "0"}, AvailableTimeCalculator.getAvailableTime(new String[]{"5", "0"}, "12:00-23:00"));

        int before = secondOfDay();
        // 120 minutes is more than the under-an-hour left before 15:00, so the result is the time
        // to 15:00. The clock is read before and after the call because seconds pass while it
        // runs.
        String[] left = AvailableTimeCalculator.getAvailableTime(new String[]{"120", "0"}, "12:00-15:00");
        int after = secondOfDay();
        int seconds = Integer.parseInt(left[0]) * 3600 + Integer.parseInt(left[1]) * 60 + Integer.parseInt(left[2]);
        assertTrue(15 * 3600 - after <= seconds && seconds <= 15 * 3600 - before);

        // At 14:xx the time is outside 09:00-10:00, and the result is the single element "0".
        assertArrayEquals(new String[]{"0"}, AvailableTimeCalculator.getAvailableTime(new String[]{"30"}, "09:00-10:00"));
    }
}
