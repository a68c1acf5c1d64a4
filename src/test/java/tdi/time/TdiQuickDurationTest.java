package tdi.time;

import static org.junit.Assert.*;

import org.junit.Test;

import tdi.gen.JTdiInt;

public class TdiQuickDurationTest {

    @Test
    public void componentsAndText() {
        TdiQuickDuration d = new TdiQuickDuration(90061);
        JTdiInt days = new JTdiInt(), hours = new JTdiInt(), minutes = new JTdiInt(), seconds = new JTdiInt();
        d.getComponents(days, hours, minutes, seconds);
        assertEquals(1, days.getValue());
        assertEquals(1, hours.getValue());
        assertEquals(1, minutes.getValue());
        assertEquals(1, seconds.getValue());
        assertEquals("1 días, 1 horas, 1 minutos, 1 segundos", d.toString());
    }
}
