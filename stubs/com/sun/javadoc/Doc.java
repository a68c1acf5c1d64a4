/*
 * STAND-IN for the old javadoc doclet API (com.sun.javadoc), which JDK 13 and later no longer
 * have. Only the members that tdi.doclet calls; com.sun.tools.javadoc.Main fills them from the
 * JDK's own javadoc (jdk.javadoc.doclet).
 */
package com.sun.javadoc;

public interface Doc {
  String name();
  Tag[] tags(String tagname);
}
