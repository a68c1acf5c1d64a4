package tdi.swing.model;

/**
 * Esta clase está restringida a valores long.
 * El rango por defecto es de Long.MIN_VALUE a Long.MAX_VALUE.
 * <br>Si se definen valores menores que 0, se podrá escribir el signo - como
 * primer carácter.
 */
public class LongDocumentModel extends AbstractNumberDocumentModel {

  protected long _minimum;
  protected long _maximum;

  /**
   * El valor mínimo es Long.MIN_VALUE y el valor máximo es Long.MAX_VALUE.
   * El modo estricto está inactivo.
   */
  public LongDocumentModel() {
    // Strict mode stays off by default, so these limits only apply after setStrict(true).
    _minimum = Long.MIN_VALUE;
    _maximum = Long.MAX_VALUE;
  }
  /**
   * Los valores que puede aceptar son los indicados. El modo estricto está inactivo.
   */
  public LongDocumentModel( long minimum, long maximum ){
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
      if ( ( Long.parseLong( value.toString() ) < _minimum )
        || ( Long.parseLong( value.toString() ) > _maximum ) ) {
        return false;
      } else {
        return true;
      }
    } catch ( NumberFormatException n ){
      // Values beyond the long range fail to parse and are refused.
      return false;
    }
  }

  public void setMinimum( long minimum ){
    _minimum = minimum;
  }
  public long getMinimum(){
    return _minimum;
  }

  public void setMaximum( long maximum ){
    _maximum = maximum;
  }
  public long getMaximum(){
    return _maximum;
  }

}
