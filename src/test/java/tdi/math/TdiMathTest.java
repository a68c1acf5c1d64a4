/*
 * Checks TdiRandomGenerator and TdiStatistics. Equal seeds must give bit-identical sequences, and
 * a seed and its negation must match. Draws must stay in [0, 1), and setSeed must restart a
 * generator. The standard normal distribution is compared with tabulated values, and factorial(5)
 * must equal 120.
 */
package tdi.math;

import static org.junit.Assert.*;

import org.junit.Test;

public class TdiMathTest {

    private static double[] draw(TdiRandomGenerator g, int n) {
        double[] r = new double[n];
        for (int i = 0; i < n; i++) r[i] = g.uniform01();
        return r;
    }

    // G15
    @Test
    public void seededSequences() {
        // Zero tolerance: the same seed must reproduce the exact doubles.
        assertArrayEquals(draw(new TdiRandomGenerator(29, false), 50), draw(new TdiRandomGenerator(29, false), 50), 0);
        assertFalse(draw(new TdiRandomGenerator(29, false), 1)[0] == draw(new TdiRandomGenerator(30, false), 1)[0]);
        TdiRandomGenerator g = new TdiRandomGenerator(7, false);
        boolean one = false, six = false;
        for (int i = 0; i < 1000; i++) {
            // generateInt(6) is expected in 1..6 inclusive; 1000 draws should hit both ends.
            int v = g.generateInt(6);
            assertTrue(v >= 1 && v <= 6);
            one |= v == 1;
            six |= v == 6;
        }
        assertTrue(one && six);
        g.setSeed(7);
        double a = g.normal01();
        // Reseeding alone is not relied on: resetNormal is also called, so any state normal01
        // carries between calls is cleared before the repeat draw.
        g.setSeed(7);
        g.resetNormal();
        assertEquals(a, g.normal01(), 0);
    }

    @Test
    public void everySeedStaysInUnitRange() {
        // Covers zero, a negative, and large seeds, each with both generator kinds, over 20000
        // draws.
        for (int seed : new int[] {0, -5, 161803399, 2000000000}) {
            for (boolean system : new boolean[] {false, true}) {
                TdiRandomGenerator g = new TdiRandomGenerator(seed, system);
                for (double v : draw(g, 20000)) assertTrue(seed + " " + system + " " + v, v >= 0 && v < 1);
            }
        }
        // the system generator is seeded too, like the own algorithm: a seed and its negation agree
        assertArrayEquals(draw(new TdiRandomGenerator(5, true), 20), draw(new TdiRandomGenerator(-5, true), 20), 0);
        assertArrayEquals(draw(new TdiRandomGenerator(0, true), 20), draw(new TdiRandomGenerator(0, true), 20), 0);
        assertArrayEquals(draw(new TdiRandomGenerator(5, false), 20), draw(new TdiRandomGenerator(-5, false), 20), 0);
        // setSeed restarts an existing generator for either sign
        for (boolean system : new boolean[] {false, true}) {
            TdiRandomGenerator g = new TdiRandomGenerator(5, system);
            double[] first = draw(g, 3);
            g.setSeed(-5);
            assertArrayEquals(first, draw(g, 3), 0);
        }
    }

    // G16
    @Test
    public void normalDistribution() {
        // Normal is the cumulative standard normal, e.g. Normal(1) ≈ 0.841345. At ±6 it must give
        // exactly 1.0 and 0.0.
        assertEquals(0.5, TdiStatistics.Normal(0), 0);
        assertEquals(0.841345, TdiStatistics.Normal(1), 1e-6);
        assertEquals(0.158655, TdiStatistics.Normal(-1), 1e-6);
        assertEquals(0.022750, TdiStatistics.Normal(-2), 1e-6);
        assertEquals(0.999968, TdiStatistics.Normal(4), 1e-6);
        assertEquals(0.000032, TdiStatistics.Normal(-4), 1e-6);
        assertEquals(1.0, TdiStatistics.Normal(6), 0);
        assertEquals(0.0, TdiStatistics.Normal(-6), 0);
        assertEquals(120.0, TdiStatistics.factorial(5), 0);
    }
}
