/*
 * Defines a fixed set of six field types, each a shared instance holding its lowercase name.
 * fromString maps a name back to its instance, ignoring case, and toString returns that name.
 * Because the constructor is private, no other instances can be created.
 */
package tdi.database.minidb;

/**
 * <code>MiniDbFieldType</code>
 * 
 **/
public class MiniDbFieldType {

	public static MiniDbFieldType STRING = new MiniDbFieldType("string");
	public static MiniDbFieldType INT = new MiniDbFieldType("int");
	public static MiniDbFieldType FLOAT = new MiniDbFieldType("float");
	public static MiniDbFieldType DATETIME = new MiniDbFieldType("datetime");
	public static MiniDbFieldType CHAR = new MiniDbFieldType("char");
	public static MiniDbFieldType BOOLEAN = new MiniDbFieldType("boolean");

	/**
	 * fromString.
	 * 
	 * @param type
	 * @return MiniDbFieldType
	 */
	public static MiniDbFieldType fromString(final String type) throws Exception {
		// Names are tried in declaration order, so "Int" or "INT" both return the INT instance.
		if (type.equalsIgnoreCase(STRING.toString()))
			return STRING;
		else if (type.equalsIgnoreCase(INT.toString()))
			return INT;
		else if (type.equalsIgnoreCase(FLOAT.toString()))
			return FLOAT;
		else if (type.equalsIgnoreCase(DATETIME.toString()))
			return DATETIME;
		else if (type.equalsIgnoreCase(CHAR.toString()))
			return CHAR;
		else if (type.equalsIgnoreCase(BOOLEAN.toString()))
			return BOOLEAN;
		// Reached for any name outside the six, such as "double".
		throw new Exception(MiniDbFieldType.class.getName() + ".fromString() No existe el tipo "
			+ type);
	}

	/**
	 * See Object#toString().
	 */
	public String toString() {
		return type;
	}

	private String type;

	/**
	 * MiniDbFieldType.
	 * 
	 * @param type
	 */
	private MiniDbFieldType(final String type) {
		this.type = type;
	}
}
