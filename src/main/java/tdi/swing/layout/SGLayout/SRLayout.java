/*
 * Specialises SGLayout to a single row: each constructor passes one row with the column count, and
 * the index setters forward to SGLayout's per-column alignment and scale.
 */
package tdi.swing.layout.SGLayout;

public class SRLayout extends SGLayout {

// CONSTRUCTORES

  public SRLayout( int cols ){
    super( 1, cols );
  }
  public SRLayout( int cols, int gap ){
    super( 1, cols, FILL, FILL, gap, 0 );
  }
  public SRLayout( int cols, int hAlignment, int vAlignment, int gap ){
    super( 1, cols, hAlignment, vAlignment, gap, 0 );
  }

// SETTERS

  public void setAlignment( int index, int hAlignment, int vAlignment ) {
    setColumnAlignment( index, hAlignment, vAlignment );
  }
  public void setScale( int cell, double scale ) {
    setColumnScale( cell, scale );
  }
}
