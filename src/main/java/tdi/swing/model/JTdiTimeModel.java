/*
 * Keeps a time of day as a TdiQuickInstant and exposes hour, minute and second to a three-number
 * field as values 1, 2 and 3. Setters rebuild the instant on a fixed year, month and day, keeping
 * the untouched fields, then notify listeners from a snapshot of the list.
 */
package tdi.swing.model;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

import tdi.swing.comp.JTdiThreeNumbersField;
import tdi.time.TdiQuickInstant;

public class JTdiTimeModel implements JTdiThreeNumbersField.ThreeNumbersModel {

// CONSTRUCTORES

  public JTdiTimeModel(){
    // The system time keeps its own date parts only until the first setter, which replaces them
    // with the fixed ones.
    this( TdiQuickInstant.GetSystemTime() );
  }
  public JTdiTimeModel( TdiQuickInstant time ){
    _time = time;
    _listeners = new Vector();
  }
  public JTdiTimeModel( short hh, short mm, short ss ){
    this( new TdiQuickInstant( 1999, 1, 1, hh, mm, ss ) );
  }

// GETTERS

  public TdiQuickInstant getInstant(){
    return _time;
  }

  public long getValue1(){
    return _time.getHour();
  }
  public long getValue2(){
    return _time.getMinute();
  }
  public long getValue3(){
    return _time.getSecond();
  }

// SETTERS

  public void setValue1( long value ){
    _time = new TdiQuickInstant( 1999, 1, 1, (short)value, _time.getMinute(), _time.getSecond() );
    fireChangeEvent();
  }
  public void setValue2( long value ){
    _time = new TdiQuickInstant( 1999, 1, 1, _time.getHour(), (short)value, _time.getSecond() );
    fireChangeEvent();
  }
  public void setValue3( long value ){
    _time = new TdiQuickInstant( 1999, 1, 1, _time.getHour(), _time.getMinute(), (short)value );
    fireChangeEvent();
  }
  public void setValues( long value1, long value2, long value3 ){
    _time = new TdiQuickInstant( 1999, 1, 1, (short)value1, (short)value2, (short)value3 );
    fireChangeEvent();
  }

// ENTRE

  public long getMin1(){
    // -1 lies one below the lowest valid hour, minute or second, just as 24 and 60 lie one above
    // the highest.
    return -1;
  }
  public long getMin2(){
    return -1;
  }
  public long getMin3(){
    return -1;
  }

// AL

  public long getMax1(){
    return 24;
  }
  public long getMax2(){
    return 60;
  }
  public long getMax3(){
    return 60;
  }

  /**
   * Messages from MODEL to View.
   */
	public void addChangeListener( JTdiThreeNumbersField.ChangeListener l ){
		_listeners.addElement( l );
	}
	public void removeChangeListener( JTdiThreeNumbersField.ChangeListener l ){
		_listeners.removeElement( l );
	}

  private void fireChangeEvent() {
    Vector listeners;
    synchronized ( this ){
      // The copy lets onChange handlers add or remove listeners without affecting the delivery in
      // progress.
      listeners = (Vector)_listeners.clone();
    }
    ChangeEvent event = new ChangeEvent( this );
    JTdiThreeNumbersField.ChangeListener listener;
    for ( int i = 0; i < listeners.size(); i++ ) {
      listener = (JTdiThreeNumbersField.ChangeListener)listeners.elementAt( i );
      listener.onChange( event );
    }
  }

  private TdiQuickInstant _time = null;
	private Vector _listeners = null;

}
