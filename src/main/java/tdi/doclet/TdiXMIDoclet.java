/*
 * Writes a UML 1.3 class model in XMI 1.1 form from the classes javadoc has parsed, acting as a
 * javadoc doclet. Javadoc first calls optionLength for each command-line token, then start, which
 * reads the doclet options into static flags and the output writer. Next it registers every
 * analyzed class and package and writes nested XML through print, going from packages to classes
 * to attributes, operations, generalizations and associations. All methods share static state: the
 * writer, the indent depth and three tables mapping type names to XMI ids. DataType elements are
 * written last, because writing classes can add further types to those tables.
 */
package tdi.doclet;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.tools.javadoc.Main;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import tdi.security.TdiMD5;
import tdi.time.TdiQuickInstant;

/**
 * Generador de documentaci&oacute;n de clases al formato XMI (dentro de UML)
 */
public class TdiXMIDoclet {
  
  /**
   * Feature switches set by -constructors, -operations and -attributes; all default to false, so
   * without them each class is written with an empty feature list.
   */
  private static boolean constructors = false;
  private static boolean operations = false;
  private static boolean attributes = false;
  /**
   * Besides naming the model, this value is appended to every string hashed in getUniqueID, so
   * changing it changes every hash-based id.
   */
  private static String modelName = "ModeloDeClases";
  private static String exporter = "Frawa+";
  private static String exporterVersion = "1.0";
  /**
   * Maps a package name to its PackageDoc; keying by name means many classes of one package yield
   * a single entry.
   */
  private static Hashtable analyzedPackages = null;
  /**
   * Maps the qualified name of each analyzed class to its hash-based id.
   */
  private static Hashtable analyzedClasses = null;
  /**
   * Maps every other referenced type (primitives, library classes, unresolved names) to a
   * "frawaid" id.
   */
  private static Hashtable otherClasses = null;
  /**
   * Counter for generated "frawaid" ids; it is incremented before use, so the first generated id
   * is frawaid101, apart from the fixed frawaid000 to frawaid011 ids.
   */
  private static int uniqueId = 100;
  /**
   * Current nesting depth used by print; every increment must be matched by a decrement, or later
   * lines are misaligned.
   */
  private static int indent = 0;
  /**
   * Null until parseOptions runs; print dereferences it, so options must be parsed before anything
   * is written.
   */
  private static PrintWriter out = null;
  /**
   * True when out wraps a file that must be closed; a System.out writer is only flushed.
   */
  private static boolean outputIsFile = false;
  
  static {
    // The empty-string entry is the return type that generateOperation uses for constructors,
    // which therefore refer to frawaid000.
    otherClasses = new Hashtable(); // Contiene los tipos que no son clases generadas por la aplicación
    otherClasses.put("", "frawaid000");
    otherClasses.put("void", "frawaid001");
    otherClasses.put("java.lang.String", "frawaid002");
    otherClasses.put("int", "frawaid003");
    otherClasses.put("double", "frawaid004");
    otherClasses.put("byte", "frawaid005");
    otherClasses.put("long", "frawaid006");
    otherClasses.put("short", "frawaid007");
    otherClasses.put("float", "frawaid008");
    otherClasses.put("char", "frawaid009");
    otherClasses.put("boolean", "frawaid010");
    otherClasses.put("java.lang.Object", "frawaid011");
    analyzedClasses = new Hashtable(); // Contiene los tipos que son clases generadas por la aplicación
    analyzedPackages = new Hashtable(); // Contiene los paquetes de las clases analizadas
  }
  
  
  /**
   * Doclet entry point called by javadoc; it returns false when the options are rejected or
   * opening the output throws.
   */
  public static boolean start(RootDoc root) {
    
    try {
      // The array also holds javadoc's own options such as -classpath; parseOption passes over
      // them.
      String[][] options = root.options();
      if (!parseOptions(options)) {
        System.out.println("Sintaxis:" + syntax());
        return(false);
      }
    } catch (Exception e) {
      System.out.println("EXCEPCIÓN: " + e.getMessage());
      return(false);
    }
    
    ClassDoc[] classes = root.classes();
    
    // Cargar los paquetes
    for(int i = 0; i < classes.length; i++) {
      PackageDoc p = classes[i].containingPackage();
      analyzedPackages.put(p.name(), p);
    }
    
    // Cargar todos los nombres de las clases analizadas
    for(int i = 0; i < classes.length; i++) {
      addAnalyzedClass(classes[i].qualifiedTypeName());
    }
    
    // Cargar el hash otherClasses con las clases para las que se generarán tipos de datos
    // Podrían ser todas las clases que no sean aquellas de las que se nos ha pedido que generemos la documentación
    // Pero por ahora únicamente se generarán como DataType aquellas clases que no han sido seleccionadas y que
    // son tipos de alguno de los atributos de las clases seleccionadas
    for(int i = 0; i < classes.length; i++) {
      FieldDoc[] fields = classes[i].fields();
      for (int j = 0; j < fields.length; j++) {
        String t = fields[j].type().qualifiedTypeName();
        if (analyzedClasses.get(t) == null)
          addOtherClass(t);
      }
    }
    
    // Indent is static, so it is reset before the first element is written.
    indent = 0;
    
    print("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    TdiQuickInstant instant = new TdiQuickInstant();
    String date = instant.getFormattedDate(true, true, '-', false, false, false, true, false, 0);
    String time = instant.getFormattedTime(true, true, ':', true, false, true, false);
    print("<XMI xmi.version=\"1.1\" xmlns:UML=\"omg.org/UML1.3\" timestamp=\"" + date + " " + time + "\">");
    indent++;
    generateHeader();
    print("<XMI.content>");
    indent++;
    print("<UML:Model name=\"" + modelName + "\" xmi.id=\"" + getUniqueID(modelName) + "\">");
    indent++;
    print("<UML:Namespace.ownedElement>");
    indent++;
    
    // Generar los paquetes que contienen a todas las clases que nos han pedido
    String[] packages = keys(analyzedPackages);
    for (int i = 0; i < packages.length; i++) {
      PackageDoc p = (PackageDoc)analyzedPackages.get(packages[i]);
      generatePackage(p);
    }
    
    // Generar los tipos que no son clases que nos han pasado, pero que se usan como tipos en definiciones de
    // atributos de dichos clases
    generateDataTypes();
    
    indent--;
    print("</UML:Namespace.ownedElement>");
    indent--;
    print("</UML:Model>");
    indent--;
    print("</XMI.content>");
    print("<XMI.difference/>");
    print("<XMI.extensions xmi.extender=\"" + exporter + "\"/>");
    indent--;
    print("</XMI>");
    // Flushing is needed for System.out, which is not closed; resetting out lets a later call of
    // start open its writer again through parseOptions.
    out.flush();
    if (outputIsFile)
      out.close();
    out = null;
    outputIsFile = false;
    
    return(true);
  }

  /**
   * True when the type already has an entry in otherClasses.
   */
  private static boolean isOtherClass(String type) {
    if (otherClasses.get(type) != null)
      return(true);
    return(false);
  }
  
  /**
   * True when the type is one of the classes registered as analyzed.
   */
  private static boolean isAnalyzedClass(String type) {
    if (analyzedClasses.get(type) != null)
      return(true);
    return(false);
  }
  
  /**
   * Writes the header holding the exporter name and version taken from the options or their
   * defaults.
   */
  private static void generateHeader() {
    print("<XMI.header>");
    indent++;
    print("<XMI.documentation>");
    indent++;
    print("<XMI.exporter>" + exporter + "</XMI.exporter>");
    print("<XMI.exporterVersion>" + exporterVersion + "</XMI.exporterVersion>");
    indent--;
    print("</XMI.documentation>");
    indent--;
    print("</XMI.header>");
  }
  
  private static void generatePackage(PackageDoc p) {
    // The package id hashes "package " plus the name, so a package cannot share an id with a class
    // of the same name.
    print("<UML:Package name=\"" + p.name() + "\" xmi.id=\"" + getUniqueID("package " + p.name()) + "\" isRoot=\"false\" isLeaf=\"false\" isAbstract=\"false\" visibility=\"false\">");
    indent++;
    print("<UML:Namespace.ownedElement>");
    indent++;
    // Generar ahora todas las clases que contiene este paquete
    ClassDoc[] packageClasses = p.allClasses();
    for (int j = 0; j < packageClasses.length; j++)
        generateClass(packageClasses[j]);
    // Fin de generar todas las clases
    indent--;
    print("</UML:Namespace.ownedElement>");
    indent--;
    print("</UML:Package>");
  }

  /**
   * Writes one class with its enabled features, then its generalization and its associations as
   * siblings after the closing tag.
   */
  private static void generateClass(ClassDoc clase) {
    System.out.println("Generando clase " + clase.qualifiedTypeName());
    String visibility = "unknown";
    // The checks run in sequence and the last true one wins; "unknown" remains only if none holds.
    if (clase.isPublic()) visibility = "public";
    if (clase.isPrivate()) visibility = "private";
    if (clase.isProtected()) visibility = "protected";
    if (clase.isPackagePrivate()) visibility = "package";
    // getTypeID returns the id registered in start, so references made elsewhere to this class
    // resolve to the same element.
    print("<UML:Class name=\"" + clase.name() + "\" xmi.id=\"" + getTypeID(clase.qualifiedTypeName()) + "\" visibility=\"" + visibility + "\" isRoot=\"false\" isLeaf=\"false\" isAbstract=\"" + clase.isAbstract() + "\" isActive=\"false\">");
    indent++;
    print("<UML:Classifier.feature>");
    indent++;
    if (attributes) {
      FieldDoc[] fields = clase.fields();
      for (int i = 0; i < fields.length; i++)
        generateAttribute(clase, fields[i]);
    }
    if (constructors) {
      // This local array shadows the static constructors flag inside the block.
      ConstructorDoc[] constructors = clase.constructors();
      for (int i = 0; i < constructors.length; i++)
        generateOperation(constructors[i]);
    }
    if (operations) {
      MethodDoc[] methods = clase.methods();
      for (int i = 0; i < methods.length; i++)
        generateOperation(methods[i]);
    }
    indent--;
    print("</UML:Classifier.feature>");
    indent--;
    print("</UML:Class>");
    
    // The java.lang.Object superclass gets no Generalization. Any
    // other superclass is linked and, if it was not analyzed, becomes a DataType through
    // getTypeID.
    if (clase.superclassType() != null && !clase.superclassType().qualifiedTypeName().equals("java.lang.Object")) {
      // Parent name goes first and child second, matching generateHerencia's parameters.
      generateHerencia(clase.superclass().qualifiedTypeName(), clase.qualifiedTypeName());
    }
    
    generateRelations(clase);
  }
  
  private static void generateRelations(ClassDoc clase) {
    FieldDoc[] fields = clase.fields();
    for (int i = 0; i < fields.length; i++)
      generateRelation(clase, fields[i]);
  }

  private static void generateRelation(ClassDoc clase, FieldDoc field) {
    
    boolean isRelation = false;
    String targetType = field.type().qualifiedTypeName();
    String sourceType = clase.qualifiedTypeName();
    String sourceMultiplicity = "1";
    String targetMultiplicity = "1";
    if (isAnalyzedClass(targetType)) isRelation = true;
    
    // Un atributo con la etiqueta @composed genera una relación de multiplicidad 0 a 1..* con la clase indicada
    Tag[] tags = field.tags("composed");
    if (tags.length > 0) {
      // Only the first @composed tag is used, and its text is resolved relative to the owning
      // class; if that fails a message is printed and no association is written.
      ClassDoc targetClass = clase.findClass(tags[0].text());
      if (targetClass == null) {
        System.out.println("generateRelation() No se encuentra la clase target " + tags[0].text());
        return;
      }
      targetType = targetClass.qualifiedTypeName();
      sourceMultiplicity = "0";
      targetMultiplicity = "1..*";
      isRelation = true;
    } else {
      
      ClassDoc claseAtributo = clase.findClass(targetType);
      ClassDoc claseCollection = clase.findClass("java.util.AbstractCollection");
      if (claseAtributo != null && claseCollection != null) {
        if (claseAtributo.subclassOf(claseCollection)) {
          sourceMultiplicity = "0";
          targetMultiplicity = "1..*";
          isRelation = false;
        }
      }
      
    }
    
    if (!isRelation) return;
    
    // The id hashes the field name, owner and declared field type, for example
    // "items:a.B->java.util.List" plus the model name, even when a @composed tag named another
    // target.
    print("<UML:Association xmi.id=\"" + getUniqueID(field.name() + ":" + clase.qualifiedTypeName() + "->" + field.type().qualifiedTypeName()) + "\" visibility=\"public\" isRoot=\"false\" isLeaf=\"false\" isAbstract=\"false\">");
    indent++;
      print("<UML:Association.connection>");
      indent++;
        // The source end is the owning class with composite aggregation and is navigable; the
        // target end is not navigable. getTypeID registers the target as a DataType if it was not
        // analyzed.
        print("<UML:AssociationEnd multiplicity=\"" + sourceMultiplicity + "\" visibility=\"public\" aggregation=\"composite\" isOrdered=\"false\" isNavigable=\"true\" type=\"" + getTypeID(sourceType) + "\">");
        print("</UML:AssociationEnd>");
        print("<UML:AssociationEnd multiplicity=\"" + targetMultiplicity + "\" visibility=\"public\" aggregation=\"none\" isOrdered=\"false\" isNavigable=\"false\" type=\"" + getTypeID(targetType) + "\">");
        print("</UML:AssociationEnd>");
      indent--;
      print("</UML:Association.connection>");
    indent--;
    print("</UML:Association>");
  }

  private static void generateHerencia(String clasePadre, String claseHija) {
    // The id hashes "child->parent"; a superclass that was not analyzed is registered as a
    // DataType by getTypeID.
    print("<UML:Generalization subtype=\"" + getTypeID(claseHija) + "\" supertype=\"" + getTypeID(clasePadre) + "\" xmi.id=\"" + getUniqueID(claseHija + "->" + clasePadre) + "\" visibility=\"public\" />");
  }
  
  /**
   * Writes a field as a UML attribute with an empty initial value; ownerScope and targetScope both
   * take the field's static or instance scope.
   */
  private static void generateAttribute(ClassDoc clase, FieldDoc field) {
    
    String visibility = "unknown";
    if (field.isPublic()) visibility = "public";
    if (field.isPrivate()) visibility = "private";
    if (field.isProtected()) visibility = "protected";
    if (field.isPackagePrivate()) visibility = "package";
    String scope = "instance";
    if (field.isStatic()) scope = "static";
    print("<UML:Attribute name=\"" + field.name() + "\" changeable=\"none\" visibility=\"" + visibility + "\" ownerScope=\"" + scope + "\" targetScope=\"" + scope + "\">");
    String type = field.type().qualifiedTypeName();
    // Looking up the id registers unseen field types, so this call can grow otherClasses.
    String typeid = getTypeID(type);
    indent++;
    print("<UML:Attribute.initialValue>");
    indent++;
    print("<UML:Expression/>");
    indent--;
    print("</UML:Attribute.initialValue>");
    print("<UML:StructuralFeature.type>");
    indent++;
    print("<UML:Classifier xmi.idref=\"" + typeid + "\"/>");
    indent--;
    print("</UML:StructuralFeature.type>");
    indent--;
    print("</UML:Attribute>");
  }
  
  /**
   * Serves both constructors and methods. Only a MethodDoc supplies abstractness and a return
   * type; for a constructor returnType stays "" and isAbstract stays false. A return parameter is
   * always written first, followed by one "in" parameter per declared parameter.
   */
  private static void generateOperation(ExecutableMemberDoc method) {
    String visibility = "unknown";
    if (method.isPublic()) visibility = "public";
    if (method.isPrivate()) visibility = "private";
    if (method.isProtected()) visibility = "protected";
    if (method.isPackagePrivate()) visibility = "package";
    String scope = "instance";
    if (method.isStatic()) scope = "static";
    
    String concurrency = "sequential";
    // A synchronized member maps to UML "synchronous"; all others are "sequential".
    if (method.isSynchronized()) concurrency = "synchronous";
    
    String returnType = ""; 
    boolean isAbstract = false;
    if (method instanceof MethodDoc) {
      MethodDoc m = (MethodDoc)method;
      isAbstract = m.isAbstract(); 
      returnType = m.returnType().qualifiedTypeName(); 
    }
    
    print("<UML:Operation name=\"" + method.name() + "\" visibility=\"" + visibility + "\" ownerScope=\"" + scope + "\" isQuery=\"false\" concurrency=\"" + concurrency + "\" isAbstract=\"" + isAbstract + "\">");
    indent++;
    print("<UML:BehavioralFeature.parameter>");
    indent++;
    print("<UML:Parameter kind=\"return\" visibility=\"public\">");
    indent++;
    print("<UML:Parameter.type>");
    indent++;
    print("<Foundation.Core.Classifier xmi.idref=\"" + getTypeID(returnType) + "\"/>");
    indent--;
    print("</UML:Parameter.type>");
    print("<UML:Parameter.defaultValue>");
    indent++;
    print("<UML:Expression/>");
    indent--;
    print("</UML:Parameter.defaultValue>");
    indent--;
    print("</UML:Parameter>");

    // Parameters follow the return parameter in declaration order.
    Parameter[] params = method.parameters();
    for (int i = 0; i < params.length; i++) {
      generateParameter(params[i]);
    }
    
    indent--;
    print("</UML:BehavioralFeature.parameter>");
    indent--;
    print("</UML:Operation>");
  }

  /**
   * Writes one "in" parameter whose type is referenced by id; getTypeID may register the type
   * here.
   */
  private static void generateParameter(Parameter param) {
    print("<UML:Parameter name=\"" + param.name() + "\" kind=\"in\" visibility=\"public\">");
    indent++;
    print("<UML:Parameter.type>");
    indent++;
    print("<Foundation.Core.Classifier xmi.idref=\"" + getTypeID(param.type().qualifiedTypeName()) + "\"/>");
    indent--;
    print("</UML:Parameter.type>");
    print("<UML:Parameter.defaultValue>");
    indent++;
    print("<UML:Expression/>");
    indent--;
    print("</UML:Parameter.defaultValue>");
    indent--;
    print("</UML:Parameter>");
  }
  
  /**
   * Emits one DataType per otherClasses entry, including seeded types that nothing referenced. The
   * keys are copied first, and getTypeID only finds existing entries here, so the table does not
   * change during the loop.
   */
  private static void generateDataTypes() {
    String[] types = keys(otherClasses);
    for (int i = 0; i < types.length; i++) {
      String typeid = getTypeID(types[i]);
      print("<UML:DataType xmi.id=\"" + typeid + "\" name=\"" + types[i] + "\" visibility=\"private\" isRoot=\"false\" isLeaf=\"false\" isAbstract=\"false\"/>");
    }
  }
  
  /**
   * Generar un identificador único a partir de un nick o de un nombre de clase
   */
  
  private static String getUniqueID(String str) {
    // For example, the string "package tdi.database" with model "Database" becomes "package
    // tdi.database.Database" before hashing, so equal inputs under equal model names always
    // produce the same id.
    str = str + "." + modelName;
    return("FRAWAID_" + TdiMD5.getHashString(str)); 
  }
  
  /**
   * otherClasses is consulted before analyzedClasses; an unknown type is added to otherClasses, so
   * this lookup can change the tables.
   */
  private static String getTypeID(String type) {
    if (otherClasses.get(type) != null)
      return((String)otherClasses.get(type));
    if (analyzedClasses.get(type) != null)
      return((String)analyzedClasses.get(type));
    return(addOtherClass(type));
  }
  
  /**
   * Idempotent: a repeated name returns the id it already has.
   */
  private static String addAnalyzedClass(String type) {
    if (analyzedClasses.get(type) == null) {
      String key = getUniqueID(type);
      analyzedClasses.put(type, key);
      return(key);
    }
    return((String)analyzedClasses.get(type));
  }
  
  /**
   * Idempotent per name; with the counter at 100, the first new type gets frawaid101 and the next
   * frawaid102.
   */
  private static String addOtherClass(String type) {
    if (otherClasses.get(type) == null) {
      uniqueId++;
      String id = "frawaid" + uniqueId;
      otherClasses.put(type, id);
      return(id);
    }
    return((String)otherClasses.get(type));
  }
  
  /**
   * Stops at the first rejected option; when no -output was given, output falls back to
   * System.out.
   */
  private static boolean parseOptions(String[][] options) throws Exception {
    for (int i = 0; i < options.length; i++) {
      if (!parseOption(options[i])) return(false);
    }
    if (out == null)
      out = new PrintWriter(System.out);
    return(true);
  }

  /**
   * option[0] is the option name and the remaining items are the values counted by optionLength.
   * Names not listed here fall through and are accepted. A repeated -output closes the earlier
   * file before opening the new one, written in ISO-8859-1 to match the XML declaration.
   */
  private static boolean parseOption(String[] option) throws Exception {
    if (option[0].equals("-output")) {
      if (option.length != 2) {
        System.out.println("ERROR: Después de -ouput hay que especificar un fichero XMI");
        return(false);
      }
      String xmiFile = option[1];
      if (outputIsFile)
        out.close();
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmiFile), "ISO-8859-1"));
      outputIsFile = true;
    } else if (option[0].equals("-constructors")) {
      constructors = true;
    } else if (option[0].equals("-attributes")) {
      attributes = true;
    } else if (option[0].equals("-operations")) {
      operations = true;
    } else if (option[0].equals("-modelName")) {
      if (option.length <= 1) {
        System.out.println("ERROR: Después de -modelName hay que especificar una cadena");
        return(false);
      }
      modelName = option[1];
    } else if (option[0].equals("-exporter")) {
      if (option.length != 2) {
        System.out.println("ERROR: Después de -exporter hay que especificar una cadena");
        return(false);
      }
      exporter = option[1];
    } else if (option[0].equals("-exporterVersion")) {
      if (option.length != 2) {
        System.out.println("ERROR: Después de -exporterVersion hay que especificar una cadena");
        return(false);
      }
      exporterVersion = option[1];
    }
    
    return(true);
  }
  
  /**
   * Copies the keys into an array in whatever order the enumeration yields them.
   */
  private static String[] keys(Hashtable ht) {
    ArrayList array = new ArrayList();
    Enumeration keys = ht.keys();
    while (keys.hasMoreElements()) {
      String str = (String)keys.nextElement();
      array.add(str);
    }
    String[] result = new String[array.size()];
    for(int i = 0; i < result.length; i++)
      result[i] = (String)array.get(i);
    return(result);
  }
  
  private static String syntax() {
    return("ARGUMENTS: [-output file.xmi] [-modelName XXX] [-attributes] [-constructors] [-operations] [-exporter XXX] [-exporterVersion XXX]");
  }

  /**
   * Distinguir los parámetros específicos del doclet
   */
  public static int optionLength(String option) {
    if (option.equals("-modelName")) return(2);
    if (option.equals("-output")) return(2);
    if (option.equals("-attributes")) return(1);
    if (option.equals("-constructors")) return(1);
    if (option.equals("-operations")) return(1);
    if (option.equals("-exporter")) return(2);
    if (option.equals("-exporterVersion")) return(2);
    return(0);
  }
  
  /**
   * Four spaces per level: depths 1 to 18 come from fixed strings, deeper levels are built in the
   * loop, and zero or negative gives "".
   */
  private static String t(int indent) {
    if (indent <= 0) return("");
    switch(indent) {
      case 1: return("    ");
      case 2: return("        ");
      case 3: return("            ");
      case 4: return("                ");
      case 5: return("                    ");
      case 6: return("                        ");
      case 7: return("                            ");
      case 8: return("                                ");
      case 9: return("                                    ");
      case 10: return("                                        ");
      case 11: return("                                            ");
      case 12: return("                                                ");
      case 13: return("                                                    ");
      case 14: return("                                                        ");
      case 15: return("                                                            ");
      case 16: return("                                                                ");
      case 17: return("                                                                    ");
      case 18: return("                                                                        ");
    }
    StringBuffer b = new StringBuffer();
    for(int i = 0; i < indent; i++)
      b.append("    ");
    return(b.toString());
  }

  /**
   * Writes one line prefixed with the current indent; out must already be set.
   */
  private static void print(String msg) {
    out.println(t(indent) + msg);
  }
  
  /**
   * Runs javadoc in-process with this doclet and fixed arguments: all features of the tdi.database
   * subpackages, private members included, written to ./tdi_database.xml under the model name
   * Database.
   */
  public static void main(String[] args) {
    ArrayList params = new ArrayList();
    params.add("-output");              params.add("./tdi_database.xml");
    params.add("-modelName");           params.add("Database");
    params.add("-attributes");
    params.add("-constructors");
    params.add("-operations");
    params.add("-classpath");           params.add("../tdi/class;../serial/class;../frawa/class;../jar/xerces.jar;../jar/servlet.jar;C:/java/jdk1.5.0_03/lib/tools.jar;../jar/activation.jar");
    params.add("-docletpath");          params.add("../class");
    params.add("-private");
    params.add("-sourcepath");      params.add("./java");
    params.add("-subpackages");     params.add("tdi.database");
    String[] parameters = new String[params.size()];
    for (int i = 0; i < parameters.length; i++)
      parameters[i] = (String)params.get(i);
    // The arguments are the program name for messages, the doclet class name and the option array.
    Main.execute("javadoc", "tdi.doclet.TdiXMIDoclet", parameters);
    System.out.println("Fin");
  }
  
}
