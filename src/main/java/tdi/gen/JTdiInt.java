package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiInt {

  /**
   * Mutable int holder starting at 0. toString gives the decimal value.
   */
  protected int _value;

  public JTdiInt() {
    _value = 0;
  }
  public JTdiInt(int v) {
    _value = v;
  }
  public int getValue() { return _value; }
  public void setValue(int v) { _value = v; }
  public String toString() { return Integer.toString(_value); }

}
