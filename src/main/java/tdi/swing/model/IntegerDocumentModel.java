package tdi.swing.model;

/**
 * Esta clase está restringida a valores int.
 * El rango por defecto es de Integer.MIN_VALUE a Integer.MAX_VALUE.
 * <br>Si se definen valores menores que 0, se podrá escribir el signo - como
 * primer carácter.
 */
public class IntegerDocumentModel extends AbstractNumberDocumentModel {

  protected int _minimum;
  protected int _maximum;

  /**
   * El valor mínimo es Integer.MIN_VALUE y el valor máximo es Integer.MAX_VALUE.
   * El modo estricto está inactivo.
   */
  public IntegerDocumentModel() {
    // Strict mode stays off by default, so these limits only apply after setStrict(true).
    _minimum = Integer.MIN_VALUE;
    _maximum = Integer.MAX_VALUE;
  }
  /**
   * Los valores que puede aceptar son los indicados. El modo estricto está inactivo.
   */
  public IntegerDocumentModel( int minimum, int maximum ){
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
      if ( ( Integer.parseInt( value.toString() ) < _minimum )
        || ( Integer.parseInt( value.toString() ) > _maximum ) ) {
        return false;
      } else {
        return true;
      }
    } catch ( NumberFormatException n ){
      // Values beyond the int range fail to parse and are refused.
      return false;
    }
  }

  public int getMinimum(){
    return _minimum;
  }
  public void setMinimum( int minimum ){
    _minimum = minimum;
  }

  public int getMaximum(){
    return _maximum;
  }
  public void setMaximum( int maximum ){
    _maximum = maximum;
  }
}
