/*
 * Sample object for the serializer's main: private primitives, a String and two arrays, each set
 * to a fixed value.
 */
package tdi.reflection;

public class TestReflection
{
	private short _short = 1;
	private int _int = 1;
	private long _long = 1L;
	private float _float = 1.0f;
	private double _double = 1.0;
	
	private String _string = "cadena";
	
	private int[] _int_array = new int[] { 1, 2, 3, 4, 5, 6 };
	
	private String[] _string_array = new String[] { "cadena_1", "cadena_2", "cadena_3" };
	
}
