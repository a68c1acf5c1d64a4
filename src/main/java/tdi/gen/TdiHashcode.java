package tdi.gen;

/**
Class utility for obtaining a good hashcode.
*/
public class TdiHashcode
{
	/**
	 * Each step computes code * 23 + hash. For example, code 1 with hash 5 gives 28.
	 */
	private static final int NUMERO_PRIMO = 23;


   /**
	Returns a hascode value composed of the initial given value
	and an integer.
	*@param code	base code where the value will be added.
	@return		previous code with this object concat.
	*/
	public static int concat(int code, int obj)
	{
		// Primitives are boxed so that the wrapper's hashCode is the value added.
		return concat(code,new Integer(obj));
	}

   /**
	Returns a hascode value composed of the initial given value
	and a double.
	*@param code	base code where the value will be added.
	@return		previous code with this object concat.
	*/
	public static int concat(int code, double obj)
	{
		return concat(code, new Double(obj));
	}

   /**
	Returns a hascode value composed of the initial given value
	and a string.
	*@param code	base code where the value will be added.
	@return		previous code with this object concat.
	*/
	public static int concat(int code, String obj)
	{
		return concat(code, (Object)obj);
	}

   /**
	Returns a hascode value composed of the initial given value
	and a boolean.
	*@param code	base code where the value will be added.
	@return		previous code with this object concat.
	*/
	public static int concat(int code, boolean obj)
	{
		return concat(code, new Boolean(obj));
	}

   /**
	Returns a hascode value composed of the initial given value
	and an object.

	Attension, if the object we concat is null, this
	throws a nullpointerexception.
	*@param code	base code where the value will be added.
	@return		previous code with this object concat.
	*/
	public static int concat(int code, Object obj)
	{		
		// The order of calls matters: adding a then b differs from adding b then a.
		int hash = obj.hashCode();
		// code * NUMERO_PRIMO is computed in int and wraps on overflow before it is widened; the
		// cast back keeps the low 32 bits.
		long temp = code * NUMERO_PRIMO + hash;
		int result = (int)temp;
		return result;
	}

}
