/*
 * STAND-IN for the old in-process javadoc launcher com.sun.tools.javadoc.Main, which JDK 13 and
 * later no longer have. execute() hands on to the JDK's own javadoc
 * (ToolProvider.getSystemDocumentationTool()) with DocletHost, a jdk.javadoc.doclet doclet of this
 * stand-in, which shows the parsed sources to the old doclet through the com.sun.javadoc stand-in
 * and calls its static start(RootDoc).
 */
package com.sun.tools.javadoc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DocumentationTool;
import javax.tools.ToolProvider;

import com.sun.javadoc.RootDoc;

public class Main {

  /** javadoc's own options that take a value (they stay in RootDoc.options() with it) */
  private static final List<String> WITH_VALUE = Arrays.asList(
      "-classpath", "-cp", "--class-path", "-sourcepath", "--source-path", "-subpackages",
      "-exclude", "-encoding", "-source", "--source", "--release", "-bootclasspath", "-extdirs",
      "-locale", "-overview", "-doclet", "-docletpath", "--module-path", "-p", "--add-modules",
      "--module-source-path", "--system", "--limit-modules", "--show-members", "--show-types",
      "--show-packages", "--show-module-contents", "--expand-requires", "--add-exports",
      "--add-reads", "--patch-module", "--upgrade-module-path", "--module");

  /**
   * Runs javadoc with the doclet named by -doclet (or docletClassName), loaded through -docletpath
   * (or this class path). Options the doclet's optionLength knows go to the doclet only; all
   * options reach it through RootDoc.options().
   *
   * @return 0 when javadoc and the doclet's start succeed, 1 otherwise
   */
  public static synchronized int execute(String programName, String docletClassName, String[] args) {
    String docletPath = null;
    for (int i = 0; i + 1 < args.length; i++) {
      if (args[i].equals("-doclet")) docletClassName = args[i + 1];
      if (args[i].equals("-docletpath")) docletPath = args[i + 1];
    }
    try {
      ClassLoader loader = Main.class.getClassLoader();
      if (docletPath != null) {
        String[] paths = docletPath.split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) urls[i] = new File(paths[i]).toURI().toURL();
        loader = new URLClassLoader(urls, loader);
      }
      Class<?> doclet = Class.forName(docletClassName, true, loader);
      Method optionLength = null;
      try {
        optionLength = doclet.getMethod("optionLength", String.class);
      } catch (NoSuchMethodException e) {
        // a doclet without options of its own
      }
      List<String[]> options = new ArrayList<String[]>();
      List<String> javadocArgs = new ArrayList<String>();
      for (int i = 0; i < args.length; i++) {
        String a = args[i];
        int n = optionLength == null ? 0 : ((Integer) optionLength.invoke(null, a)).intValue();
        boolean docletOwn = n > 0;
        if (!docletOwn && a.startsWith("-")) n = WITH_VALUE.contains(a) ? 2 : 1;
        if (n == 0) {              // package name or source file
          javadocArgs.add(a);
          continue;
        }
        if (i + n > args.length) {
          System.err.println(programName + ": " + a + " needs " + (n - 1) + " argument(s)");
          return 1;
        }
        String[] option = Arrays.copyOfRange(args, i, i + n);
        i += n - 1;
        options.add(option);
        if (!docletOwn && !a.equals("-doclet") && !a.equals("-docletpath"))
          javadocArgs.addAll(Arrays.asList(option));
      }
      DocletHost.start = doclet.getMethod("start", RootDoc.class);
      DocletHost.options = options.toArray(new String[options.size()][]);
      DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
      Boolean ok = tool.getTask(null, null, null, DocletHost.class, javadocArgs, null).call();
      return ok.booleanValue() ? 0 : 1;
    } catch (InvocationTargetException e) {
      e.getCause().printStackTrace();
      return 1;
    } catch (Exception e) {
      System.err.println(programName + ": " + e);
      return 1;
    } finally {
      DocletHost.start = null;
      DocletHost.options = null;
    }
  }
}
