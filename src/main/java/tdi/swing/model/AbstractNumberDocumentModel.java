package tdi.swing.model;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Modelo abstracto de documento para componentes numéricos enteros que
 * necesiten validar su contenido.
 * <br><br>Las clases derivadas deben definir el método checkRange(), que será invocado
 * al insertar o borrar si se trabaja en modo estricto.
 */
public abstract class AbstractNumberDocumentModel extends PlainDocument {

  /**
   * Caracteres permitidos.
   */
  protected String _allowedChars = "-1234567890";
  /**
   * Si <b>true</b> entonces respetará los valores mínimo y máximo
   * definidos por la clase concreta que usemos.
   * Por defecto, no será strict.
   */
  protected boolean _strict = false;


  public void setStrict( boolean strict ){
    _strict = strict;
  }
  public boolean getStrict(){
    return _strict;
  }

  /**
   * Comprueba que el caracter que se quiere agregar es un carácter válido.
   * Se permite el signo sustractivo - solo al principio.
   * <br>No se permite que se agregue un caracter - si el valor ya lo tiene.
   */
  protected boolean validChar( int offs, String text, AttributeSet attributes, StringBuffer value ){
      // 1. Caracter válido
    if ( _allowedChars.indexOf( text ) == -1 ){return false;}

      // 2. Signo menos
    if ( text.equals( "-" ) ){
      // value already holds the new sign, so differing first and last positions mean a second
      // sign.
      if ( value.toString().indexOf( "-" ) != value.toString().lastIndexOf( "-" ) ){
                  // No puede haber más de un signo
        return false;
      }
      // A sign is accepted only at the start of the document.
      if ( offs == getStartPosition().getOffset() ){  // El signo debe ir al principio
        return true;
      } else {
        return false;
      }

    } else {

          // 3. Dígito
      if ( value.toString().indexOf( "-" ) != -1 ){             // No se puede poner delante del signo negativo
        // A digit at offset 0 while a minus sign exists would go in front of the sign.
        if ( offs == 0 ){
          return false;
        } else {
          return true;
        }
      } else {
        return true;
      }
    }
  }


  public void insertString( int offs, String text, AttributeSet attributes ) throws BadLocationException {
    // The insertion is previewed on a copy. If any character fails, none of the text is inserted.
    StringBuffer partialValue = new StringBuffer( getText( 0, getLength() ) );

    for ( int i = 0; i < text.length(); i++ ){     // Para que "añada" un solo carácter al mismo tiempo

      // Placing each character before validating lets validChar see the characters inserted
      // earlier from the same text.
      partialValue.insert( offs + i, text.charAt( i ) );

      String actualChar = new StringBuffer().insert( 0, text.charAt( i ) ).toString();
      if ( !validChar( offs + i, actualChar, attributes, partialValue ) ) return;
    }

      // Ahora podemos insertar el valor, ya que este se ajusta a los valores correctos
      // stricto sensu
    if ( !_strict ){
      // Without strict mode the range is never checked. In strict mode an out-of-range result is
      // silently dropped.
      super.insertString( offs, text, attributes );
    } else {
      if ( checkRange( partialValue ) ){
        super.insertString( offs, text, attributes );
      }
    }
  }

  /**
   * Crea un nuevo StringBuffer y, en él, copia lo que hubiera en la caja de texto
   * salvo lo que va desde offs hasta offs+length. Con esto,
   * trabajamos sobre un cuadro de texto equivalente al que quedaria si se cumpliera
   * el método remove.
   * <br>Comprobado el rango de operación, se lanza el método overriden.
   */
  public void remove( int offs, int length ) throws BadLocationException {
      // borramos length caracteres desde offs
    if ( !_strict ){
      // Outside strict mode removals are never checked.
      super.remove( offs, length );
      return;
    }

    // This is the text as it would remain after the removal. The removal is skipped if checkRange
    // rejects it.
    StringBuffer newValue = new StringBuffer();
    newValue.append( getText( 0, offs ) );
    newValue.append( getText( offs + length, getLength() - offs - length ) );

    if ( checkRange( newValue ) ){
      super.remove( offs, length );
    }
  }

  /**
   * Comprueba si el valor de la caja de texto está dentro del rango establecido.
   * Antes, se cogerá el StringBuffer del Document, con lo que se poblará el StringBuffer
   * value y se remitirá al otro método.
   */
  public boolean checkRange(){
    StringBuffer value;
    try {
      // If the text cannot be read, the value counts as out of range.
      value = new StringBuffer( getText( 0, getLength() ) );
    } catch ( BadLocationException b ) {
      return false;
    }
    return checkRange( value );
  }
  /**
   * Este método es local de la clase AbstractNumberDocumentModel que, por lo tanto, no conoce
   * cual es el tipo, rango, valor máximo/mínimo... de los números con los que trabaja
   * la clase derivada, que si lo sabrán y si los controlarán.
   * <p>Por esa razón, las clases derivadas deberán implementar un método que,
   * llegado el caso (se usa el control estricto y se ha definido algún máximo
   * y/o mínimo) comprobará el valor de value, que será el valor nuevo de la
   * caja de texto.
   * Si está dentro del rango, devolverá <b>true</b>; si no, <b>false</b>, y no
   * se procederán a validar los cambios.
   */
  public abstract boolean checkRange( StringBuffer value );

}
