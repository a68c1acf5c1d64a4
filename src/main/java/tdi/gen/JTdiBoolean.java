package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiBoolean {

  /**
   * Mutable holder for a boolean that a callee can change. Starts false.
   */
  protected boolean _value;

  public JTdiBoolean() {
    _value = false;
  }
  public JTdiBoolean(boolean v) {
    _value = v;
  }
  public boolean getValue() { return _value; }
  public void setValue(boolean v) { _value = v; }
  public String toString() {
    if(_value) return "true";
    return "false";
  }

}
