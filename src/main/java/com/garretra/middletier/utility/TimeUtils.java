/*
 * Formats numbers and times as strings. The number helpers truncate, never round, the Java decimal
 * string of a double after expanding any exponent notation. formatDuration splits milliseconds
 * into zero-padded hours, minutes and seconds. The date helpers format epoch millis in the default
 * time zone through three shared SimpleDateFormat instances, which only synchronized methods
 * touch. maskDigits turns a formatted string into an all-zero template.
 */
package com.garretra.middletier.utility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    static DecimalFormat fmtDecimal = new DecimalFormat("####0.0");
    static DecimalFormat fmtInteger = new DecimalFormat("####0");

    private static String padRight(String str, int length) {
        while (str.length() < length) str += "0";

        return str;
    }

    public static String formatDouble(double number) {
        // Keeps exactly one digit after the point, by truncation. For example, 3.78 gives "3.7"
        // and -2.05 gives "-2.0". 1.0E7 expands to "10000000", which has no point, so the result
        // is "10000000.0".
        String strNumber = number + "";
        // Exponent notation (1.0E7, 1.0E-4) is written out in plain digits first, so cutting
        // digits below keeps the value.
        if (strNumber.contains("E")) strNumber = new BigDecimal(strNumber).toPlainString();
        int decimalIndex = strNumber.lastIndexOf('.');

        if (decimalIndex >= 0) {
            int integralLength = decimalIndex + 2;

            if (strNumber.length() >= integralLength) return strNumber.substring(0, integralLength);
            else return strNumber + "0";
        } else return strNumber + ".0";
    }

    public static String formatDecimals(double number, int decimals) {
        // Casting to int truncates toward zero, so 2.9 gives "2" and -2.9 gives "-2".
        if (decimals == 0) return (int) number + "";

        String strNumber = number + "";
        // Exponent notation is written out in plain digits first, as in formatDouble.
        if (strNumber.contains("E")) strNumber = new BigDecimal(strNumber).toPlainString();

        int decimalIndex = strNumber.lastIndexOf('.');
        if (decimalIndex >= 0) {
            String integral = strNumber.substring(0, decimalIndex + 1);
            String fraction = strNumber.substring(decimalIndex + 1);

            // Cuts the fraction but never pads it. (3.14159, 2) gives "3.14", while (2.5, 3) stays
            // "2.5".
            if (fraction.length() > decimals) fraction = fraction.substring(0, decimals);

            return integral + fraction;
        } else return strNumber + "";
    }

    public static String formatInteger(double number) {
        return (int) number + "";
    }

    public static String truncateDecimal(double number, int length)
    // Truncates number string to the specified length. Unavoidable if specified length
    // is < numeric part length
    {
        String strNumber = number + "";
        // Exponent notation is written out in plain digits first, as in formatDouble.
        if (strNumber.contains("E")) strNumber = new BigDecimal(strNumber).toPlainString();

        // For example, 123.456 with length 5 gives "123.4". With length 4 it gives "123.", and the
        // dot is then dropped to leave "123".
        if (strNumber.length() > length) strNumber = strNumber.substring(0, length);

        if (strNumber.endsWith(".")) strNumber = strNumber.substring(0, strNumber.length() - 1);

        return strNumber;
    }

    public static String formatDuration(long msElapsed) {
        // Example: 3,599,600 ms is 0 h, 59 min, 59 s with a 600 ms residue. The residue rounds
        // seconds up to 60, which carries into minutes and then hours, giving "01:00:00".
        long hours = msElapsed / (1000 * 60 * 60); // msElapsed / 1000 ms / 60 sec / 60 min
        msElapsed = msElapsed % (1000 * 60 * 60);
        long minutes = msElapsed / (1000 * 60); // msElapsed / 1000 ms / 60 sec
        msElapsed = msElapsed % (1000 * 60);
        long seconds = msElapsed / 1000;
        long residue = msElapsed % 1000;

        // Only a residue above 500 rounds up, so exactly 500 ms rounds down.
        if (residue > 500) {
            seconds++;

            if (seconds == 60) {
                minutes++;
                seconds = 0;

                if (minutes == 60) {
                    hours++;
                    minutes = 0;
                    seconds = 0;
                }
            }
        }

        String sHours = "", sMinutes = "", sSeconds = "";
        // Hours are not capped at two digits, so 100 hours prints as "100".
        sHours = hours < 10 ? "0" + hours : hours + "";
        sMinutes = minutes < 10 ? "0" + minutes : minutes + "";
        sSeconds = seconds < 10 ? "0" + seconds : seconds + "";

        return sHours + ":" + sMinutes + ":" + sSeconds;
    }

    /**
     * SimpleDateFormat is not thread safe, so these shared instances are used only by the
     * synchronized methods below.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Subtracts the zone and DST offsets in effect at that instant, then formats in the local
     * zone, so the fields read as UTC. For example, 14:00 in a UTC+2 zone prints "...T12:00:00Z".
     */
    public static synchronized String formatIsoUtc(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        Date dateTime = new Date();
        dateTime.setTime(timeInMillis);
        c.setTime(dateTime);
        c.add(Calendar.MILLISECOND, -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)));
        dateTime = c.getTime();

        return isoDateFormat.format(dateTime).replace(' ', 'T') + "Z";
    }

    /**
     * Month-first, 24-hour format in the default zone. Locale.US keeps the digits ASCII.
     */
    public static synchronized String formatDate(long timeInMillis) {
        Date dateTime = new Date();
        dateTime.setTime(timeInMillis);

        return dateFormat.format(dateTime);
    }

    /**
     * Produces 14 digits, most significant first, so the strings sort chronologically within a
     * single time zone.
     */
    public static synchronized String formatCompactDate(long timeInMillis) {
        Date dateTime = new Date();
        dateTime.setTime(timeInMillis);

        return compactDateFormat.format(dateTime);
    }

    public static synchronized String formatDateWithMillis(long timeInMillis)
    // Appends the fraction of a second, padded to 3 places, to the date
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        int millis = c.get(Calendar.MILLISECOND);

        Date dateTime = new Date();
        dateTime.setTime(timeInMillis);
        String strDateTime = dateFormat.format(dateTime);

        // For example, 5 ms gives 0.005f, which becomes "0.005", then ".005". 50 ms gives ".05",
        // padded to ".050". 0 ms gives "0.0", then ".0", padded to ".000".
        String strMillis = (millis / 1000f) + "";
        strMillis = strMillis.replace("0.", ".");
        strMillis = padRight(strMillis, 4);

        return strDateTime + strMillis;
    }

    /**
     * Every character other than '.' and ':' becomes '0', letters and spaces included. For
     * example, "12:34.5" gives "00:00.0".
     */
    public static String maskDigits(String str)
    // Masks digits as zero except for period and colon, for example "00:00:00"
    {
        if (str.length() == 0) return str;

        String mask = "";

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            if ((c == '.') || (c == ':')) mask += c;
            else mask += "0";
        }

        return mask;
    }

}
