package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiLong {

  /**
   * Mutable long holder starting at 0. toString gives the decimal value.
   */
  protected long _value;

  public JTdiLong() {
    _value = 0l;
  }
  public JTdiLong(long v) {
    _value = v;
  }
  public long getValue() { return _value; }
  public void setValue(long v) { _value = v; }
  public String toString() { return new Long(_value).toString(); }

}
