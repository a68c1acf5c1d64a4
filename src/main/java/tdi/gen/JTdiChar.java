package tdi.gen;

/**
 * Esta clase es una primitiva miembro del mismo tipo.
 */
public class JTdiChar {

  protected char _value;

  public JTdiChar() {
    _value = (char)0;
  }
  public JTdiChar(char v) {
    _value = v;
  }
  public char getValue() { return _value; }
  public void setValue(char v) { _value = v; }
  /**
   * Returns a one-character string. The default value is the char with code 0.
   */
  public String toString() {
    char buffer[] = new char[1];
    buffer[0] = _value;
    return new String(buffer);
  }

}
