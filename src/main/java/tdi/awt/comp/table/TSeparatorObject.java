package tdi.awt.comp.table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A column separator cell. It paints only the background and answers true to every mouse event, so
 * the table keeps updating the cursor and repainting while the mouse is over it.
 */
class TSeparatorObject extends TObject
{
    private boolean held = false;
    private boolean focus = false;

                               // constructor
    public TSeparatorObject (int i,
                           int j)
    {
        super (i, j);
    }


    public TSeparatorObject (int i,
                           int j,
                           TColors colors)
    {   super (i, j, colors);   }



                               // paint object
    public void paint (Graphics g,
                       TGrid grid)
    {
        Rectangle rect = getRectangle (grid);
        g.setColor(colors.getNormalBG());
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
    }


                               // mouse enters object
    public boolean mouseEnter ()
    {
        return true;        // request cursor change
    }


                               // mouse exits object
    public boolean mouseExit ()
    {
        return true;        // request cursor change
    }


                               // mouse moves within object
    public boolean mouseMove ()
    {
        return true;        // request cursor change
    }


                               // mouse button pressed within object
    public boolean mouseDown ()
    {

        // The held flag is set only if dragging was allowed at the moment of the press. Turning
        // drag on mid-press does nothing until the next press.
        if (isDraggable)
            held = true;

        return true;        // request repaint
    }


                               // mouse dragged within object
    public boolean mouseDrag (int x,
                              int y,
                              TGrid grid)
    {
        // Moves only while held, while x lies strictly right of the boundary left of this
        // separator and while the new right edge stays strictly left of the boundary after it.
        // Both edges move, so the width stays getSepWidth.
        // Example: a width of 4 with x = 120 sets the edges to 120 and 124.
        if (isDraggable) {
            if (held
                && (x > grid.getX(jIndex-1))
                && (x + grid.getSepWidth() < grid.getX(jIndex+2)))
                    {
                grid.setX(jIndex, x);
                grid.setX(jIndex+1, x+grid.getSepWidth());
            }

            return true;
        }
        else
            return isDraggable;

    }


                               // mouse button released within object
    public boolean mouseUp ()
    {
        // Cleared on every release, so a drag never outlives its press.
        held = false;

        return true;        // request repaint
    }


                               // mark as focused
    public void hilite ()
    {
        focus = true;
    }


                               // mark as not focused
    public void unhilite ()
    {
        focus = false;
    }


                               // return string describing this object
    public String toString ()
    {
        String string = "";

        string += "TSeparatorObject: ";
        string += (iIndex + " " + jIndex + "\n");

        return string;
    }


}
