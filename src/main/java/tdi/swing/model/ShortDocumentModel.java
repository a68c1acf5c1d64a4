package tdi.swing.model;

/**
 * Esta clase está restringida a valores short.
 * El rango por defecto es de Short.MIN_VALUE a Short.MAX_VALUE.
 * <br>Si se definen valores menores que 0, se podrá escribir el signo - como
 * primer carácter.
 */
public class ShortDocumentModel extends AbstractNumberDocumentModel {

  protected short _minimum;
  protected short _maximum;

  /**
   * El valor mínimo es Short.MIN_VALUE y el valor máximo es Short.MAX_VALUE.
   * El modo estricto está inactivo.
   */
  public ShortDocumentModel() {
    // Strict mode stays off by default, so these limits only apply after setStrict(true).
    _minimum = Short.MIN_VALUE;
    _maximum = Short.MAX_VALUE;
  }
  /**
   * Los valores que puede aceptar son los indicados. El modo estricto está inactivo.
   */
  public ShortDocumentModel( short minimum, short maximum ){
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
    // A lone minus sign is accepted as a starting state only when negatives are in range.
    if ( value.toString().equals( "-" ) && ( _minimum < 0 ) ) {
      return true;
    }
    try {
      if ( ( Short.parseShort( value.toString() ) < _minimum )
        || ( Short.parseShort( value.toString() ) > _maximum ) ) {
        return false;
      } else {
        return true;
      }
    } catch ( NumberFormatException n ){
      // Values beyond the short range fail to parse and are refused.
      return false;
    }
  }

  public void setMinimum( short minimum ){
    _minimum = minimum;
  }
  public short getMinimum(){
    return _minimum;
  }

  public void setMaximum( short maximum ){
    _maximum = maximum;
  }
  public short getMaximum(){
    return _maximum;
  }

}
