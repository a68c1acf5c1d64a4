/*
 * Writes an object graph as XML by reflection. toXML wraps the output in a root element naming the
 * runtime class. serializeHelper writes strings and the listed wrappers as escaped text, arrays as
 * an array element, and other objects field by field through serializeField, which calls back into
 * serializeHelper for object-typed fields. The identity map holds the objects on the current path,
 * so a reference back to one of them is written as its toString() text instead of recursing
 * without end.
 */
package tdi.reflection;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.util.IdentityHashMap;

import tdi.text.StringUtil;

public class TdiReflectiveSerialization
{

	/**
	* Serializa un objeto en formato XML
	*/
	public static void toXML(final Object obj, Writer writer, final String rootElement)
	throws IOException, IllegalArgumentException, IllegalAccessException
	{
		writer.write("<"); writer.write(rootElement);
		writer.write(" type=\""); writer.write(obj.getClass().getName()); writer.write("\"");
		writer.write(">\n");
		// A fresh map is made for each call; it compares by identity, so two equal but distinct
		// objects are both written in full.
		serializeHelper(obj, writer, new IdentityHashMap());
		writer.write("</"); writer.write(rootElement);
		writer.write(">\n");
		writer.flush();
	}
	
	/**
	* enCurso holds the arrays and objects being written, from the root down to obj.
	*/
	private static void serializeHelper(final Object obj, Writer writer, IdentityHashMap enCurso)
	throws IOException, IllegalArgumentException, IllegalAccessException
	{
		if (obj == null) return;
		if (enCurso.containsKey(obj))
			// REFERENCIA A UN OBJETO QUE SE ESTA ESCRIBIENDO -- VALUE, COMO UN WRAPPER
		{
			writer.write(StringUtil.escapeXML(obj.toString(), false));
			writer.write("\n");
			return;
		}

		Class c = obj.getClass();
		if (c == String.class || c == Integer.class || c == Long.class || c == Short.class || c == Byte.class
			|| c == Double.class || c == Float.class || c == Boolean.class || c == Character.class)
			// STRING O WRAPPER -- VALUE, COMO EN serializeField
		{
			writer.write(StringUtil.escapeXML(obj.toString(), false));
			writer.write("\n");
		}
		else if (c.isArray())
		{
			Class cc = c.getComponentType();
			int len = Array.getLength(obj);
			
			writer.write("<array");
			// For the int[] field of TestReflection this gives type="int[]" length="6"; a String[]
			// gives type="java.lang.String[]".
			writer.write(" type=\""); writer.write(cc.getName()); writer.write("[]");
			writer.write("\" length=\"");
			writer.write(new StringBuffer().append(len).toString());
			writer.write("\">\n");
			
			// Put before the elements and removed after them, so only ancestors count as a cycle;
			// an object reached twice through siblings is written twice.
			enCurso.put(obj, obj);
			for (int i=0; i<len; i++)
			{
				// Array.get boxes primitive elements, so an int becomes an Integer and takes the
				// wrapper branch.
				Object e = Array.get(obj, i);
				if (e != null) { serializeHelper(e, writer, enCurso); }
				else { writer.write("null\n"); }
			}
			enCurso.remove(obj);
			
			writer.write("</array");
			writer.write(">\n");
		}
		else
		{
			// Static fields are skipped; inherited fields follow the class's own.
			Field[] fields = TdiReflection.getAllFields(c, false);
			// If any field in the array cannot be opened, the exception skips the whole object,
			// which is then written as its toString() text.
			try { AccessibleObject.setAccessible(fields, true); }
			catch (InaccessibleObjectException e)
			{
				// CAMPOS NO ACCESIBLES (JAVA 17) -- VALUE, COMO UN WRAPPER
				writer.write(StringUtil.escapeXML(obj.toString(), false));
				writer.write("\n");
				return;
			}
			
			enCurso.put(obj, obj);
			for (int i=0; i<fields.length; i++)
			{
				serializeField(obj, fields[i], writer, enCurso);
			}
			enCurso.remove(obj);
		}
	}
	
	private static void serializeField(final Object obj, final Field field, Writer writer, IdentityHashMap enCurso)
	throws IllegalArgumentException, IllegalAccessException, IOException
	{
		if (obj == null) return;
		// CAMPO SINTETICO, COMO LA REFERENCIA A LA CLASE EXTERIOR -- NO SE ESCRIBE
		if (field.isSynthetic()) return;
		
		// START FIELD
		writer.write("<"); writer.write(field.getName());
		writer.write(" type=\""); writer.write(field.getType().getName()); writer.write("\"");
		writer.write(">\n");

		// field.get boxes primitives, so toString() gives 1.0 for the float field; a null String
		// is written as null.
		if (field.getType().isPrimitive() || field.getType() == String.class)
			// PRIMITIVE -- VALUE
		{
			Object o = field.get(obj);
			if (o != null) { writer.write(StringUtil.escapeXML(o.toString(), false)); }
			else { writer.write("null"); }
			writer.write("\n");
		}
		else // OBJECT TYPE
		{
			Object o = field.get(obj);
			if (o != null) { serializeHelper(o, writer, enCurso); }
			else { writer.write("null"); }
			writer.write("\n");			
		}

		// END FIELD
		writer.write("</"); writer.write(field.getName());
		writer.write(">\n");
	}
	
	/**
	 * Needs TestReflection to have an accessible no-argument constructor; the XML goes to standard
	 * output.
	 */
	public static void main(String[] args)
	{
		try
		{
			String classname = "tdi.reflection.TestReflection";
			Class c = Class.forName(classname);
			
			Object obj = c.newInstance();
			
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(System.out));
			TdiReflectiveSerialization.toXML(obj, pw, "Test");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
