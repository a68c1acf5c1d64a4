package tdi.doclet;

import com.sun.javadoc.RootDoc;

/**
 * Doclet que no genera ninguna documentación.
 */
public class TdiNullDoclet {
  /**
   * Punto de entrada del doclet.
   *
   * @param root el documento raíz
   * @return siempre <b>true</b>
   */
  public static boolean start(RootDoc root) {
    // Returning true reports success to javadoc without writing any output.
    return true;
  }
}
