package tdi.swing.model;

/**
 * Esta clase está restringida a valores float.
 * El rango por defecto es de -Float.MAX_VALUE a Float.MAX_VALUE.
 * <br>El punto decimal por defecto es el punto: 1.3.
 * <br>Por defecto, el modo estricto está desactivado.
 * <br>La precisión por defecto es la máxima.
 */
public class FloatDocumentModel extends AbstractFloatingDocumentModel {

  protected float _minimum;
  protected float _maximum;


  /**
   * El valor mínimo es -Float.MAX_VALUE y el valor máximo es Float.MAX_VALUE.
   * El modo estricto está inactivo.
   * La precisión será la máxima posible
   */
  public FloatDocumentModel() {
    _minimum = -Float.MAX_VALUE;
    _maximum = Float.MAX_VALUE;
  }
  /**
   * Los valores que puede aceptar son los indicados.
   * El modo estricto está inactivo.
   * La precisión será la máxima posible
   */
  public FloatDocumentModel( float minimum, float maximum ){
    _minimum = minimum;
    _maximum = maximum;
  }
  /**
   * El modo estricto está inactivo.
   * La precisión será la máxima posible.
   * El punto decimal es el parámetro especificado.
   * @param decimalPoint El punto decimal. Si está a <b>POINT</b> (o <b>true</b>, entonces será
   * el punto (1.3), si no, si está a <b>COMMA</b> (o <b>false</b>) entonces será la coma (1,3).
   */
  public FloatDocumentModel( boolean decimalPoint ){
    super( decimalPoint );
    _minimum = -Float.MAX_VALUE;
    _maximum = Float.MAX_VALUE;
  }
  /**
   * El modo estricto está inactivo.
   * La precisión será la especificada. Si vale 0, no se admitirán decimales.
   * @param precision La precisión. Si es negativo, se considerará la precisión máxima.
   */
  public FloatDocumentModel( long precision ){
    super( precision );
    _minimum = -Float.MAX_VALUE;
    _maximum = Float.MAX_VALUE;
  }


  /**
   * Comprueba que el valor está comprendido entre el mínimo y el máximo.
   * Ojo al caracter "." y "-".
   */
  public boolean checkRange( StringBuffer aValue ){
    StringBuffer value;
    if ( _decimalPoint.equals( "," ) ){
      // Float.valueOf only understands a point, so a comma separator is converted before parsing.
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
      if ( ( Float.valueOf( value.toString() ).floatValue() >= _minimum )
                && ( Float.valueOf( value.toString() ).floatValue() <= _maximum ) ){
        return true;
      } else {
        return false;
      }
    } catch ( NumberFormatException n ) {
      // Text that does not parse is treated as out of range.
      return false;
    }
  }

  public float getMinimum(){
    return _minimum;
  }
  public void setMinimum( float minimum ){
    _minimum = minimum;
  }

  public float getMaximum(){
    return _maximum;
  }
  public void setMaximum( float maximum ){
    _maximum = maximum;
  }

}
