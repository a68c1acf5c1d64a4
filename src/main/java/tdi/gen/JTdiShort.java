package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiShort {

  /**
   * Mutable short holder starting at 0. toString gives the signed decimal value.
   */
  protected short _value;

  public JTdiShort() {
    _value = 0;
  }
  public JTdiShort(short v) {
    _value = v;
  }
  public short getValue() { return _value; }
  public void setValue(short v) { _value = v; }
  public String toString() { return new Short(_value).toString(); }

}
