/*
 * Covers second-resolution durations, instants and periods and the static operations of
 * TdiQuickTimeOperations. These include splitting a duration into days, hours, minutes and
 * seconds, ISO 8601 parsing and printing, Spanish text, arithmetic across leap days and before
 * 1970, and Spanish week numbers. Period intersection and a simulated clock are tested too.
 * Subtractions that would go negative are expected to clamp at zero.
 */
package tdi.time;

import static org.junit.Assert.*;

import org.junit.Test;

import tdi.gen.JTdiInt;

public class TdiQuickDurationTest {

    @Test
    public void componentsAndText() {
        // 90061 s = 86400 + 3600 + 60 + 1, exactly one of each unit; the JTdiInt objects receive
        // the components.
        TdiQuickDuration d = new TdiQuickDuration(90061);
        JTdiInt days = new JTdiInt(), hours = new JTdiInt(), minutes = new JTdiInt(), seconds = new JTdiInt();
        d.getComponents(days, hours, minutes, seconds);
        assertEquals(1, days.getValue());
        assertEquals(1, hours.getValue());
        assertEquals(1, minutes.getValue());
        assertEquals(1, seconds.getValue());
        assertEquals("1 días, 1 horas, 1 minutos, 1 segundos", d.toString());
    }

    private static TdiQuickInstant at(int y, int m, int d) {
        return new TdiQuickInstant(y, m, d, 0, 0, 0);
    }

    // G13
    @Test
    public void instantArithmeticAndIso8601() {
        TdiQuickInstant t = new TdiQuickInstant("20240229T235959");
        assertEquals("20240229T235959", t.toISO8601());
        // One second after the last second of 29 February 2024 rolls over to 1 March.
        TdiQuickInstant next = TdiQuickTimeOperations.Plus(t, new TdiQuickDuration(1));
        assertEquals("20240301T000000", next.toISO8601());
        assertEquals(1, TdiQuickTimeOperations.Minus(next, t).getSeconds());
        // Subtracting a later instant from an earlier one gives zero, not a negative duration.
        assertEquals(0, TdiQuickTimeOperations.Minus(t, next).getSeconds());
        assertTrue(TdiQuickTimeOperations.Less(t, next) && TdiQuickTimeOperations.GreaterOrEqual(next, t));
        assertEquals("VIERNES,1 de MARZO de 2024 00:00:00", next.toString());
        // These flags must give day/month/two-digit year.
        assertEquals("01/03/24", next.getFormattedDate(true, true, '/', true, true, false, false, false, 0));
        // Noon plus 5 minutes in 12-hour form with a PM suffix.
        assertEquals("12:05PM", new TdiQuickInstant(2024, 1, 1, 12, 5, 0).getFormattedTime(true, true, ':', false, true, false, true));
        // createInstant accepts date and time without the T, the string constructor accepts colons
        // in the time, and a bare time sets the time fields.
        assertEquals("20240131T101112", TdiQuickInstant.createInstant("20240131101112").toISO8601());
        assertEquals("20240131T101112", new TdiQuickInstant("20240131T10:11:12").toISO8601());
        assertEquals(10, new TdiQuickInstant("10:11:12").getHour());
    }

    @Test
    public void mandatoryDateRefusesATimeOrAMalformedString() throws Exception {
        // With true as second argument a date is required: a bare time and strings not in the
        // compact form must throw IllegalArgumentException.
        assertEquals("20240131T101112", new TdiQuickInstant("20240131T101112", true).toISO8601());
        String[] sinFecha = {"10:11:12", "2024-1-31", "31/01/2024 10:11"};
        for (int i = 0; i < sinFecha.length; i++) {
            try {
                // fail is reached only if the constructor accepts the string, and its
                // AssertionError is not caught by the IllegalArgumentException handler.
                fail(sinFecha[i] + " gave " + new TdiQuickInstant(sinFecha[i], true).toISO8601());
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void arithmeticBefore1970() {
        assertEquals(39009, TdiQuickTimeOperations.Minus(at(2026, 12, 17), at(1920, 2, 28)).getDays());
        // 1968 is a leap year: 366 days to 1969-01-01 plus 31 + 28 = 425.
        assertEquals(425, TdiQuickTimeOperations.Minus(at(1969, 3, 1), at(1968, 1, 1)).getDays());
        // 1960-02-29 to 1960-03-01 is 1 day, and then a non-leap year of 365 follows, giving 366.
        assertEquals(366, TdiQuickTimeOperations.Minus(at(1961, 3, 1), at(1960, 2, 29)).getDays());
        assertEquals(3653, TdiQuickTimeOperations.Minus(at(1970, 3, 1), at(1960, 2, 29)).getDays());
        TdiQuickInstant t1 = new TdiQuickInstant(1920, 2, 28, 10, 0, 0);
        // 172800 s = 2 days; 1920 is a leap year, so 28 February plus 2 days is 1 March, and minus
        // 2 days is 26 February.
        assertEquals("19200301T100000", TdiQuickTimeOperations.Plus(t1, new TdiQuickDuration(172800L)).toISO8601());
        assertEquals("19200226T100000", TdiQuickTimeOperations.Minus(t1, new TdiQuickDuration(172800L)).toISO8601());
    }

    @Test
    public void weeks() {
        // 2024 starts on a Monday, 2025 on a Wednesday (first Monday 6 January)
        assertEquals(1, at(2024, 1, 1).getSpanishWeek());
        assertEquals(1, at(2024, 1, 7).getSpanishWeek());
        assertEquals(2, at(2024, 1, 8).getSpanishWeek());
        // Days before the year's first Monday fall in week 0.
        assertEquals(0, at(2025, 1, 5).getSpanishWeek());
        assertEquals(1, at(2025, 1, 6).getSpanishWeek());
        // Week 1 of 2025 starts on 6 January, so week 51 starts 350 days later on 22 December and
        // contains Sunday the 28th.
        assertEquals(51, at(2025, 12, 28).getSpanishWeek());
        // The first day of a week is its Monday: Sunday 7 January 2024 maps to Monday 1 January.
        assertEquals("20240101T000000", at(2024, 1, 7).getFirstWeekDay().toISO8601());
        assertTrue(at(2024, 1, 7).isWeekend());
        assertFalse(at(2024, 1, 8).isWeekend());
    }

    @Test
    public void periods() {
        TdiQuickPeriod a = new TdiQuickPeriod(at(2024, 1, 10), at(2024, 1, 20));
        // A_WEEK from 15 January ends on the 22nd, so the overlap with 10–20 January is 15–20, 5
        // days.
        TdiQuickPeriod b = new TdiQuickPeriod(at(2024, 1, 15), TdiQuickDuration.A_WEEK);
        TdiQuickPeriod i = a.intersection(b);
        assertEquals("20240115T000000", i.getStart().toISO8601());
        assertEquals("20240120T000000", i.getEnd().toISO8601());
        assertEquals(5, i.getDuration().getDays());
        TdiQuickPeriod c = new TdiQuickPeriod(at(2024, 1, 20), at(2024, 1, 30));
        // Periods that only touch on 20 January intersect only when the second argument is true.
        assertTrue(a.intersects(c, true));
        assertFalse(a.intersects(c, false));
        // Periods touching at one instant have an empty intersection, and a period whose end
        // precedes its start is empty.
        assertTrue(a.intersection(new TdiQuickPeriod(at(2024, 1, 1), at(2024, 1, 10))).isEmpty());
        assertTrue(new TdiQuickPeriod(at(2024, 2, 1), at(2024, 1, 1)).isEmpty());
        // contains includes the end instant.
        assertTrue(a.contains(at(2024, 1, 20)) && !a.contains(at(2024, 1, 21)));
        assertTrue(TdiQuickTimeOperations.Equal(TdiQuickTimeOperations.Minus(TdiQuickDuration.A_DAY, TdiQuickDuration.AN_HOUR),
                new TdiQuickDuration(0, 23, 0, 0)));
        // AN_HOUR minus A_DAY clamps to 0 s.
        assertEquals(0, TdiQuickTimeOperations.Minus(TdiQuickDuration.AN_HOUR, TdiQuickDuration.A_DAY).getSeconds());
    }

    @Test
    public void simulatedClock() {
        try {
            // an hour of simulated time per real second
            TdiQuickInstant.setTimeSimulation(at(2000, 1, 1), 3600);
            long t0 = System.currentTimeMillis();
            // The sleep is in simulated milliseconds: 3600 s of simulated time at a factor of 3600
            // lasts about 1 real second.
            TdiQuickInstant.sleep(3600 * 1000);
            long real = System.currentTimeMillis() - t0;
            assertTrue("" + real, real >= 900 && real < 3000);
            TdiQuickInstant now = TdiQuickInstant.GetSystemTime();
            assertTrue(TdiQuickInstant.isSimulatedTime());
            assertEquals(2000, now.getYear());
            // The simulated clock starts at 2000-01-01 00:00, so after one simulated hour it reads
            // 1 h, and 2 h leaves slack.
            assertTrue(now.toString(), now.getHour() >= 1 && now.getHour() <= 2);
        } finally {
            // back to the real clock for the rest of the run
            TdiQuickInstant.setTimeSimulation(null, 1);
        }
        // After the reset the real clock is back.
        assertTrue(TdiQuickInstant.GetSystemTime().getYear() > 2020);
    }
}
