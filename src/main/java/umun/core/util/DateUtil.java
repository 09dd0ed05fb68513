package umun.core.util;

import java.util.Date;

/**
 * A Date is an instant; the JSON of the entities shows it in IST.
 */
public class DateUtil {

    public static Date getCurrentTimeInIST() {
        return new Date();
    }

    public static Date getCurrentDateInIST() {
        return new Date();
    }

    public static Date getTimeBefore(long milliseconds) {
        return new Date(System.currentTimeMillis() - milliseconds);
    }
}
