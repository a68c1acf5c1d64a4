/*
 * Vertical pair of small arrow buttons that tells IncrementListeners when the user asks to go up
 * or down. Each button is a NoFocusButton drawn with an IncrIcon triangle and fixed at 12 by 12
 * pixels. Its action listener calls BtIncrement_ActionPerformed or BtDecrement_ActionPerformed,
 * and both pass through fireEvent to call onIncrement or onDecrement on a snapshot of the listener
 * list. The component holds no value of its own.
 */
package tdi.swing.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class JTdiIncrementer extends JPanel
{
  public interface IncrementListener extends EventListener
  {
    public void onIncrement (EventObject evt);
    public void onDecrement (EventObject evt);
  } // IncrementListener

  class IncrIcon implements Icon
  {
    IncrIcon(int w, int h, boolean isIncrement)
    {
      _w=w;
      _h=h;
      _increment=isIncrement;
    } // IncrIcon

    public int getIconWidth() {return _w;}
    public int getIconHeight() {return _h;}

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // The fill colour comes from the look and feel's scroll bar thumb highlight.
      g.setColor((Color)UIManager.get("ScrollBar.thumbHighlight"));
      int[] pxs=new int[3];
      int[] pys=new int[3];
      if(_w>=8 && _h>=8)
      {
        // For a 12 by 12 icon the up triangle has base corners (x+3, y+9) and (x+9, y+9) and tip
        // (x+6, y+3); the down one mirrors it vertically.
        if(_increment)
        {
          pxs[0]=x+3; pys[0]=y+_h-3;
          pxs[1]=x+_w-3; pys[1]=y+_h-3;
          pxs[2]=x+_w/2; pys[2]=y+3;
        }
        else
        {
          pxs[0]=x+3; pys[0]=y+3;
          pxs[1]=x+_w-3; pys[1]=y+3;
          pxs[2]=x+_w/2; pys[2]=y+_h-3;
        }
      }
      else // los botones son demasiado pequenos
      {
        if(_increment)
        {
          pxs[0]=x+1; pys[0]=y+_h-1;
          pxs[1]=x+_w-1; pys[1]=y+_h-1;
          pxs[2]=x+_w/2; pys[2]=y+1;
        }
        else
        {
          pxs[0]=x+1; pys[0]=y+1;
          pxs[1]=x+_w-1; pys[1]=y+1;
          pxs[2]=x+_w/2; pys[2]=y+_h-1;
        }
      }
      g.fillPolygon(pxs, pys, 3);
    } // paintIcon

    private int _w;
    private int _h;
    private boolean _increment;
  } // IncrIcon

static class NoFocusButton extends JButton{
	public NoFocusButton(JTdiIncrementer owner,Icon i){
		super(i);
		this._owner=owner;
	}
	
	/**
	 * Leaves the buttons out of focus traversal so keyboard navigation passes over them.
	 */
	@Override
	public boolean isFocusTraversable() {
		return false;
	}

	final JTdiIncrementer _owner;
} // NoFocusButton
  
  static final short BUTTON_WIDTH=12;
  static final short BUTTON_HEIGHT=12;
  
  public JTdiIncrementer ()
  {
    super();
    _listeners=new Vector();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    Icon iIncrement=new IncrIcon(BUTTON_WIDTH, BUTTON_HEIGHT, true);
    Icon iDecrement=new IncrIcon(BUTTON_WIDTH, BUTTON_HEIGHT, false);
    _BtIncrement=new NoFocusButton(this,iIncrement);
    _BtDecrement=new NoFocusButton(this,iDecrement);
    // Minimum, preferred and maximum sizes are all the same so the BoxLayout never stretches the
    // buttons; the vertical glue between them takes any extra height.
    _BtIncrement.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    _BtDecrement.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    _BtIncrement.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    _BtDecrement.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    _BtIncrement.setMaximumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    _BtDecrement.setMaximumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
    _BtIncrement.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent evt){BtIncrement_ActionPerformed(evt);}
      }
    );
    _BtDecrement.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent evt){BtDecrement_ActionPerformed(evt);}
      }
    );
    add(_BtIncrement);
    add(Box.createVerticalGlue());
    add(_BtDecrement);
  } // JTdiIncrementer
  
  public synchronized void addIncrementListener (IncrementListener l)
  {
    _listeners.addElement(l);
  }
  
  public synchronized void removeIncrementListener (IncrementListener l)
  {
    _listeners.removeElement(l);
  }
  
  /**
   * Disabling hides the two buttons rather than greying them out.
   */
  public void setEnabled(boolean b)
  {
	 super.setEnabled(b);
	  _BtIncrement.setVisible(b);
	  _BtDecrement.setVisible(b);
  }
  /**
   * Each button reaches listeners through its own public handler, so calling these directly
   * behaves like a click.
   */
  public void BtIncrement_ActionPerformed (ActionEvent evt)
  {   
    fireEvent(true);
  } // BtIncrement_ActionPerformed
  
  public void BtDecrement_ActionPerformed (ActionEvent evt)
  {
    fireEvent(false);
  } // BtDecrement_ActionPerformed
  
  /**
   * Listeners are copied under the lock, so one may add or remove listeners while being notified;
   * all share one EventObject whose source is this panel.
   */
  private void fireEvent (boolean want_increment)
  {
    Vector listeners;
    synchronized(this)
      {listeners=(Vector)_listeners.clone();}
    
    EventObject evt=new EventObject(this);
    for(int i=0; i<listeners.size(); i++)
    {
      IncrementListener lst=(IncrementListener)listeners.elementAt(i);
      if(want_increment)
        lst.onIncrement(evt);
      else
        lst.onDecrement(evt);
    }
  } // fireEvent
  
  NoFocusButton _BtIncrement=null;
  NoFocusButton _BtDecrement=null;
  Vector _listeners=null;
  
  public static void main (String[] arg)
  {
    new JTdiIncrementerDriverFrame().show();
  } // main
} // JTdiIncrementer

/* end of file */
