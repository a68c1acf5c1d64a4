package tdi.swing.model;

/**
 * Esta clase está restringida a valores boolean.
 * TRUE = 1, FALSE = 0
 */
public class BooleanDocumentModel extends AbstractNumberDocumentModel {

  protected boolean _minimum;
  protected boolean _maximum;

  /**
   * El valor mínimo es 0 y el valor máximo es 1. Siempre se trabajará en modo estricto.
   */
  public BooleanDocumentModel(){
    _minimum = false;
    _maximum = true;
    // Strict mode is forced on here and setStrict cannot clear it, so every edit goes through
    // checkRange.
    _strict = true;
  }
  /**
   * Los valores que puede aceptar son los indicados. Siempre se trabajará en modo estricto.
   */
  public BooleanDocumentModel( boolean minimum, boolean maximum ){
    _minimum = minimum;
    _maximum = maximum;
    _strict = true;
  }


/**
 * Siempre estará en modo estricto.
 */

  public void setStrict( boolean strict ){
    // El modo estricto no se puede desactivar
  }
  public boolean getStrict(){
    return _strict;
  }

  /**
   * Comprueba que el valor es 0 o 1 y que el mínimo no es mayor que el máximo
   */
  public boolean checkRange( StringBuffer value ){
    // Empty text is accepted so the field can be cleared.
    if ( value.toString().equals( "" ) ) {
      return true;
    }
    try {
      // A true minimum with a false maximum leaves no valid value, so any non-empty text is
      // refused.
      if ( _minimum && !_maximum ){                       // El mínimo es true (1) y el máximo false (0)
        return false;
      } else if ( Integer.parseInt( value.toString() ) == 0
                || Integer.parseInt( value.toString() ) == 1 ){
        // The comparison is numeric, so text such as "01" or "-0" also passes.
        return true;
      } else {
        return false;
      }
    } catch ( NumberFormatException n ){
      return false;
    }
  }

  public void setMinimum( boolean minimum ){
    _minimum = minimum;
  }
  public boolean getMinimum(){
    return _minimum;
  }

  public void setMaximum( boolean maximum ){
    _maximum = maximum;
  }
  public boolean getMaximum(){
    return _maximum;
  }

}
