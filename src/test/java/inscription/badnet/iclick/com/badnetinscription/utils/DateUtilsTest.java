package inscription.badnet.iclick.com.badnetinscription.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

import inscription.badnet.iclick.com.badnetinscription.model.Tournament;

/** The date labels and the tournament phase that the event screens show. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static final long DAY = 86400;
    // 16 January 2027, noon UTC, in seconds as the server sends dates.
    private static final long JAN_16 = 1800100800L;

    @Before
    public void frenchUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.FRANCE);
    }

    @Test
    public void durationsPrintHoursOrMinutes() {
        assertEquals("01h30", DateUtils.formatDuration(0, 5400));
        assertEquals("45 min", DateUtils.formatMillisDuration(2700000));
        assertEquals("26h00", DateUtils.formatMillisDuration(26 * 3600000L));
        assertEquals("09H05", DateUtils.formatHourMinute(JAN_16 - 3 * 3600 + 5 * 60));
        assertEquals("?", DateUtils.formatDayMonth(0));
    }

    @Test
    public void dateRangesShortenWhatTheEndsShare() {
        assertEquals("16-17 Janvier 2027", DateUtils.formatDateRange(JAN_16, JAN_16 + DAY));
        assertEquals("16 Janvier 2027", DateUtils.formatDateRange(JAN_16, JAN_16));
        assertEquals("16 Janvier-1 Février", DateUtils.formatDateRange(JAN_16, JAN_16 + 16 * DAY));
        assertEquals("Décembre 2026 - Janvier 2027", DateUtils.formatDateRange(JAN_16 - 31 * DAY, JAN_16));
    }

    @Test
    public void phaseFollowsDeadlineAndDays() {
        long now = System.currentTimeMillis() / 1000;
        Tournament event = new Tournament();
        event.deadline = now + DAY;
        event.firstDay = now + 2 * DAY;
        event.lastDay = now + 3 * DAY;
        assertEquals(PaymentResultCodes.PHASE_REGISTRATION_OPEN, DateUtils.getPhaseStatus(event));
        event.deadline = now - DAY;
        assertEquals(PaymentResultCodes.PHASE_REGISTRATION_CLOSED, DateUtils.getPhaseStatus(event));
        event.firstDay = now - DAY;
        assertEquals(PaymentResultCodes.PHASE_IN_PROGRESS, DateUtils.getPhaseStatus(event));
        event.lastDay = now - 1;
        assertEquals(PaymentResultCodes.PHASE_FINISHED, DateUtils.getPhaseStatus(event));
    }

    @Test
    public void dayRangeHoldsBothEnds() {
        assertEquals(2, DateUtils.buildDayRange(JAN_16 * 1000, (JAN_16 + DAY + DAY / 2) * 1000).size());
        assertEquals(0, DateUtils.buildDayRange(JAN_16 * 1000, (JAN_16 - DAY) * 1000).size());
    }
}
