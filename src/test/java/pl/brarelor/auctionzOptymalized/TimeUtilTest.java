/*
 * Checks TimeUtil's parsing, tick conversion and two-unit format against worked values.
 */
package pl.brarelor.auctionzOptymalized;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.brarelor.auctionzOptymalized.utils.TimeUtil;

/** The durations that listing time, expiry and saving rest on. */
class TimeUtilTest {

    @Test
    void parsesDurationsAndFallsBackOnAnythingElse() {
        // The text is trimmed and lower-cased first: 1h is 3,600,000 ms, plus 30m at 1,800,000 ms,
        // gives 5,400,000.
        assertEquals(5_400_000L, TimeUtil.parse(" 1H30m ", 7));
        assertEquals(172_800_000L, TimeUtil.parse("2d", 7));
        // The inner space breaks the whole-text pattern, so the fallback 7 comes back.
        assertEquals(7, TimeUtil.parse("30 s", 7));
        assertEquals(7, TimeUtil.parse(null, 7));
        // 30s is 30,000 ms, and 30,000 / 50 gives 600 ticks. 0s gives 0 ticks, raised to the
        // minimum of 1.
        assertEquals(600, TimeUtil.ticks("30s", 7));
        assertEquals(1, TimeUtil.ticks("0s", 7));
    }

    @Test
    void formatsTheTwoLargestUnits() {
        // 93,600 s is one day (86,400 s) plus 7,200 s, which is 2h. A negative value clamps to 0
        // seconds.
        assertEquals("1d 2h", TimeUtil.format(93_600_000L));
        assertEquals("5m 3s", TimeUtil.format(303_000L));
        assertEquals("0s", TimeUtil.format(-5));
    }
}
