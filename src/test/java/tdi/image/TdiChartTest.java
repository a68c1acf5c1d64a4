/*
 * Renders pie and bar charts with TdiChart, copies them into RGB BufferedImages, and checks sizes,
 * in-place sorting and the colour of chosen pixels. The last test encodes a chart with GifEncoder
 * and reads it back through ImageIO. Pixels are sampled inside areas the tests expect to be one
 * colour, away from borders.
 */
package tdi.image;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class TdiChartTest {

    /**
     * Draws any Image into a new RGB buffer so single pixels can be read with getRGB.
     */
    private static BufferedImage toBuffered(Image img) {
        BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        b.getGraphics().drawImage(img, 0, 0, null);
        return b;
    }

    @Test
    public void pieChartWithoutNamesIsThePie() throws Exception {
        // Values 3 and 1 give shares of 3/4 and 1/4, so the first sector spans 270 degrees.
        Image img = TdiChart.createPieChart(100, 80, Color.black, Color.white, Color.red, false,
            new String[] {"a", "b"}, new int[] {3, 1}, TdiChart.DESCENDENT, 10, false);
        BufferedImage b = toBuffered(img);
        assertEquals(100, b.getWidth());
        assertEquals(80, b.getHeight());
        assertEquals(Color.white.getRGB(), b.getRGB(0, 0));
        // the first, bigger sector starts at 3 o'clock and turns up: red
        assertEquals(Color.red.getRGB(), b.getRGB(75, 30));
        // the last quarter, under 3 o'clock, has the next colour
        assertNotEquals(Color.red.getRGB(), b.getRGB(75, 50));
    }

    @Test
    public void barChartSortsAndKeepsMonochromeColoursValid() throws Exception {
        int n = 20;
        String[] names = new String[n];
        int[] values = new int[n];
        for (int i = 0; i < n; i++) { names[i] = "n" + (char) ('a' + i); values[i] = i + 1; }
        Color fill = new Color(40, 80, 200);
        // The arrays passed in are expected to be sorted in place, descending: afterwards
        // values[0] is 20 and names[0] is "nt", the name built for i = 19.
        Image img = TdiChart.createBarChart(200, Color.black, Color.white, fill, true, names, values, TdiChart.DESCENDENT, 0, n);
        BufferedImage b = toBuffered(img);
        assertEquals(20, values[0]);
        assertEquals("nt", names[0]);
        float[] base = Color.RGBtoHSB(fill.getRed(), fill.getGreen(), fill.getBlue(), null);
        // Samples the middle of each of the n rows, 2 pixels inside a bar area the test takes to
        // be the last 200 pixels of the width.
        int lineHeight = b.getHeight() / n;
        int x = b.getWidth() - 200 + 2;
        for (int i = 0; i < n; i++) {
            int rgb = b.getRGB(x, i * lineHeight + lineHeight / 2);
            Color c = new Color(rgb);
            float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
            // monochrome bars keep the fill's hue and saturation; only the brightness turns
            if (hsb[2] > 0.1f) {
                assertEquals("bar " + i, base[0], hsb[0], 0.05f);
                assertTrue("bar " + i, hsb[1] > 0.5f);
            }
        }
    }

    @Test
    public void chartsOfAnEmptyPeriodAndOfValuesInMillions() throws Exception {
        String[] names = {"x", "y"};
        // all values zero: an empty pie and bars of no length, under a scale
        BufferedImage b = toBuffered(TdiChart.createPieChart(100, 80, Color.black, Color.white, Color.red, false,
            names, new int[] {0, 0}, TdiChart.NO_SORT, 10, false));
        // With every value zero, the pie area stays the white background.
        assertEquals(Color.white.getRGB(), b.getRGB(75, 30));
        b = toBuffered(TdiChart.createBarChart(100, Color.black, Color.white, Color.blue, false,
            names, new int[] {0, 0}, TdiChart.NO_SORT, 2, 10));
        // 50 pixels from the right edge lies inside the 100-pixel bar area, which zero-length bars
        // leave white.
        assertEquals(Color.white.getRGB(), b.getRGB(b.getWidth() - 50, 5));

        // 6 of 9 million: the first sector turns up from 3 o'clock; the bigger bar spans the base width
        b = toBuffered(TdiChart.createPieChart(100, 80, Color.black, Color.white, Color.red, false,
            names, new int[] {6000000, 3000000}, TdiChart.NO_SORT, 10, false));
        // 6000000 of 9000000 is two thirds; large values must still give the right shares.
        assertEquals(Color.red.getRGB(), b.getRGB(75, 30));
        b = toBuffered(TdiChart.createBarChart(500, Color.black, Color.white, Color.blue, false,
            names, new int[] {6000000, 3000000}, TdiChart.NO_SORT, 0, 10));
        // The larger bar must reach to 3 pixels from the right edge at a quarter of the height,
        // inside the first of the two rows.
        assertEquals(Color.blue.getRGB(), b.getRGB(b.getWidth() - 3, b.getHeight() / 4));
    }

    @Test
    public void gifReadsBack() throws Exception {
        Image img = TdiChart.createBarChart(100, Color.black, Color.white, Color.blue, false,
            new String[] {"x", "y"}, new int[] {1, 2}, TdiChart.NO_SORT, 2, 10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The pixels read back from this encoding must match the chart at every third pixel in
        // both directions.
        new GifEncoder(img, out, true, false).encode();
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        BufferedImage orig = toBuffered(img);
        assertEquals(orig.getWidth(), back.getWidth());
        assertEquals(orig.getHeight(), back.getHeight());
        for (int y = 0; y < orig.getHeight(); y += 3)
            for (int x = 0; x < orig.getWidth(); x += 3)
                assertEquals(orig.getRGB(x, y), back.getRGB(x, y));
        out.reset();
        new GifEncoder(img, out, false, true).encode();
        back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        // With the other flag values, the pixel at (0,0) must read back with alpha 0, fully
        // transparent.
        assertEquals(0, back.getRGB(0, 0) >>> 24);
    }
}
