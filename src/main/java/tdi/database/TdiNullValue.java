/*
 * Represents a typed SQL null by holding a java.sql.Types code. The static initializer builds one
 * preset per supported Java class, and the Class constructor maps a Java class to its code through
 * a chain of identity checks. Each Class object is loaded by name on first need and kept in a
 * package-level static cache, which the initializer and the constructor share. getSqlType only
 * reads back the code fixed at construction.
 */
package tdi.database;

import java.sql.Types;

public class TdiNullValue {

	
	/**
	 * Preset null values, one per supported class; each stays null until the static initializer
	 * assigns it.
	 */
	public static TdiNullValue	INTEGER	=	null;
	public static TdiNullValue	INSTANT	=	null;
	public static TdiNullValue	CHARACTER	=	null;
	public static TdiNullValue	DOUBLE	=	null;
	public static TdiNullValue	FLOAT	=	null;
	public static TdiNullValue	SHORT	=	null;
	public static TdiNullValue	STRING	=	null;
    /**
     * Class objects resolved by name and reused by both the initializer and the Class constructor,
     * where null means not looked up yet. The long cache is filled only by the constructor, as
     * there is no LONG preset.
     */
    static Class integerClassCache;
    static Class instantClassCache;
    static Class characterClassCache;
    static Class doubleClassCache;
    static Class floatClassCache;
    static Class shortClassCache;
    static Class stringClassCache;
    static Class longClassCache;
	        
        static {
            // Each step loads its class only if the cache is still null, then builds the preset
            // through the Class constructor. Exceptions are caught for the whole block, so if one
            // constructor call throws, the presets after it keep null; a NoClassDefFoundError is
            // an Error and still propagates.
            try {
	
              	Class integerClass = integerClassCache;
		if (integerClass == null) {
			try {
	 			integerClass = Class.forName("java.lang.Integer");
			}
			catch (ClassNotFoundException except) {
				// A class that cannot be found is rethrown as NoClassDefFoundError with the
				// message of the ClassNotFoundException.
				throw new NoClassDefFoundError(except.getMessage());
			}
			integerClassCache = integerClass;
		}
	
		INTEGER			=	new TdiNullValue(integerClass);
		
		Class instantClass = instantClassCache;
		if (instantClass == null) {
			try {
	 			instantClass = Class.forName("tdi.time.TdiQuickInstant");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			instantClassCache = instantClass;
		}
		INSTANT		=	new TdiNullValue(instantClass);
		Class characterClass = characterClassCache;
		if (characterClass == null) {
			try {
	 			characterClass = Class.forName("java.lang.Character");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			characterClassCache = characterClass;
		}
		CHARACTER		=	new TdiNullValue(characterClass);
		Class doubleClass = doubleClassCache;
		if (doubleClass == null) {
			try {
	 			doubleClass = Class.forName("java.lang.Double");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			doubleClassCache = doubleClass;
		}
		DOUBLE			=	new TdiNullValue(doubleClass);
		Class floatClass = floatClassCache;
		if (floatClass == null) {
			try {
	 			floatClass = Class.forName("java.lang.Float");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			floatClassCache = floatClass;
		}
		FLOAT			=	new TdiNullValue(floatClass);
		Class shortClass = shortClassCache;
		if (shortClass == null) {
			try {
	 			shortClass = Class.forName("java.lang.Short");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			shortClassCache = shortClass;
		}		
		SHORT			=	new TdiNullValue(shortClass);
		Class stringClass = stringClassCache;
		if (stringClass == null) {
			try {
	 			stringClass = Class.forName("java.lang.String");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			stringClassCache = stringClass;
		}
		STRING			=	new TdiNullValue(stringClass);
	} catch (Exception ex) {
	}
	}
	
	/**
	 * Stores the given java.sql.Types code as is, with no check that it is a known code.
	 */
	public TdiNullValue(int sqltype) {
		 _sqlType = sqltype;
	}
	
	/**
	 * Compares the class by reference down a nested chain and stops at the first match, so only
	 * these exact classes are accepted, not subclasses. Integer, Long and Short all give
	 * Types.INTEGER. Any other class ends in an Exception, and a null type reaches that last
	 * branch and fails with NullPointerException when its name is read.
	 */
	public TdiNullValue(Class type) throws Exception {
	
		Class integerClass = integerClassCache;
		if (integerClass == null) {
			try {
	 			integerClass = Class.forName("java.lang.Integer");
			}
			catch (ClassNotFoundException except) {
				throw new NoClassDefFoundError(except.getMessage());
			}
			integerClassCache = integerClass;
		}
		if (integerClass == type) {
       	 _sqlType = Types.INTEGER;
		}
		else {
			Class instantClass = instantClassCache;
			if (instantClass == null) {
				try {
	 				instantClass = Class.forName("tdi.time.TdiQuickInstant");
				}
				catch (ClassNotFoundException except) {
					throw new NoClassDefFoundError(except.getMessage());
				}
				instantClassCache = instantClass;
			}
			if (instantClass == type) {
			    // The instant class from tdi.time is stored as a timestamp code.
			    _sqlType = Types.TIMESTAMP;
			}
			else {
			Class characterClass = characterClassCache;
			if (characterClass == null) {
				try {
	 				characterClass = Class.forName("java.lang.Character");
				}
				catch (ClassNotFoundException except) {
					throw new NoClassDefFoundError(except.getMessage());
				}
				characterClassCache = characterClass;
			}
				if (characterClass == type) {
            	 _sqlType = Types.CHAR;				
				}
				else {
					Class doubleClass = doubleClassCache;
					if (doubleClass == null) {
						try {
	 						doubleClass = Class.forName("java.lang.Double");
						}
						catch (ClassNotFoundException except) {
							throw new NoClassDefFoundError(except.getMessage());
						}
						doubleClassCache = doubleClass;
					}
					if (doubleClass == type) {
        	    	 	_sqlType = Types.DOUBLE;
					}
					else {
						Class floatClass = floatClassCache;
						if (floatClass == null) {
							try {
	 							floatClass = Class.forName("java.lang.Float");
							}
							catch (ClassNotFoundException except) {
								throw new NoClassDefFoundError(except.getMessage());
							}
							floatClassCache = floatClass;
						}
						if (floatClass == type) {
        		   	 		_sqlType = Types.FLOAT;
						}
						else {
							Class longClass = longClassCache;
							if (longClass == null) {
								try {
	 								longClass = Class.forName("java.lang.Long");
								}
								catch (ClassNotFoundException except) {
									throw new NoClassDefFoundError(except.getMessage());
								}
								longClassCache = longClass;
							}
							// Long shares the INTEGER code with Integer and Short, so getSqlType
							// cannot tell these classes apart.
							if (longClass == type) {
	        		     	 _sqlType = Types.INTEGER;
							}
							else {
								Class shortClass = shortClassCache;
								if (shortClass == null) {
									try {
	 									shortClass = Class.forName("java.lang.Short");
									}
									catch (ClassNotFoundException except) {
										throw new NoClassDefFoundError(except.getMessage());
									}
									shortClassCache = shortClass;
								}
								if (shortClass == type) {
	     		    		 	 _sqlType = Types.INTEGER;
								}
								else {
									Class stringClass = stringClassCache;
									if (stringClass == null) {
										try {
	 										stringClass = Class.forName("java.lang.String");
										}
										catch (ClassNotFoundException except) {
											throw new NoClassDefFoundError(except.getMessage());
										}
										stringClassCache = stringClass;
									}
									if (type == stringClass) {
			    	      	 		_sqlType = Types.VARCHAR;
									}
									else {
							           // The message gives the class name and the rejected type
							           // name.
							           throw new Exception(this.getClass().getName()+
							           " Tipo "+type.getName()+" no valido");
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public int getSqlType() {
		return _sqlType;
	}
	
	/**
	 * One of the java.sql.Types constants, set only by a constructor.
	 */
	private int _sqlType;
}
