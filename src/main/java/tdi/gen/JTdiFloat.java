package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiFloat {

  /**
   * Mutable float holder starting at 0.0. toString uses Float.toString formatting.
   */
  protected float _value;

  public JTdiFloat() {
    _value = 0.0f;
  }
  public JTdiFloat(float v) {
    _value = v;
  }
  public float getValue() { return _value; }
  public void setValue(float v) { _value = v; }
  public String toString() { return new Float(_value).toString(); }

}
