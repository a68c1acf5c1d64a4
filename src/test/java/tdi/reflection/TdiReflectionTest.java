/*
 * Exercises the reflection helpers that walk a class hierarchy and the serializer that writes an
 * object's fields as XML. Small nested classes supply known fields covering the inherited, static,
 * wrapper, array, cyclic and inner-class cases. parse writes an object through
 * TdiReflectiveSerialization.toXML into a string and reads it back with the JDK DOM parser. Each
 * check then looks at the elements named after fields and at their text.
 */
package tdi.reflection;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class TdiReflectionTest {

    static class Base {
        protected String nombre = "base";
        static int contador = 3;
    }

    static class Hijo extends Base implements Runnable {
        Integer cuenta = Integer.valueOf(42);
        Object dato = Long.valueOf(5);
        char[] letras = {'a', 'b'};
        public void run() { }
        private int secreto(int a) { return a; }
    }

    static class Varios {
        String texto = "a < b && c > \"d\"";
        ArrayList lista = new ArrayList(Arrays.asList("x<y"));
    }

    private static Element parse(Object obj, String root) throws Exception {
        StringWriter w = new StringWriter();
        TdiReflectiveSerialization.toXML(obj, w, root);
        return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(w.toString().getBytes("UTF-8"))).getDocumentElement();
    }

    /**
     * Returns the text of the first element with that tag anywhere below the given one, trimmed of
     * the surrounding whitespace.
     */
    private static String text(Element in, String tag) {
        return in.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    @Test
    public void classesMethodsAndFieldsUpTheHierarchy() throws Exception {
        // getMethod finds a private method declared on the class itself and a public one inherited
        // from Object.
        assertEquals(Hijo.class, TdiReflection.getMethod(Hijo.class, "secreto", new Class[] {int.class}).getDeclaringClass());
        assertEquals(Object.class, TdiReflection.getMethod(Hijo.class, "hashCode", new Class[0]).getDeclaringClass());
        try {
            TdiReflection.getMethod(Hijo.class, "nada", new Class[0]);
            fail("found a missing method");
        } catch (NoSuchMethodException e) {
            // A method found nowhere in the hierarchy fails with a message that ends in null
            // class.
            assertTrue(e.getMessage().endsWith("null class"));
        }
        // Superclasses are listed nearest first and end at Object; Hijo itself is not included.
        assertEquals(Arrays.asList(Base.class, Object.class), Arrays.asList(TdiReflection.getAllSuperclasses(Hijo.class)));
        // The interfaces include those reached through superinterfaces, such as Iterable through
        // Collection, and are compared as sets.
        assertEquals(new HashSet<Object>(Arrays.asList(java.util.List.class, java.util.Collection.class,
            Iterable.class, java.util.RandomAccess.class, Cloneable.class, java.io.Serializable.class)),
            new HashSet<Object>(Arrays.asList((Object[]) TdiReflection.getAllInterfaces(ArrayList.class))));
        List<String> names = new ArrayList<String>();
        for (Field f : TdiReflection.getAllFields(Hijo.class, false)) names.add(f.getName());
        // With false, the static field is left out and the class's own fields come before the
        // inherited one; with true, Base.contador is added, giving 5.
        assertEquals(Arrays.asList("cuenta", "dato", "letras", "nombre"), names);
        assertEquals(5, TdiReflection.getAllFields(Hijo.class, true).length);
    }

    @Test
    public void objectFieldsAsXml() throws Exception {
        Element test = parse(new TestReflection(), "Test");
        assertEquals("Test", test.getTagName());
        assertEquals("tdi.reflection.TestReflection", test.getAttribute("type"));
        assertEquals("1", text(test, "_int"));
        assertEquals("1.0", text(test, "_double"));
        assertEquals("cadena", text(test, "_string"));
        Element ints = (Element) test.getElementsByTagName("_int_array").item(0);
        // An array field becomes an array element carrying its length and a Java-style type name,
        // with one value per line.
        assertEquals("6", ((Element) ints.getElementsByTagName("array").item(0)).getAttribute("length"));
        assertEquals("int[]", ((Element) ints.getElementsByTagName("array").item(0)).getAttribute("type"));
        assertEquals("1\n2\n3\n4\n5\n6", ints.getTextContent().trim());
        assertEquals("cadena_1\ncadena_2\ncadena_3", text(test, "_string_array"));

        // wrapper fields, an Object holding one, inherited fields; statics left out
        Element hijo = parse(new Hijo(), "hijo");
        assertEquals("42", text(hijo, "cuenta"));
        assertEquals("5", text(hijo, "dato"));
        // A char array is written one character per line.
        assertEquals("a\nb", text(hijo, "letras"));
        assertEquals("base", text(hijo, "nombre"));
        assertEquals(0, hijo.getElementsByTagName("contador").getLength());

        // values escaped; a class whose fields Java 17 keeps closed is written by its toString()
        Element varios = parse(new Varios(), "varios");
        assertEquals("a < b && c > \"d\"", text(varios, "texto"));
        assertEquals("[x<y]", text(varios, "lista"));
    }

    @Test
    public void nullArrayElementsKeepTheirPlace() throws Exception {
        Element array = parse(new String[] {"a", null, "b"}, "a");
        assertEquals("3", ((Element) array.getElementsByTagName("array").item(0)).getAttribute("length"));
        // A null element is written as the text null, so the length stays 3 and the elements keep
        // their positions.
        assertEquals("a\nnull\nb", array.getTextContent().trim());
    }

    static class Nodo {
        String nombre;
        Nodo otro;
        Nodo(String nombre) { this.nombre = nombre; }
        public String toString() { return "nodo " + nombre; }
    }

    @Test
    public void aBackReferenceIsWrittenByItsToString() throws Exception {
        Nodo a = new Nodo("a"), b = new Nodo("b");
        a.otro = b;
        b.otro = a;
        // a refers to b and b refers back to a; the inner a is written as its toString() rather
        // than field by field.
        Element raiz = parse(a, "raiz");
        Element deB = (Element) raiz.getElementsByTagName("otro").item(0);
        assertEquals("b", text(deB, "nombre"));
        assertEquals("nodo a", text(deB, "otro"));
    }

    class Interior {
        int numero = 7;
    }

    @Test
    public void anInnerClassIsWrittenWithoutItsOuterObject() throws Exception {
        Element interior = parse(new Interior(), "interior");
        assertEquals("7", text(interior, "numero"));
        // Only the numero element exists below the root, so the reference to the enclosing test
        // object is not written.
        assertEquals(1, interior.getElementsByTagName("*").getLength());
    }
}
