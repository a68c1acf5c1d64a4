package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiByte {

  /**
   * Mutable byte holder starting at 0. toString gives the signed decimal value.
   */
  protected byte _value;

  public JTdiByte() {
    _value = 0;
  }
  public JTdiByte(byte v) {
    _value = v;
  }
  public byte getValue() { return _value; }
  public void setValue(byte v) { _value = v; }
  public String toString() { return new Integer(_value).toString(); }

}
