/*
 * Generates a Java source file that names every public class found under a source tree. main reads
 * the options, then addChilds walks the base directory recursively and collects the fully
 * qualified names of .java files that look public. It writes a class into the package's directory
 * under the base directory, and that class's constructor references each collected class through a
 * class literal, each in its own try/catch that swallows any Throwable. addChilds reads the static
 * baseDir, so the options must be parsed before the walk.
 */
package tdi.gen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import tdi.file.TdiFileUtilities;

public class AllClassesGenerator {
  
  private final static String syntax =
    "java wrh.talento.comun.AllClassesGenerator -d inputDirectory -p javaPackage -c javaClass";
  private final static String extension = ".java";
  private static String baseDir     = "./";
  private static String javaPackage = "wrh.talento.init";
  private static String javaClass   = "AllClassesInstantiator";  
  
  /**
   * Each flag consumes the next argument as its value. A missing value or an unknown flag throws
   * with the usage text, and a repeated flag keeps its last value.
   */
  public static void main(String[] args){
    try{
      int i = 0;
      while(i<args.length){
        if(args[i].equals("-d")){
          if(++i >= args.length)
            throw new Exception("ERROR: "+syntax);
          baseDir = args[i];
          ++i;
        }
        else if(args[i].equals("-p")){
          if(++i >= args.length)
            throw new Exception("ERROR: "+syntax);
          javaPackage = args[i];
          ++i;
        }
        else if(args[i].equals("-c")){
          if(++i >= args.length)
            throw new Exception("ERROR: "+syntax);
          javaClass = args[i];
          ++i;
        }
        else
          throw new Exception("ERROR: "+syntax);        
      }
      
      File baseDirFile = new File(baseDir);
      if(!baseDirFile.exists())
        throw new Exception("ERROR: Directorio "+baseDirFile.getAbsolutePath()+
                            " no existe");
      Vector classes = new Vector();
      
      //Obtiene las clases.
      addChilds(baseDirFile, classes);
      
      // The output directory must already exist, because FileWriter fails otherwise and the error
      // reaches the catch below.
      String filename = getPath(baseDir, javaPackage);
      filename += File.separator;
      filename += javaClass;
      filename += extension;

      System.out.println("Creando "+filename);
      
      BufferedWriter buffer =
        new BufferedWriter(new FileWriter(filename));
      buffer.write("package "+javaPackage+";");
      buffer.newLine();
      buffer.write("public class "+javaClass+" {");
      buffer.newLine();
      buffer.write("    public "+javaClass+"() {");
      buffer.newLine();
      buffer.write("        Class clase;");
      buffer.newLine();
      
      for(i = 0; i < classes.size(); ++i){
        buffer.write("            try { clase = "+
                     ((String)classes.elementAt(i))+".class; } "+
                     "catch (Throwable t) { }");
        buffer.newLine();
      }
      
      buffer.write("    }");
      buffer.newLine();
      buffer.write("}");
      buffer.newLine();
      
      buffer.close();
    }
    catch(Exception e){
      // Any failure, including a bad option, is printed, shown in an error dialog and ends the
      // process with status 1.
      e.printStackTrace();
      JOptionPane.showMessageDialog(new JPanel(),e.getMessage(),"ERROR",
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
  }
  
  /**
   * Only subdirectories and .java files are listed, and subdirectories are recursed into.
   */
  private static void addChilds(File directory, Vector classes) {
    File filenames[] = directory.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        File f = new File(dir.getAbsolutePath()+File.separator+name);
        if(f.isDirectory()) return true;
        if(name.endsWith(".java")) return true;
        return false;
      }
    });
    
    File baseDirFile = new File(baseDir);
    
    for(int i=0; i<filenames.length; i++) {
      if(filenames[i].isDirectory())
        addChilds(filenames[i], classes);
      else {
        // The name comes from the path relative to baseDir; the +1 skips the separator. With
        // baseDir ./src and file ./src/a/b/C.java, temp becomes a/b/C, the full name a.b.C and the
        // simple name C.
        int index = filenames[i].getAbsolutePath().indexOf(baseDirFile.getAbsolutePath());
        String temp = new String(filenames[i].getAbsolutePath());
        temp = temp.substring(index+baseDirFile.getAbsolutePath().length()+1);
        index = temp.indexOf(".java");
        temp = temp.substring(0, index);
        String fullClassname = temp.replace(File.separator.charAt(0), '.');
        // 46 is the character code of '.', so this finds where the simple name begins.
        index = fullClassname.lastIndexOf(46);
        String classname = new String(fullClassname);
        if(index >= 0)
          classname = classname.substring(index+1, classname.length());
        // Comprueba que el fichero declara una clase o interfaz pública con su nombre.
        boolean found = false;
        try {
          BufferedReader br = new BufferedReader(new FileReader(filenames[i].getAbsolutePath()));
          String line;
          // The check is textual: a line must contain "public", then "class" after it or
          // "interface" anywhere, then the simple name after that keyword.
          while((line=br.readLine()) != null) {
            index = line.indexOf("public");
            if(index < 0) continue;
            index = line.indexOf("class", index);
            if(index < 0) index = line.indexOf("interface");
            if(index < 0) continue;
            index = line.indexOf(classname, index);
            if(index >= 0) {
              found = true;
              break;
            }
          }
          br.close();
        }
        catch(IOException e) { e.printStackTrace(); }
        // A file that could not be read leaves found false and is reported as not public.
        if(found) classes.addElement(fullClassname);
        else System.out.println("La clase "+fullClassname+" no es pública");
      }
    }
  }
  
  /**
   * Each package segment is appended followed by "/", so wrh.talento.init adds "wrh/talento/init/"
   * after the formatted base directory.
   */
  private static String getPath(String baseDirectory, String java_package){
    StringBuffer path = new StringBuffer();
    
    //Añade el directorio base.
    path.append(TdiFileUtilities.directoryFormat(baseDirectory));
    
    //Convierte el package a path.
    StringTokenizer st = new StringTokenizer(java_package, ".");
    while(st.hasMoreTokens()){
      path.append(st.nextToken());
      path.append("/");
    }
    
    return path.toString();
  }
}
