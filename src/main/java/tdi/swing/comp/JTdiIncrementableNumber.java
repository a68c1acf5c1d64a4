/*
 * A spinner-like panel pairing a text field that holds a long within a fixed range with a
 * JTdiIncrementer whose buttons add or subtract one. The field uses a strict LongDocumentModel
 * built from the range, and its width comes from the longer bound written out. Button clicks,
 * Enter, losing focus and typing a full-width number all reach fireChangeEvent, and all but the
 * buttons then call fireFinishEvent. Either way, listeners get the value parsed from the text at
 * that moment.
 */
package tdi.swing.comp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tdi.swing.model.LongDocumentModel;

public class JTdiIncrementableNumber extends JPanel
{
  /**
   * Carries the value read from the text field when the event was built, so listeners need not
   * read the field again.
   */
  public static class ChangeEvent extends EventObject
  {
    public ChangeEvent (JTdiIncrementableNumber owner, Object src, long value)
    {
      super(src);
      _owner=owner;
      _value=value;
    }

    public long getValue ()
    {
      return _value;
    }   
    
    final JTdiIncrementableNumber _owner;
    private long _value;
  } // ChangeEvent
  
  public interface IncrementableListener extends EventListener
  {
    public void onChange (ChangeEvent evt);
    public void onFinish (EventObject evt);
  } // IncrementableListener
  
  public JTdiIncrementableNumber (boolean handleFocus)
  {
    this(Long.MIN_VALUE, Long.MAX_VALUE,handleFocus);
    _handleFocus=handleFocus;
  }
  
  public JTdiIncrementableNumber (long minInt, long maxInt,boolean handleFocus)
  {
    super();
    // Columns are the length of the longer decimal string of the two bounds: for 1 and 31 that is
    // max(1, 2) = 2, and a minus sign counts as a character.
    int l1=new Long(minInt).toString().length();
    int l2=new Long(maxInt).toString().length();
    _columns=Math.max(l1,l2);
    _handleFocus=handleFocus;
    _listeners=new Vector();
    setLayout (new BoxLayout(this, BoxLayout.X_AXIS));
    _incrementer=new JTdiIncrementer();
    _field=new JTextField(_columns);
    LongDocumentModel ldm=new LongDocumentModel(minInt, maxInt);
    ldm.setStrict(true);
    _field.setDocument (ldm);
    this.add(_field);
    this.add(Box.createHorizontalGlue());
    this.add(_incrementer);
    if(_handleFocus)
      _field.setRequestFocusEnabled(true);
    _incrementer.addIncrementListener
    (
    	new JTdiIncrementer.IncrementListener()
      {
        // Steps from the value the text parses to, which is 0 when it does not parse, then reports
        // only a change; no finish event is fired here.
        public void onIncrement (EventObject evt)
        {
          setValue(getValue()+1);
          fireChangeEvent();
        }
        
        public void onDecrement (EventObject evt)
        {
          setValue(getValue()-1);
          fireChangeEvent();
        }
      }
    );
    _field.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed (ActionEvent evt)
        {
          fireChangeEvent();
          fireFinishEvent();
        }
      }
    );
    _field.addFocusListener
    (
      new FocusListener()
      {
        public void focusLost (FocusEvent evt)
        {
          fireChangeEvent();
          fireFinishEvent();
        }
        
        public void focusGained (FocusEvent evt)
        {
          // Selects the text from the start up to _columns, the width of the widest bound.
          _field.setSelectionStart(0);
          _field.setSelectionEnd(_columns);
        }
      }
    );
    _field.addKeyListener
    (
      new KeyAdapter() 
      {
        public void keyReleased (KeyEvent evt)
        {
          // A digit key that leaves the text as long as the widest bound counts as a finished
          // entry: with range 1 to 31, typing 2 then 0 reaches length 2 and fires both events.
          if(_field.getText().length()>=_columns && evt.getKeyCode()>=KeyEvent.VK_0 && evt.getKeyCode()<=KeyEvent.VK_9)
          {
            fireChangeEvent();
            fireFinishEvent();
          }
        } 
      }
    );
  } // JTdiIncrementableNumber
  
  public JTextField getTextField()
  {
    return _field;
  }    
    
  public void setValue (long val)
  {
  	// If the document leaves the field empty after setText, the value held before is written back.
  	long anterior=getValue();
    _field.setText(new Long(val).toString());
    if(_field.getText().equals(""))
    	_field.setText(new Long(anterior).toString());
  } // setValue
  
  public long getValue ()
  {
    try
    {
      // Text that is empty or not a number makes this return 0.
      return new Long(_field.getText()).longValue();
    }
    catch(NumberFormatException ex)
    {
    }
    return 0;
  } // getValue
  
  public synchronized void addIncrementableListener (IncrementableListener l)
  {
    _listeners.addElement(l);
  }
  
  public synchronized void removeIncrementableListener (IncrementableListener l)
  {
    _listeners.removeElement(l);
  }
  
  public void setEnabled(boolean b)
  {
	 super.setEnabled(b);
	  _incrementer.setEnabled(b);
	  _field.setEnabled(b);
  }

  final void fireChangeEvent ()
  {
    Vector listeners;
    // Copying the list under the lock lets a listener add or remove listeners during dispatch
    // without disturbing the loop.
    synchronized(this)
      {listeners=(Vector)_listeners.clone();}
    ChangeEvent evt=new ChangeEvent(this, this, getValue());
    for(int i=0; i<listeners.size(); i++)
    {
      IncrementableListener lst=(IncrementableListener)listeners.elementAt(i);
      lst.onChange(evt);
    }
  } // fireChangeEvent

  final void fireFinishEvent ()
  {
    Vector listeners;
    synchronized(this)
      {listeners=(Vector)_listeners.clone();}
    EventObject evt=new EventObject(this);
    for(int i=0; i<listeners.size(); i++)
    {
      IncrementableListener lst=(IncrementableListener)listeners.elementAt(i);
      lst.onFinish(evt);
    }
  } // fireFinishEvent
  
  private Vector _listeners=null;
  private JTdiIncrementer _incrementer=null;
  JTextField _field=null;
  int _columns;
  private boolean _handleFocus;
  
  public static void main (String[] arg)
  {
    new JTdiIncrementableNumberDriverFrame().show();
  } // main
} // JTdiIncrementableNumber

/* end of file */
