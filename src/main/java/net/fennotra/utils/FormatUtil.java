/*
 * Turns numbers and millisecond values into display strings: one-decimal and whole-number text, a
 * year-month-day date with Chinese unit marks, an hh:mm:ss duration and a full date-time stamp.
 * All formatters are static instances built once when the class loads and shared by every call.
 */
package net.fennotra.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtil {
    private static String pattern = "0.0";
    private static String pattern_int = "0";
    private static String pattern_time = "00";
    private static String pattern_time_detail = "yyyy-MM-dd HH:mm:ss";

    private static DecimalFormat format = new DecimalFormat(pattern);
    private static DecimalFormat intFormat = new DecimalFormat(pattern_int);
    private static DecimalFormat timeFormat = new DecimalFormat(pattern_time);

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(pattern_time_detail);

    /**
     * 保留一位小数
     *
     * @param value 数值字符串
     * @return 保留一位小数的结果
     */
    public static String format(String value) {
        // new BigDecimal throws NumberFormatException for text that is not a number. DecimalFormat
        // rounds half-even by default, so "2.25" gives "2.2" and "2.35" gives "2.4".
        BigDecimal bigDecimal = new BigDecimal(value);
        return format.format(bigDecimal);
    }

    public static String format(double value) {
        return format.format(value);
    }

    /**
     * 取整
     *
     * @param value 数值字符串
     * @return 取整后的结果
     */
    public static String formatInt(String value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return intFormat.format(bigDecimal);
    }

    public static String formatInt(BigDecimal value) {
        return intFormat.format(value);
    }

    public static String format(BigDecimal value) {
        return format.format(value);
    }

    public static String formatDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Calendar.MONTH counts from zero, hence the +1. Fields use the default time zone, so 0 ms
        // may fall on the last day of 1969 west of UTC.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    public static String formatTime(int timeInMillions) {
        String splitFlag = ":";
        String result;
        // Integer division drops leftover milliseconds. For example, 3725999 becomes 3725 s, which
        // is 1 h, 2 min and 5 s, so the result is "01:02:05". The "00" pattern pads to two digits
        // but does not cap values, so 100 hours prints as "100".
        timeInMillions = timeInMillions / 1000;
        int hour = timeInMillions / 3600;
        int minutes = (timeInMillions % 3600) / 60;
        int second = timeInMillions % 60;

        result = timeFormat.format(hour) + splitFlag +
                timeFormat.format(minutes) + splitFlag +
                timeFormat.format(second);
        return result;
    }

    public static String formatTime(long time) {
        // Formats in the default time zone and locale with a 24-hour clock.
        return dateTimeFormat.format(new Date(time));
    }
}
