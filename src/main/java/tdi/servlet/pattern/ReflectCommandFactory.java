/*
 * Fills the shared command table from properties whose keys start with "command.". The rest of
 * each key maps to a new instance of the class named by its value. addCommands can later load more
 * entries into the same table.
 */
package tdi.servlet.pattern;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ReflectCommandFactory extends CommandFactory {

/**
 *  Procedimiento de instanciaci&oacute;n de la clase
 */
public static void createInstance(Properties props) throws Exception {
  CommandFactory.createInstance(new ReflectCommandFactory(props));
}


public static void createInstance(String fichero) throws Exception {
  CommandFactory.createInstance(new ReflectCommandFactory(fichero));
}


/**
 *  Crea la instancia con el objeto properties
 */
private ReflectCommandFactory(Properties props) throws Exception {
  cargaTabla(props);
}


/**
 *  Crea la instancia a partir del fichero de propiedades indicado
 */
private ReflectCommandFactory(String fichero) throws Exception {
  Properties props = new Properties();
  InputStream inst = null;
  try {
    // The name is resolved as a classpath resource relative to this class. A missing resource
    // makes load fail.
    inst = this.getClass().getResourceAsStream(fichero);
    props.load(inst);
  } catch (Exception e) {
    throw new Exception("No existe fichero " + fichero + ":" + e.getMessage());
  } finally {
    // Closing errors, including a null stream, are ignored so that the load error above is the one
    // reported.
    try { inst.close(); } catch (Throwable t) {}
  }
  cargaTabla(props);
}


private void cargaTabla(Properties props) throws Exception {
  try {

    Enumeration en = props.propertyNames();
    while (en.hasMoreElements()) {
      String prop = (String)en.nextElement();
      if (prop.startsWith(raiz)) {

        // For example, the key "command.login" yields the command name "login".
        String nombreComando = prop.substring(raizLength,prop.length());
        String stClaseComando = props.getProperty(prop);
        Class cClaseComando = Class.forName(stClaseComando);
        // Each class needs a public no-argument constructor, and the one instance created is
        // shared by every request naming this command.
        Command comando     = (Command)cClaseComando.newInstance();
        // A repeated name replaces the earlier command.
        _commandTable.put(nombreComando, comando);
      }
    }



  } catch (Exception e){
   // Entries loaded before the failure stay in the table.
   throw new Exception("Error instanciando clases de comandos: " +
            e.getClass().getName() + "--" + e.getMessage() );
  }
}

/**
 * Permite a&ntilde;adir comandos en caliente a partir de un fichero de propiedades
 */
public void addCommands(String fichero) throws Exception {
  Properties props = new Properties();
  InputStream inst = null;
  try {
    inst = this.getClass().getResourceAsStream(fichero);
    props.load(inst);
  } catch (Exception e) {
    throw new Exception("No existe fichero " + fichero + ":" + e.getMessage());
  } finally {
    try { inst.close(); } catch (Throwable t) {}
  }
  cargaTabla(props);
}

private static String raiz = "command.";
/**
 * Set before any constructor body runs, so cargaTabla can use it.
 */
private int raizLength = raiz.length();
}
