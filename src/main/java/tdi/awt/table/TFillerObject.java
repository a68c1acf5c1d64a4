/*
 * Paints the gap cells between text cells with a background fill. In normal mode it can add lines
 * along the bottom edge and down the middle, drawn in the foreground colour. When highlighted it
 * fills with the reverse background only. Callers set the highlight and separator flags, and paint
 * reads them on its next call.
 */
package tdi.awt.table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * draws the background between text cells - paints the single line below each row
 * @see TObject
 */

class TFillerObject extends TObject {

	private boolean reverse = false;
	private boolean horizontalSeparator = false;
	private boolean verticalSeparator = false;

	public TFillerObject(int iIndex, int jIndex){
		super(iIndex, jIndex);
	}


	public TFillerObject(int iIndex, int jIndex, TColors colors){
		super(iIndex, jIndex, colors);
	}


	public void paint(Graphics g, TGrid tgrid){
		Rectangle b = getRectangle(tgrid);
		if (!reverse){
			g.setColor(colors.getNormalBG());
			g.fillRect(b.x, b.y, b.width, b.height);
			g.setColor(colors.getNormalFG());
			
			if (horizontalSeparator){
				g.drawLine(b.x, (b.y + b.height) - 1, b.x + b.width, (b.y + b.height) - 1);
			}
			if (verticalSeparator){
				// The vertical line sits at the truncated horizontal midpoint, so width 5 gives x
				// + 2.
				g.drawLine(b.x + (int)(b.width * 0.5), b.y, b.x + (int)(b.width * 0.5), (b.y + b.height) - 1);
			}
		
		}else {
			// In reversed mode no separator lines are drawn.
			g.setColor(colors.getReverseBG());
			g.fillRect(b.x, b.y, b.width, b.height);
		}
	}


	public void toggleHilite(){
		if (reverse){
			reverse = false;
		}else {
			reverse = true;
		}
	}


	public void hilite(){
		reverse = true;
	}
	
	
	public void unhilite(){
		reverse = false;
	}
	
	
	public boolean getHilite(){
		return reverse;
	}
	
	
	public void showHorizontalSeparator(boolean sep){
		horizontalSeparator = sep;
	}
	
	
	public void showVerticalSeparator(boolean sep){
		verticalSeparator = sep;
	}
	

	public String toString(){
		StringBuffer s = new StringBuffer("");
		s.append ("TFillerObject: ");
		s.append (iIndex + " " + jIndex + "\n");
		return (s.toString());
	}
}
