package tdi.swing.model;

/**
 * Esta clase está restringida a valores byte.
 * El rango por defecto es de -128 a 127.
 * <br>Si se definen valores menores que 0, se podrá escribir el signo - como
 * primer carácter.
 */
public class ByteDocumentModel extends AbstractNumberDocumentModel {

  protected byte _minimum;
  protected byte _maximum;

  /**
   * El valor mínimo es -128 y el valor máximo es 127. El modo estricto está inactivo.
   */
  public ByteDocumentModel() {
    // Strict mode stays off by default, so these limits only apply after setStrict(true).
    _minimum = -128;
    _maximum = 127;
  }
  /**
   * Los valores que puede aceptar son los indicados. El modo estricto está inactivo.
   */
  public ByteDocumentModel( byte minimum, byte maximum ){
    _minimum = minimum;
    _maximum = maximum;
  }

  /**
   * Comprueba que el valor está comprendido entre el mínimo y el máximo
   */
  public boolean checkRange( StringBuffer value ){
    // Empty text is accepted so the field can be cleared.
    if ( value.toString().equals( "" ) ) {
      return true;
    }
    // A lone minus sign is an intermediate state, allowed only when negatives are in range.
    if ( value.toString().equals( "-" ) && ( _minimum < 0 ) ) {
      return true;
    }
    try {
      if ( ( Byte.parseByte( value.toString() ) < _minimum )
                || ( Byte.parseByte( value.toString() ) > _maximum ) ) {
        return false;
      } else {
        return true;
      }
    } catch ( NumberFormatException n ) {
      // Text beyond the byte range fails to parse and is refused like any other invalid text.
      return false;
    }
  }

  public void setMinimum( byte minimum ){
    _minimum = minimum;
  }
  public byte getMinimum(){
    return _minimum;
  }

  public void setMaximum( byte maximum ){
    _maximum = maximum;
  }
  public byte getMaximum(){
    return _maximum;
  }

}
