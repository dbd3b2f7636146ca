package pl.brarelor.auctionzOptymalized.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Durations such as "30s", "48h" or "1h30m", and their short display. */
public final class TimeUtil {

    /**
     * The whole text must be unit-suffixed groups with no spaces, so "30 s" falls back. Up to 9
     * digits per group keeps each parsed number small.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d{1,9}[dhms])+");
    private static final Pattern PART = Pattern.compile("(\\d+)([dhms])");
    private static final String UNITS = "dhms";
    /**
     * The order must match UNITS, because indexOf of the unit letter picks the factor here.
     */
    private static final long[] UNIT_MILLIS = {86_400_000L, 3_600_000L, 60_000L, 1_000L};

    private TimeUtil() {
    }

    /** The duration in milliseconds, or the fallback when the text is not one. */
    public static long parse(String text, long fallbackMillis) {
        String value = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (!DURATION.matcher(value).matches()) {
            return fallbackMillis;
        }
        long millis = 0;
        for (Matcher part = PART.matcher(value); part.find();) {
            millis += Long.parseLong(part.group(1)) * UNIT_MILLIS[UNITS.indexOf(part.group(2))];
        }
        return millis;
    }

    /** The same in server ticks of 50 ms, at least 1. */
    public static long ticks(String text, long fallbackMillis) {
        // A duration of zero would give 0 ticks. For example, "30s" is 30,000 / 50 = 600 ticks,
        // and "0s" becomes 1.
        return Math.max(1, parse(text, fallbackMillis) / 50);
    }

    /** The two largest units from the first one that is not zero: "1d 2h", "5m 3s", "0s". */
    public static String format(long millis) {
        // Negative input clamps to 0, which gives "0s".
        long seconds = Math.max(0, millis / 1000);
        long[] values = {seconds / 86_400, seconds / 3_600 % 24, seconds / 60 % 60, seconds % 60};
        // The loop stops before seconds so that a second unit always exists. Anything below the
        // two units shown is dropped: 93,600 s is "1d 2h".
        for (int unit = 0; unit < 3; unit++) {
            if (values[unit] > 0) {
                return values[unit] + "" + UNITS.charAt(unit) + " " + values[unit + 1] + UNITS.charAt(unit + 1);
            }
        }
        return values[3] + "s";
    }
}
