/*
 * Runs javadoc in process with two doclets over a three-class package written to a temporary
 * source folder. For TdiXMIDoclet the XMI file is parsed back with DOM, and the test checks the
 * model name, exporter, class visibility, attributes, operations with typed parameters, the
 * generalization from Perro to Animal and two associations with their multiplicities. For
 * TdiNullDoclet it checks that the run succeeds and leaves the temporary folder unchanged. The
 * helpers look up elements by tag and attribute and fail the test when none match.
 */
package tdi.doclet;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.tools.javadoc.Main;

public class TdiXMIDocletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writeZoo() throws Exception {
        File src = tmp.newFolder("src");
        File zoo = new File(src, "zoo");
        zoo.mkdir();
        write(new File(zoo, "Animal.java"), "package zoo;\nimport java.util.Vector;\n"
            + "public class Animal {\n  protected String nombre;\n  private int año;\n"
            + "  /** Patas del animal.\n   * @composed Pata\n   */\n  Vector patas;\n"
            + "  public Animal(String nombre) { this.nombre = nombre; }\n"
            + "  public synchronized int come(String comida, double kilos) { return 0; }\n}\n");
        write(new File(zoo, "Perro.java"), "package zoo;\npublic class Perro extends Animal {\n"
            + "  Animal madre;\n  public Perro() { super(\"perro\"); }\n}\n");
        write(new File(zoo, "Pata.java"), "package zoo;\nclass Pata {\n}\n");
        return src;
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the first descendant with the tag whose attribute equals value exactly; the return
     * after fail is never reached because fail throws.
     */
    private static Element find(Element in, String tag, String attr, String value) {
        NodeList list = in.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (value.equals(e.getAttribute(attr))) return e;
        }
        fail("no " + tag + " " + attr + "=" + value);
        return null;
    }

    /**
     * Reads a parameter's type from the first Foundation.Core.Classifier element inside it; a
     * parameter without one makes getAttribute run on null and throw.
     */
    private static String typeOf(Element param) {
        return ((Element) param.getElementsByTagName("Foundation.Core.Classifier").item(0)).getAttribute("xmi.idref");
    }

    @Test
    public void xmiOfSmallPackage() throws Exception {
        File src = writeZoo();
        File xmi = new File(tmp.getRoot(), "zoo.xmi");
        // Main.execute returns 0 on success; the flags ask for attributes, constructors and
        // operations including private members, plus the exporter name and the output path.
        int rc = Main.execute("javadoc", "tdi.doclet.TdiXMIDoclet", new String[] {
            "-output", xmi.getPath(), "-modelName", "Zoo", "-attributes", "-constructors",
            "-operations", "-exporter", "Prueba", "-private", "-encoding", "UTF-8",
            "-sourcepath", src.getPath(), "zoo"});
        assertEquals(0, rc);
        // getElementsByTagName matches the name as written, so tags are looked up with their UML:
        // prefix.
        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(xmi);
        Element root = doc.getDocumentElement();
        assertEquals("Prueba", root.getElementsByTagName("XMI.exporter").item(0).getTextContent());
        assertEquals("Zoo", ((Element) root.getElementsByTagName("UML:Model").item(0)).getAttribute("name"));
        Element pkg = find(root, "UML:Package", "name", "zoo");
        Element animal = find(pkg, "UML:Class", "name", "Animal");
        String animalId = animal.getAttribute("xmi.id");
        String perroId = find(pkg, "UML:Class", "name", "Perro").getAttribute("xmi.id");
        Element pata = find(pkg, "UML:Class", "name", "Pata");
        // A class with no access modifier is written with visibility package.
        assertEquals("package", pata.getAttribute("visibility"));

        // attributes, the accented name read back through the declared ISO-8859-1
        assertEquals("protected", find(animal, "UML:Attribute", "name", "nombre").getAttribute("visibility"));
        Element ano = find(animal, "UML:Attribute", "name", "año");
        assertEquals("private", ano.getAttribute("visibility"));
        // Types are checked by comparing idrefs against fixed id strings, so any change in how the
        // doclet numbers types shows up in these asserts.
        assertEquals("frawaid003", ((Element) ano.getElementsByTagName("UML:Classifier").item(0)).getAttribute("xmi.idref"));

        // constructor and method with their parameters
        Element ctor = find(animal, "UML:Operation", "name", "Animal");
        // The constructor is written as an operation named after the class, with a return
        // parameter of its own.
        assertEquals("frawaid000", typeOf(find(ctor, "UML:Parameter", "kind", "return")));
        assertEquals("frawaid002", typeOf(find(ctor, "UML:Parameter", "name", "nombre")));
        Element come = find(animal, "UML:Operation", "name", "come");
        // A synchronized method is written with concurrency synchronous.
        assertEquals("synchronous", come.getAttribute("concurrency"));
        assertEquals("frawaid003", typeOf(find(come, "UML:Parameter", "kind", "return")));
        assertEquals("frawaid002", typeOf(find(come, "UML:Parameter", "name", "comida")));
        assertEquals("frawaid004", typeOf(find(come, "UML:Parameter", "name", "kilos")));

        // Perro extends Animal
        Element gen = find(pkg, "UML:Generalization", "subtype", perroId);
        assertEquals(animalId, gen.getAttribute("supertype"));

        // @composed Pata: 0 to 1..*; a field of an analyzed class: 1 to 1
        NodeList assocs = pkg.getElementsByTagName("UML:Association");
        // Builds one text for both ends of each association, naming ends by class and adding the
        // multiplicity, with " - " after the first end and ";" after the second, for example
        // Animal 0 - Pata 1..*;; ids of other types stay as they are.
        StringBuilder ends = new StringBuilder();
        for (int i = 0; i < assocs.getLength(); i++) {
            NodeList e = ((Element) assocs.item(i)).getElementsByTagName("UML:AssociationEnd");
            for (int j = 0; j < e.getLength(); j++) {
                Element end = (Element) e.item(j);
                String t = end.getAttribute("type");
                ends.append(t.equals(animalId) ? "Animal" : t.equals(perroId) ? "Perro"
                    : t.equals(pata.getAttribute("xmi.id")) ? "Pata" : t);
                ends.append(' ').append(end.getAttribute("multiplicity")).append(j == 0 ? " - " : ";");
            }
        }
        // Exactly two associations: the tagged Vector and Perro's Animal field.
        assertEquals(2, assocs.getLength());
        assertTrue(ends.toString(), ends.indexOf("Animal 0 - Pata 1..*;") >= 0);
        assertTrue(ends.toString(), ends.indexOf("Perro 1 - Animal 1;") >= 0);

        // every element opened is closed at its own depth: the file ends at column zero
        String text = new String(Files.readAllBytes(xmi.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.endsWith("\n</XMI>" + System.lineSeparator()));
    }

    @Test
    public void nullDocletWritesNothing() throws Exception {
        File src = writeZoo();
        // The folder listing before and after must be identical, so the null doclet creates no
        // file.
        String[] before = tmp.getRoot().list();
        int rc = Main.execute("javadoc", "tdi.doclet.TdiNullDoclet", new String[] {
            "-encoding", "UTF-8", "-sourcepath", src.getPath(), "zoo"});
        assertEquals(0, rc);
        assertArrayEquals(before, tmp.getRoot().list());
    }
}
