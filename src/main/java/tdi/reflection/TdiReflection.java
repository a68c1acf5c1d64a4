package tdi.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TdiReflection
{
	static Class tdiReflectionClass; // FORZAR LA RESOLUCION CLASSLOADER()

	/**
	* Obtiene un metodo de una clase, buscado en la propia clase y en todas sus superclases
	* @param c Class Clase de la que se obtendra el metodo
	* @param methodName String Nombre del metodo
	* @param paramTypes Class[] Clases de los parametros del metodo
	* @return Method
	* @throws NoSuchMethodException
	*/
	public static Method getMethod(Class c, String methodName, Class[] paramTypes)
	throws NoSuchMethodException
	{
		if (c == null)
		{
			Class reflectionClass = tdiReflectionClass;
			if (reflectionClass == null)
			{
				try { reflectionClass = Class.forName("tdi.reflection.TdiReflection"); }
				catch (ClassNotFoundException classnotfoundexception) { throw new NoClassDefFoundError(classnotfoundexception.getMessage()); }
				tdiReflectionClass = reflectionClass;
			}			
			throw new NoSuchMethodException( new StringBuffer(String.valueOf(reflectionClass.getName())).append(".getMethod() null class").toString());
		}

		// BUSCAR EL METODO EN LA PROPIA CLASE
		try
		{
			return c.getDeclaredMethod(methodName, paramTypes);
		}
		catch (NoSuchMethodException nsme) { }

		// BUSCAR EL METODO EN LA CLASE PADRE
		return getMethod(c.getSuperclass(), methodName, paramTypes);
	}

	/**
	* Todos los interfaces de una clase
	* @param c Class
	* @return Class[]
	*/	
	public static Class[] getAllInterfaces(Class c)
	{
		Hashtable all = new Hashtable();
		getAllInterfaces(c, all);

		Class[] result = new Class[all.size()];
		Enumeration e = all.keys();
		int i = 0;
		while (e.hasMoreElements())
		{
			Class cl = (Class) all.get((String) e.nextElement());
			result[i] = cl;
			i++;
		}
		return result;

	}

	/**
	* Todos los interfaces de una clase de forma recursiva directa y por herencia
	* @param c Class
	* @param all Hashtable
	*/	
	private static void getAllInterfaces(Class c, Hashtable all)
	{
		if (c == null) return;
		Class[] direct = c.getInterfaces();

		for (int i=0; i<direct.length; i++)
			all.put(direct[i].getName(), direct[i]);

		Class sc = c.getSuperclass();
		if (sc != null) getAllInterfaces(sc, all);
		for (int i=0; i<direct.length; i++)
			getAllInterfaces(direct[i], all);
	}

	/**
	* Todas las superclases de una clase
	* @param c Class
	* @return Class[]
	*/
	public static Class[] getAllSuperclasses(Class c)
	{
		ArrayList all = new ArrayList();
		Class sc = c.getSuperclass();
		while (sc != null)
		{
			all.add(sc);
			sc = sc.getSuperclass();
		}

		Class[] result = new Class[all.size()];
		for (int i=0; i<result.length; i++)
			result[i] = (Class) all.get(i);
		return result;
	}

	/**
	* Obtiene todos los campos de una clase, buscado en todas las superclases
	* @param c Class Clase de la que se obtendra los campo
	* @param includeStatics, incluir los campos estaticos
	* @return Field[] 
	*/
	public static Field[] getAllFields(Class c, boolean includeStatics)
	{
		ArrayList all = new ArrayList();
		while (c != null)
		{
			Field[] fields = c.getDeclaredFields();
			for (int i=0; i<fields.length; i++)
			{
				if (!includeStatics && Modifier.isStatic(fields[i].getModifiers()))
					continue;
				all.add(fields[i]);
			}
			c = c.getSuperclass();
		}
		
		Field[] result = new Field[all.size()];
		for (int i=0; i<result.length; i++)
			result[i] = (Field) all.get(i);
		return result;
	}

	public static void main(String[] args)
	{
		try
		{
			String classname = "tdi.trazas.TdiTCPMonitor";
			Class c = Class.forName(classname);
						
			Class[] sc = getAllSuperclasses(c);
			System.out.println("SUPERCLASES:");
			for (int i=0; i<sc.length; i++)
				System.out.println(new StringBuffer("    ").append(sc[i].getName()).toString());

			Class[] si = getAllInterfaces(c);
			System.out.println("INTERFACES:");
			for (int i=0; i<si.length; i++)
				System.out.println(new StringBuffer("    ").append(si[i].getName()).toString());

			Field[] f = getAllFields(c, true);
			System.out.println("FIELDS:");
			for (int i=0; i<f.length; i++)
			System.out.println(new StringBuffer("    ")
				.append(f[i].getDeclaringClass().getName()).append(".").append(f[i].getName())
				.append(" -> ").append(Modifier.toString(f[i].getModifiers()))
				.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
