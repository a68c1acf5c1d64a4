package tdi.awt.table;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Grabs column separators and moves them in the grid when dragged.
 * 
 * @see TObject
 */

class TSeparatorObject extends TObject {

	private boolean held = false;
	private boolean focus = false;

	public TSeparatorObject(int iIndex, int jIndex){
		super(iIndex, jIndex);
	}


	public TSeparatorObject(int iIndex, int jIndex, TColors colors){
		super(iIndex, jIndex, colors);
	}


	public void paint(Graphics g, TGrid tgrid){
		Rectangle b = getRectangle(tgrid);
		g.setColor(colors.getNormalBG());
		g.fillRect(b.x, b.y, b.width, b.height);
	}


	public boolean mouseEnter(){
		return true;
	}


	public boolean mouseExit(){
		return true;
	}


	public boolean mouseMove(){
		return true;
	}


	/**
	 * Only a draggable separator is grabbed, but the press is always reported as handled.
	 */
	public boolean mouseDown(){
		if (isDraggable){
			held = true;
		}
		return true;
	}


	public boolean mouseDrag(int posx, int posy, TGrid tg){
		if (isDraggable){
			// Moves only while held and the whole separator stays strictly between the neighbouring
			// boundaries. With jIndex 3, x[2] = 50 and x[5] = 150, posx from 51 to 149 - sepWidth
			// is accepted. jIndex must be at least 1.
			if (held && posx > tg.getX(jIndex - 1) && posx + tg.getSepWidth() < tg.getX(jIndex + 2)){
				tg.setX(jIndex, posx);
				// Keeps the separator exactly sepWidth wide.
				tg.setX(jIndex + 1, posx + tg.getSepWidth());
			}
			return true;
		}else {
			return isDraggable;
		}
	}


	public boolean mouseUp(){
		held = false;
		return true;
	}


	public void hilite(){
		focus = true;
	}


	public void unhilite(){
		focus = false;
	}


	public String toString(){
		StringBuffer s = new StringBuffer("");
		s.append ("TSeparatorObject: ");
		s.append (iIndex + " " + jIndex + "\n");
		return (s.toString());
	}
}
