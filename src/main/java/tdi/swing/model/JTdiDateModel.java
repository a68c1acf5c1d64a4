/*
 * Keeps a date as a TdiQuickInstant and exposes it to a three-number field as day, month and year
 * (values 1, 2 and 3). Each setter replaces the instant with a new one built from the unchanged
 * parts plus the new value, with the time set to zero, then notifies listeners from a snapshot of
 * the list. The bounds are fixed numbers that do not depend on the month or year.
 */
package tdi.swing.model;

import java.util.Vector;

import javax.swing.event.ChangeEvent;

import tdi.swing.comp.JTdiThreeNumbersField;
import tdi.time.TdiQuickInstant;

public class JTdiDateModel implements JTdiThreeNumbersField.ThreeNumbersModel {

// CONSTRUCTORES

  public JTdiDateModel(){
    this( TdiQuickInstant.GetSystemTime() );
  }
  public JTdiDateModel( TdiQuickInstant date ){
    _date = date;
    _listeners = new Vector();
  }
  public JTdiDateModel( short yyyy, short mm, short dd ){
    this( new TdiQuickInstant( yyyy, mm, dd, 0, 0, 0 ) );
  }
  /**
   * Fecha con formato dd?mm?yyyy.
   */
  public JTdiDateModel( String aDate ) throws Exception {
    // Reads characters 0-1 as day, 3-4 as month and 6-9 as year; the separators at positions 2 and
    // 5 are never checked, and a string shorter than 10 characters or a non-numeric field throws.
    this(   new Short( aDate.substring( 6, 10 ) ).shortValue(),
            new Short( aDate.substring( 3, 5 ) ).shortValue(),
            new Short( aDate.substring( 0, 2 ) ).shortValue() );
  }

// GETTERS

  public TdiQuickInstant getInstant(){
    return _date;
  }

  public long getValue1(){
    return _date.getDay();
  }
  public long getValue2(){
    return _date.getMonth();
  }
  public long getValue3(){
    return _date.getYear();
  }

// SETTERS

  public void setValue1( long value ){
    _date = new TdiQuickInstant( _date.getYear(), _date.getMonth(), (short)value, 0, 0, 0 );
    fireChangeEvent();
  }
  public void setValue2( long value ){
    _date = new TdiQuickInstant( _date.getYear(), (short)value, _date.getDay(), 0, 0, 0 );
    fireChangeEvent();
  }
  public void setValue3( long value ){
    _date = new TdiQuickInstant( (short)value, _date.getMonth(), _date.getDay(), 0, 0, 0 );
    fireChangeEvent();
  }
  public void setValues( long value1, long value2, long value3 ){
    // Arguments arrive as day, month, year but the instant takes year, month, day, hence the
    // reversed order; each long is narrowed to short by the cast.
    _date = new TdiQuickInstant( (short)value3, (short)value2, (short)value1, 0, 0, 0 );
    fireChangeEvent();
  }

// ENTRE

  public long getMin1(){
    return 0;
  }
  public long getMin2(){
    return 0;
  }
  public long getMin3(){
    return 0;
  }

// AL

  public long getMax1(){
    return 32;
  }
  public long getMax2(){
    return 13;
  }
  public long getMax3(){
    return 3000;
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
      // Copies the list so that listeners registering or unregistering inside onChange do not
      // alter the loop in progress.
      listeners = (Vector)_listeners.clone();
    }
    ChangeEvent event = new ChangeEvent( this );
    JTdiThreeNumbersField.ChangeListener listener;
    for ( int i = 0; i < listeners.size(); i++ ) {
      listener = (JTdiThreeNumbersField.ChangeListener)listeners.elementAt( i );
      listener.onChange( event );
    }
  }

  private TdiQuickInstant _date = null;
	private Vector _listeners = null;

}
