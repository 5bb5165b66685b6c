package com.zeus.core.impl.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * The local calendar day of a time as a number such as 20240315.
     */
    public static int getDateOfYearMonthDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // MONTH is zero-based, hence the +1; 15 March 2024 gives 2024*10000 + 3*100 + 15 =
        // 20240315.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar days from the day of the first time to the day of the second, negative when the
     * second is earlier.
     */
    public static int getSameGroupDay(long startMillis, long endMillis) {
        // Counts midnights crossed, not 24-hour spans: 23:59 to 00:01 the next day gives 1.
        return (int) (localDay(endMillis) - localDay(startMillis));
    }

    private static long localDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Shifted by the zone offset so that the division counts local days.
        return Math.floorDiv(timeMillis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET), 86400000L);
    }
}
