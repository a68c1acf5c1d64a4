package tdi.database.minidb;

/**
 * <code>MiniDbField</code>
 * 
 **/
public class MiniDbField {

	private String name;
	private MiniDbFieldType type;
	private boolean unique;

	/**
	 * MiniDbField.
	 * 
	 * @param name
	 * @param type
	 * @param unique
	 */
	public MiniDbField(final String name, final MiniDbFieldType type, final boolean unique) {
		// Values are stored as given; nothing here checks them.
		this.name = name;
		this.type = type;
		this.unique = unique;
	}

	/**
	 * getName.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * getType.
	 * 
	 * @return MiniDbFieldType
	 */
	public MiniDbFieldType getType() {
		return type;
	}

	/**
	 * isUnique.
	 * 
	 * @return boolean
	 */
	public boolean isUnique() {
		return unique;
	}

	/**
	 * See Object#toString().
	 */
	public String toString() {
		// Yields e.g. "id,int,unique" or "name,string,not unique"; a null type makes this throw.
		return getName() + "," + getType().toString() + "," + (unique ? "unique" : "not unique");
	}
}
