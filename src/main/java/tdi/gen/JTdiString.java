package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiString {

  /**
   * Starts as "". The constructor and setValue store null as given, and toString then returns
   * null.
   */
  protected String _value;

  public JTdiString() {
    _value = "";
  }
  public JTdiString(String v) {
    _value = v;
  }
  public String getValue() { return _value; }
  public void setValue(String v) { _value = v; }
  public String toString() { return _value; }

}
