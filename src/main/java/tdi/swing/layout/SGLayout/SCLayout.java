/*
 * Specialises SGLayout to a single column: each constructor passes the row count with one column,
 * and the index setters forward to SGLayout's per-row alignment and scale.
 */
package tdi.swing.layout.SGLayout;

public class SCLayout extends SGLayout {

// CONSTRUCTORES

  public SCLayout( int rows ){
    super( rows, 1 );
  }
  public SCLayout( int rows, int gap ) {
    super( rows, 1, FILL, FILL, 0, gap );
  }
  public SCLayout( int rows, int hAlignment, int vAlignment, int gap ) {
    super( rows, 1, hAlignment, vAlignment, 0, gap );
  }

// SETTERS

  public void setAlignment( int index, int hAlignment, int vAlignment ) {
    setRowAlignment( index, hAlignment, vAlignment );
  }
  public void setScale( int cell, double scale ) {
    setRowScale( cell, scale );
  }

}
