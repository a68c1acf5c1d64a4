/*
 * Limits a plain document to maxLength characters, with 0 meaning no limit; a null insert is
 * ignored, and an overlong one beeps and keeps only what fits.
 */
package tdi.swing.model;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDocumentModel extends PlainDocument {

  private int maxLength = 0;

  /**
     * Constructor. Una longitud de 0 indica que no hay límite.
     */
  public MaxLengthDocumentModel( int len ){
    maxLength = len;
  }

  public void insertString( int offs, String text, AttributeSet attributes ) throws BadLocationException {
    if ( text == null )
      return;

    if ( ( maxLength != 0 ) && ( getLength() + text.length() > maxLength ) ) {
            // Emitir sonido de error...
      Toolkit.getDefaultToolkit().beep();
      // Keeps the leading part that fits: with a limit of 5 and a length of 3, inserting "abcd"
      // stores "ab"; when the document is already full, an empty string is inserted.
      super.insertString( offs, text.substring( 0, maxLength - getLength() ), attributes );
    } else {
      super.insertString( offs, text, attributes );
    }
  }
}
