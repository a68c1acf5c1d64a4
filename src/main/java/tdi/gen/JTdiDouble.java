package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiDouble {

  /**
   * Mutable double holder starting at 0.0. toString uses Double.toString formatting.
   */
  protected double _value;

  public JTdiDouble() {
    _value = 0.0d;
  }
  public JTdiDouble(double v) {
    _value = v;
  }
  public double getValue() { return _value; }
  public void setValue(double v) { _value = v; }
  public String toString() { return new Double(_value).toString(); }

}
