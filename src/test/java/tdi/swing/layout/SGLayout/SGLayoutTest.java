/*
 * Lays out labels of fixed preferred size with SGLayout and with SRLayout and SCLayout, and checks
 * the exact bounds each component gets. Cells share the space left after insets and gaps in
 * proportion to their row and column scales. A component is placed inside its cell by the
 * horizontal and vertical alignment that applies there.
 */
package tdi.swing.layout.SGLayout;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

// U7
public class SGLayoutTest {

    /** A panel of n labels of preferred size 20x10, laid out at the given size. */
    static JPanel panel(LayoutManager l, int n, int w, int h) {
        JPanel p = new JPanel(l);
        for (int i = 0; i < n; i++) {
            JLabel c = new JLabel();
            c.setPreferredSize(new Dimension(20, 10));
            p.add(c);
        }
        // setSize followed by doLayout places the components without any window being shown.
        p.setSize(w, h);
        p.doLayout();
        return p;
    }

    static Rectangle at(JPanel p, int i) {
        return p.getComponent(i).getBounds();
    }

    @Test
    public void gridFillsItsCellsInsideInsetsAndGaps() {
        SGLayout l = new SGLayout(2, 3, SGLayout.FILL, SGLayout.FILL, 4, 2);
        JPanel p = new JPanel(l);
        p.setBorder(BorderFactory.createEmptyBorder(5, 6, 7, 8));
        for (int i = 0; i < 7; i++) {
            JLabel c = new JLabel();
            c.setPreferredSize(new Dimension(30, 12));
            p.add(c);
        }
        // The preferred size is the insets plus three widths of 30 with two horizontal gaps of 4,
        // and two heights of 12 with one vertical gap of 2, giving 112 by 38.
        assertEquals(new Dimension(6 + 8 + 3 * 30 + 2 * 4, 5 + 7 + 2 * 12 + 2), l.preferredLayoutSize(p));
        // The inner space of 308 by 82, less the gaps, leaves 300 by 80. Each of the 3 columns is
        // then 100 wide and each of the 2 rows 40 high. Component 4 sits in row 1, column 1, at 6
        // + 104, 5 + 42.
        p.setSize(6 + 8 + 300 + 8, 5 + 7 + 80 + 2);
        p.doLayout();
        assertEquals(new Rectangle(6, 5, 100, 40), at(p, 0));
        assertEquals(new Rectangle(6 + 104, 5 + 42, 100, 40), at(p, 4));
        assertEquals(new Rectangle(6 + 208, 5 + 42, 100, 40), at(p, 5));
        assertEquals(new Rectangle(0, 0, 0, 0), at(p, 6));    // no cell left for it
    }

    @Test
    public void scalesAndAlignments() {
        SGLayout l = new SGLayout(2, 2);
        // Scales 1 and 3 split the width of 400 into 100 and 300. Scales 0.5 and 1 split the
        // height of 150 into 50 and 100.
        l.setColumnScale(1, 3.0);
        l.setRowScale(0, 0.5);
        l.setColumnAlignment(0, SGLayout.LEFT, SGLayout.TOP);
        // Where a row alignment and a column alignment meet, the one set most recently applies.
        // Row 1 is set after column 0 but before column 1.
        l.setRowAlignment(1, SGLayout.RIGHT, SGLayout.BOTTOM);
        l.setColumnAlignment(1, SGLayout.CENTER, SGLayout.CENTER);
        JPanel p = panel(l, 4, 400, 150);
        assertEquals(new Rectangle(0, 0, 20, 10), at(p, 0));          // 100 x 50
        // The component is centred in the 300 by 50 cell: x = 100 + (300 - 20) / 2, and y = (50 -
        // 10) / 2.
        assertEquals(new Rectangle(100 + 140, 20, 20, 10), at(p, 1)); // 300 x 50
        assertEquals(new Rectangle(80, 140, 20, 10), at(p, 2));       // 100 x 100, row wins
        assertEquals(new Rectangle(240, 95, 20, 10), at(p, 3));       // column set last
        // each column gets at least its preferred width: 20 / 1 of 4 parts, 10 / 0.5 of 1.5
        assertEquals(new Dimension(80, 30), l.preferredLayoutSize(p));
    }

    @Test
    public void rowAndColumnLayouts() {
        // 312 less two gaps of 6 leaves 300, so each of the three cells is 100 wide, and the
        // second starts at 106. SCLayout does the same down the height.
        JPanel r = panel(new SRLayout(3, 6), 3, 312, 40);
        assertEquals(new Rectangle(106, 0, 100, 40), at(r, 1));
        JPanel c = panel(new SCLayout(3, 6), 3, 40, 312);
        assertEquals(new Rectangle(0, 106, 40, 100), at(c, 1));

        // The height of 84 less one gap of 4 leaves 80, split 3 to 1 into 60 and 20. Component 0
        // is centred at y = (60 - 10) / 2 = 25. Component 1 sits at the top of the second cell, y
        // = 64, and at the right, x = 100 - 20.
        SCLayout a = new SCLayout(2, SGLayout.LEFT, SGLayout.CENTER, 4);
        a.setAlignment(1, SGLayout.RIGHT, SGLayout.TOP);
        a.setScale(0, 3.0);
        c = panel(a, 2, 100, 84);
        assertEquals(new Rectangle(0, 25, 20, 10), at(c, 0));
        assertEquals(new Rectangle(80, 64, 20, 10), at(c, 1));
        SRLayout b = new SRLayout(2, SGLayout.FILL, SGLayout.BOTTOM, 0);
        b.setAlignment(0, SGLayout.FILL, SGLayout.FILL);
        // Scale 0 gives the second cell no width, so the first cell fills all 100 by 30. The
        // second component gets width 0 at x = 100, aligned to the bottom at y = 20.
        b.setScale(1, 0.0);
        r = panel(b, 2, 100, 30);
        assertEquals(new Rectangle(0, 0, 100, 30), at(r, 0));
        assertEquals(new Rectangle(100, 20, 0, 10), at(r, 1));
    }
}
