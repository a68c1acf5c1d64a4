package tdi.xml.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Documento que descarta, al insertar texto, los caracteres registrados con avoidChar.
 */
public class FilterDocumentModel extends PlainDocument {

  private StringBuffer avoided = new StringBuffer();

  public FilterDocumentModel(){
  }

  /**
   * Registra un caracter que el documento no admite.
   */
  public void avoidChar( char c ){
    avoided.append( c );
  }

  public void insertString( int offs, String text, AttributeSet attributes ) throws BadLocationException {
    // Null text is ignored.
    if ( text == null )
      return;

    StringBuffer filtered = new StringBuffer( text.length() );
    for ( int i = 0; i < text.length(); i++ ) {
      if ( avoided.toString().indexOf( text.charAt( i ) ) < 0 )
        filtered.append( text.charAt( i ) );
    }
    super.insertString( offs, filtered.toString(), attributes );
  }
}
