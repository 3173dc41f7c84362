/*
 * Formats prices, durations, dates and card codes for display. Numbers always use Locale.US, so
 * the decimal separator is a period, and prices round to steps of 0.05. Dates are parsed from
 * yyyy-MM-dd HH:mm:ss text and reformatted day-first with a German locale.
 */
package ch.zalridex.android.util;

import android.content.res.Resources;

import ch.zalridex.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FormatUtils {

    public static String formatDecimal(double decimal) {
        return String.format(Locale.US, "%.2f", decimal);
    }

    public static String formatPriceWithCurrency(double price, String currency) {
        return formatDecimal(price).concat(" ").concat(currency);
    }

    /**
     * Rounds to the nearest multiple of 0.05 by scaling to twentieths. For 3.12, scaling gives
     * 62.4, which rounds to 62 and returns 3.10; for 3.13, scaling gives 62.6, which rounds to 63
     * and returns 3.15.
     */
    public static double roundToTwentieth(double val) {
        double multiplied = val * 20d;
        double rounded = Math.round(multiplied);
        return rounded / 20d;
    }

    /**
     * Truncates first and then rounds to 0.05. For value 3.179 and decimals 2, the floor step
     * gives 3.17, and roundToTwentieth turns 63.4 into 63, returning 3.15.
     */
    public static double floorToDecimals(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        double floored = Math.floor(value * factor) / factor;

        return roundToTwentieth(floored);
    }

    /**
     * Days are counted and removed first, then hours, minutes and seconds are each taken from what
     * remains. For 90061000 ms this gives 1, the plural word for days and 01:01:01. With zero
     * days, the result starts with a space before the time.
     */
    public static String formatDuration(Resources res, long elapsedMillis) {
        StringBuilder sb = new StringBuilder();

        long days = TimeUnit.MILLISECONDS.toDays(elapsedMillis);
        if (days != 0L) {
            sb.append(String.valueOf(days)).append(" ").append(res.getQuantityString(R.plurals.days, (int)days));
        }

        elapsedMillis -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(elapsedMillis)));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));

        sb.append(" ")
                .append(String.format(Locale.US, "%02d", hours)).append(":")
                .append(String.format(Locale.US, "%02d", minutes)).append(":")
                .append(String.format(Locale.US, "%02d", seconds));

        return sb.toString();
    }

    public static Date parseDate(String dateString) {
        Date date = null;
        if (dateString != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Parsing uses the device's default time zone. Text that cannot be parsed prints a
            // stack trace and leaves the result null.
            formatter.setTimeZone(TimeZone.getDefault());
            try {
                date = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static String formatDate(String dateString) {
        Date date = parseDate(dateString);
        // Both null input and unparsable input end here as an empty string.
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
        return formatter.format(date);
    }

    public static String formatCardCode(String cardCode) {
        String code = "0000-0000-0000-0000";
        if (cardCode != null && ! cardCode.isEmpty()) {
            // Appends a dash after every run of four word characters. ABCD1234EFGH5678 becomes
            // ABCD-1234-EFGH-5678-, and the trailing dash is dropped below. ABCDE becomes ABCD-E,
            // which has no trailing dash.
            code = cardCode.replaceAll("\\w{4}", "$0-").trim();
        }

        // remove '-' if it's at the end of string
        if (code.charAt(code.length() - 1) == '-') {
            code = code.substring(0, code.length() - 1);
        }

        return code;
    }
}
