/*
 * Pins FormatUtil's number, date and play-time formats. format rounds half-even to one decimal and
 * formatInt to a whole number. formatTime gives a full date-time for the calendar times and an
 * hh:mm:ss count for play positions.
 */
package net.fennotra.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric so that the default locale is the device's (en-US), as in the app. */
@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void ratesAndPricesRoundHalfEven() {
        // 2.25 goes down to 2.2 and 2.35 up to 2.4: a half goes to the even digit.
        assertEquals("2.2", FormatUtil.format("2.25"));
        assertEquals("2.4", FormatUtil.format("2.35"));
        assertEquals("0.9", FormatUtil.format(new BigDecimal("0.88")));
        assertEquals("4.0", FormatUtil.format(new BigDecimal("4")));
        // The double 0.25 also rounds to the even digit, giving 0.2.
        assertEquals("0.2", FormatUtil.format(0.25));
        // 5400 seconds over 3600 gives 1.5 hours.
        assertEquals("1.5", FormatUtil.format(5400 / 3600f));
        assertEquals("2", FormatUtil.formatInt("2.5"));
        assertEquals("4", FormatUtil.formatInt("3.5"));
        assertEquals("399", FormatUtil.formatInt(new BigDecimal("399.00")));
        // 0.5 rounds to 0, its even neighbour.
        assertEquals("0", FormatUtil.formatInt(new BigDecimal("0.5")));
    }

    @Test
    public void datesAndDurations() {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, milliseconds included, so the times below are exact.
        calendar.clear();
        calendar.set(2017, Calendar.JANUARY, 5, 8, 9, 10);
        assertEquals("2017年1月5日", FormatUtil.formatDate(calendar.getTimeInMillis()));
        assertEquals("2017-01-05 08:09:10", FormatUtil.formatTime(calendar.getTimeInMillis()));
        calendar.set(2030, Calendar.DECEMBER, 31, 23, 59, 59);
        assertEquals("2030年12月31日", FormatUtil.formatDate(calendar.getTimeInMillis()));
        assertEquals("2030-12-31 23:59:59", FormatUtil.formatTime(calendar.getTimeInMillis()));

        // Play positions in milliseconds: truncated to seconds, hours not wrapped.
        assertEquals("00:00:00", FormatUtil.formatTime(999));
        assertEquals("00:00:59", FormatUtil.formatTime(59999));
        // 3725999 ms truncates to 3725 s, which is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", FormatUtil.formatTime(3725999));
        // 360000000 ms is 100 hours, shown in full as 100.
        assertEquals("100:00:00", FormatUtil.formatTime(360000000));
    }
}
