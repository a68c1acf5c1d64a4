/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package tdi.filesystem;

public class TestTdiFile {

  public TestTdiFile() {}

}
