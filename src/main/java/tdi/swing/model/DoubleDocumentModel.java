package tdi.swing.model;

/**
 * Esta clase está restringida a valores double.
 * <br>El rango por defecto es de -Double.MAX_VALUE a Double.MAX_VALUE.
 * <br>El punto decimal por defecto es el punto: 1.3.
 * <br>Por defecto, el modo estricto está desactivado.
 * <br>La precisión por defecto es la máxima.
 */
public class DoubleDocumentModel extends AbstractFloatingDocumentModel {

  protected double _minimum;
  protected double _maximum;

  /**
   * El valor mínimo es -Double.MAX_VALUE y el valor máximo es Double.MAX_VALUE.
   * El modo estricto está inactivo y no se define la precisión por lo que será la máxima.
   */
  public DoubleDocumentModel() {
    _minimum = -Double.MAX_VALUE;
    _maximum = Double.MAX_VALUE;
  }
  /**
   * Los valores que puede aceptar son los indicados.
   * El modo estricto está inactivo y no se define la precisión por lo que será la máxima.
   */
  public DoubleDocumentModel( double minimum, double maximum ){
    _minimum = minimum;
    _maximum = maximum;
  }
  /**
   * El modo estricto está inactivo y no se define la precisión por lo que será la máxima.
   * @param decimalPoint <b>POINT</b> si se trata del punto; <b>COMMA</b> si se trata de la coma.
   */
  public DoubleDocumentModel( boolean decimalPoint ){
    super( decimalPoint );
    _minimum = -Double.MAX_VALUE;
    _maximum = Double.MAX_VALUE;
  }
  /**
   * El modo estricto está inactivo y se define la precisión.
   * @param precision La precisión.
   */
  public DoubleDocumentModel( long precision ){
    super( precision );
    _minimum = -Double.MAX_VALUE;
    _maximum = Double.MAX_VALUE;
  }


  /**
   * Comprueba que el valor está comprendido entre el mínimo y el máximo
   */
  public boolean checkRange( StringBuffer aValue ){
    StringBuffer value;
    if ( _decimalPoint.equals( "," ) ){
      // Double.valueOf only understands a point, so a comma separator is converted before parsing.
      value = new StringBuffer( aValue.toString().replace( ',', '.' ) );
    } else {
      value = new StringBuffer( aValue.toString() );
    }
    if ( value.toString().equals( "" ) ) {
      return true;
    }
    if ( value.toString().equals( "-" ) && ( _minimum < 0 ) ) {
      return true;
    }
    // A lone separator, or a separator after a minus sign, is accepted as an intermediate state
    // while decimals are allowed. Precision 0 refuses it.
    if ( value.toString().equals( "." ) && ( _precision != 0 ) ) {
      return true;
    }
    if ( value.toString().equals( "-." ) && ( _precision != 0 ) && ( _minimum < 0 ) ) {
      return true;
    }
    try {
      if ( ( Double.valueOf( value.toString() ).doubleValue() >= _minimum )
                && ( Double.valueOf( value.toString() ).doubleValue() <= _maximum ) ) {
        return true;
      } else {
        return false;
      }
    } catch ( NumberFormatException n ){
      // Text that does not parse is treated as out of range.
      return false;
    }
  }


/**
 * Devuelve el valor mínimo
 * @return double
 */
public double getMinimum()
{
  return _minimum;
}
/**
 * Devuelve el valor máximo
 * @return double
 */
public double getMaximum()
{
  return _maximum;
}
/**
 * Establece el máximo.
 * @param aMax el valor máximo
 */
public void setMaximum( double aMax )
{
  _maximum = aMax;
}
/**
 * Establece el mínimo.
 * @param aMin el valor mínimo
 */
public void setMinimum( double aMin )
{
  _minimum = aMin;
}
}
