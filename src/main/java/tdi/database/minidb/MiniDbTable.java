/*
 * Keeps one table of string rows in memory and converts it to and from a line-based text format.
 * The format has four tagged header lines (magic word and version, table name, separator, field
 * list) and then one line per row, with values split by the separator. Both constructors pass the
 * whole text to parse, which reads the header and checks each row value against its field's type.
 * The getters convert values on demand, the find methods return matching row indices, and the
 * mutators edit the row Vector in place. toString rebuilds the same text, and save writes it back
 * only when the table came from a file.
 */
package tdi.database.minidb;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implementa una tabla simple de base de datos llamada MiniDB 
 */
public class MiniDbTable {

	/**
	 * Called once for each row, in index order, with the table, the stored row array itself and
	 * its index; rows for which it returns true are included in the result of
	 * find(ValidationFilter).
	 */
	public interface ValidationFilter {
		public boolean accept(MiniDbTable table, String[] row, int rowNumber);
	}
	
	private String			name;
	/**
	 * Stays empty when the table is built from a StringBuffer, and save then writes nothing.
	 */
	private String			filename;		// Nombre del archivo asociado
	private MiniDbField[]	fields;
	/**
	 * Set from the third header line. StringTokenizer treats every character of it as a delimiter,
	 * and runs of them count as one.
	 */
	private String			separator;
	/**
	 * Each element is a String[] holding one value per field, in field order.
	 */
	private Vector			rows;
	
	/**
	 * Written into the first header line by toString; parseLine1 rejects any version above 1.0.
	 */
	public static String VERSION = "1.0";
	
	private static String MAGIC_NUMBER_STR = "TDIMINIDB";
	private static String TABLE_STR = "TABLE";
	private static String SEPARATOR_STR = "SEPARATOR";
	private static String FIELDS_STR = "FIELDS";
	private static String DEFAULT_SEPARATOR = "|";
	/**
	 * Only this exact text marks a field as unique; any other third part of a field spec means not
	 * unique.
	 */
	private static String UNIQUE_STR = "unique";
	private static String NOT_UNIQUE_STR = "not unique";
	
	public MiniDbTable(String filename) throws Exception {
		name = "";
		this.filename = "";
		fields = new MiniDbField[0];
		rows = new Vector();
		// Defaults are set before parse because parseLine4 and parseRowLine read separator and
		// fields.
		separator = DEFAULT_SEPARATOR;
		this.filename = filename;
		// Lee el archivo eliminando retornos de carro
		FileInputStream fis = new FileInputStream(this.filename);
		// Bytes are copied one per char with '\r' dropped, so CRLF files parse like LF files
		// instead of leaving '\r' on each line's last token.
		StringBuffer sb = new StringBuffer();
		try {
			int c;
			while ((c = fis.read()) >= 0)
				if ((char)c != '\r')
					sb.append((char)c);
		} finally {
			// Cierra y parsea el stream
			fis.close();
		}
		parse(sb.toString());		
	}

	/**
	 * Same defaults as the file constructor, but filename stays empty.
	 */
	public MiniDbTable(StringBuffer buffer) throws Exception {
		name = "";
		this.filename = "";
		fields = new MiniDbField[0];
		rows = new Vector();
		separator = DEFAULT_SEPARATOR;
		parse(buffer.toString());		
	}
	
	/* Get */
	
	public String getName() { return name; }
	public int getNumFields() { return fields.length; }
	public MiniDbField getField(int i) { return fields[i]; }
	/**
	 * Name lookup ignores case and returns the first match, or null when no field has that name.
	 */
	public MiniDbField getField(String name)
	{
		for (int i=0; i<getNumFields(); i++)
			if (getField(i).getName().equalsIgnoreCase(name))
				return getField(i);
		return null;
	}
	/**
	 * Returns -1 for an unknown name; callers that index with it get an
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getFieldIndex(String name)
	{
		for (int i=0; i<getNumFields(); i++)
			if (getField(i).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}
	public MiniDbField[] getFields() { return fields; }
	
	public void save() throws Exception
	{
		if (filename.length() > 0)
		{
			// One byte per char, as the constructor reads it back (ISO-8859-1).
			FileOutputStream fos = new FileOutputStream(filename);
			try {
				fos.write(toString().getBytes("ISO-8859-1"));
			} finally {
				fos.close();
			}
		}
	}
	
	/* Datos */
	
	public int getNumRows() { return rows.size(); }
	
	/**
	 * Returns the stored array, so writing into it changes the table.
	 */
	public String[] getRow(int i) { return (String[])rows.elementAt(i); }
	
	public String	getString(int row, int column)
		{ return getRow(row)[column]; }
	/**
	 * With an unknown column name the index is -1, which fails on the array access.
	 */
	public String	getString(int row, String column)
		{ int i = getFieldIndex(column); return getString(row,i); }

	/**
	 * Parsing happens on every call; a value that is not an integer throws NumberFormatException.
	 */
	public int		getInt(int row, int column)
		{ return Integer.parseInt(getString(row,column)); }
	public int		getInt(int row, String column)
		{ return Integer.parseInt(getString(row,column)); }
	
	public double	getFloat(int row, int column)
		{ return Double.parseDouble(getString(row,column)); }
	public double	getFloat(int row, String column)
		{ return Double.parseDouble(getString(row,column)); }

	public char		getChar(int row, int column)
	{ return (getString(row,column).charAt(0)); }
	public char		getChar(int row, String column)
		{ return (getString(row,column).charAt(0)); }	
	
	/**
	 * Any value other than "true", in any case, reads as false.
	 */
	public boolean	getBoolean(int row, int column)
	{ return getString(row,column).equalsIgnoreCase("true"); }
	public boolean	getBoolean(int row, String column)
		{ return getString(row,column).equalsIgnoreCase("true"); }

	/**
	 * Uses the same formats that parseRowLine accepted for DATETIME fields.
	 */
	public Calendar	getDateTime(int row, int column)
		{ return parseDateTime(getString(row,column)); }
	public Calendar	getDateTime(int row, String column)
		{ return parseDateTime(getString(row,column)); }
	
	/**
	 * Each value in the column is tested with match, so the expression may use '*' and '?'; the
	 * result lists row indices in ascending order and is empty when nothing matches.
	 */
	public int[] find(String column, String searchExpression) throws Exception
	{
		if (getField(column) == null)
			throw new Exception(getClass().getName()+".find() No existe la columna " + column);
		Vector v = new Vector();
		for (int i=0; i<getNumRows(); i++)
			if (match(searchExpression, getString(i,column)))
				v.addElement(new Integer(i));
		int[] a = new int[v.size()];
		for (int i=0; i<a.length; i++)
			a[i] = ((Integer)v.elementAt(i)).intValue();
		return a;
	}
	
	/**
	 * A row is kept only if every column matches its expression; with empty arrays every row
	 * matches.
	 */
	public int[] findAND(String[] columns, String[] searchExpressions) throws Exception
	{
		if (columns.length != searchExpressions.length)
			throw new Exception(getClass().getName()+".findAND() Número de expresiones no coincide");
		for (int i=0; i<columns.length; i++)
			if (getField(columns[i]) == null)
				throw new Exception(getClass().getName()+".findAND() No existe la columna " + columns[i]);
		Vector v = new Vector();
		for (int i=0; i<getNumRows(); i++)
		{
			boolean found = true;
			for (int j=0; j<columns.length; j++)
				if (!match(searchExpressions[j], getString(i,columns[j])))
				{
					found = false;
					break;
				}
			if (found)
				v.addElement(new Integer(i));
		}
		int[] a = new int[v.size()];
		for (int i=0; i<a.length; i++)
			a[i] = ((Integer)v.elementAt(i)).intValue();
		return a;
	}

	/**
	 * A row is kept when any column matches; with empty arrays no row matches.
	 */
	public int[] findOR(String[] columns, String[] searchExpressions) throws Exception
	{
		if (columns.length != searchExpressions.length)
			throw new Exception(getClass().getName()+".findOR() Número de expresiones no coincide");
		for (int i=0; i<columns.length; i++)
			if (getField(columns[i]) == null)
				throw new Exception(getClass().getName()+".findOR() No existe la columna " + columns[i]);
		Vector v = new Vector();
		for (int i=0; i<getNumRows(); i++)
		{
			boolean found = false;
			for (int j=0; j<columns.length; j++)
				if (match(searchExpressions[j], getString(i,columns[j])))
				{
					found = true;
					break;
				}
			if (found)
				v.addElement(new Integer(i));
		}
		int[] a = new int[v.size()];
		for (int i=0; i<a.length; i++)
			a[i] = ((Integer)v.elementAt(i)).intValue();
		return a;
	}

	public int[] find(ValidationFilter filter)
	{
		Vector v = new Vector();
		for (int i=0; i<getNumRows(); i++)
			if (filter.accept(this, getRow(i), i))
				v.addElement(new Integer(i));
		int[] a = new int[v.size()];
		for (int i=0; i<a.length; i++)
			a[i] = ((Integer)v.elementAt(i)).intValue();
		return a;
	}
	
	/**
	 * Unlike parseRowLine, this step checks no value against its field type.
	 */
	public void insert(String[] row) throws Exception
	{
		// For each unique field, the new value is compared literally with the existing values, so
		// a '*' or '?' in it is no wildcard here.
		if (row.length != getNumFields())
			throw new Exception(getClass().getName()+".insert() Número incorrecto de campos");
		for (int i=0; i<getNumFields(); i++)
		{
			MiniDbField field = getField(i);
			if (field.isUnique())
			{
				for (int j=0; j<getNumRows(); j++)
					if (getString(j,i).equals(row[i]))
						throw new Exception(getClass().getName()+
								".insert() Ya existe un registro con "+field.getName()+"="+row[i]);
			}
		}
		// The row is copied, so later changes to the caller's array do not reach the table.
		String[] newRow = new String[getNumFields()];
		for (int i=0; i<row.length; i++)
			newRow[i] = row[i];
		rows.addElement(newRow);
	}

	/**
	 * Values are written into the stored array; unique fields are not checked here. Only the upper
	 * bound of row is tested, so a negative index makes the Vector throw.
	 */
	public void update(int row, String[] newRow) throws Exception
	{
		if (newRow.length != getNumFields())
			throw new Exception(getClass().getName()+".update() Número incorrecto de campos");
		if (row >= rows.size())
			throw new Exception(getClass().getName()+
					".update() Número de registro incorrecto:"+row);
		String[] a = (String[])rows.elementAt(row);
		for (int i=0; i<newRow.length; i++)
			a[i] = newRow[i];
	}

	/**
	 * The column is found by name, ignoring case, and only that one value is replaced.
	 */
	public void update(int row, String column, String newValue) throws Exception
	{
		if (row >= rows.size())
			throw new Exception(getClass().getName()+
					".update() Número de registro incorrecto:"+row);
		if (getField(column) == null)
			throw new Exception(getClass().getName()+".update() No existe la columna " + column);
		String[] a = (String[])rows.elementAt(row);
		int i = getFieldIndex(column);
		a[i] = newValue;
	}
	
	/**
	 * Later rows shift down by one, so row indices from an earlier find no longer point to the
	 * same rows.
	 */
	public void remove(int row) throws Exception
	{
		if (row >= rows.size())
			throw new Exception(getClass().getName()+
					".remove() Número de registro incorrecto:"+row);
		rows.remove(row);
	}
	
	/**
	 * Only the rows are dropped; the name, separator and fields stay.
	 */
	public void clear() throws Exception
	{
		rows.clear();
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(MAGIC_NUMBER_STR);
		sb.append(':');
		sb.append(VERSION);
		sb.append('\n');
		
		sb.append(TABLE_STR);
		sb.append(':');
		sb.append(getName());
		sb.append('\n');
		
		sb.append(SEPARATOR_STR);
		sb.append(':');
		sb.append(separator);
		sb.append('\n');
		
		sb.append(FIELDS_STR);
		sb.append(':');
		for (int i=0; i<getNumFields(); i++)
		{
			// Field specs are joined with the separator, and parseLine4 splits them back on it.
			if (i>0)
				sb.append(separator);
			sb.append(fields[i].toString());
		}
		sb.append('\n');
		for (int i=0; i<rows.size(); i++)
		{
			for (int j=0; j<fields.length; j++)
			{
				if (j>0)
					sb.append(separator);
				// Values are written as they are; a value containing a separator character would
				// read back as extra fields and fail the count check.
				sb.append(getString(i,j));
			}
			// No newline follows the last row. With no rows the text ends with the FIELDS line and
			// its newline, which parse still accepts.
			if (i<rows.size()-1)
				sb.append('\n');
		}
		
		return sb.toString();
	}
	
	/* Internal */

	private int lineNumber = 0;
	
	private void parse(String content) throws Exception
	{
		String line = "";
		try
		{
			StringTokenizer st = new StringTokenizer(content, "\n");
			lineNumber = 0;
			while (st.hasMoreTokens())
			{
				lineNumber++;
				line = st.nextToken();
				if (lineNumber==1)
					parseLine1(line);
				else if (lineNumber==2)
					parseLine2(line);
				else if (lineNumber==3)
					parseLine3(line);
				else if (lineNumber==4)
					parseLine4(line);
				else
					parseRowLine(line);
			}
			// Fewer than four non-blank lines means the header is incomplete.
			if (lineNumber<4)
				throw new Exception("Faltan líneas etiquetas en la cabecera");
		} catch (Throwable th) {
			// Any failure, including a NoSuchElementException from a missing token, is rethrown
			// with the line count and the line's text.
			throw new Exception(getClass().getName()+".parse() Error en la línea "+lineNumber+" -> " + th.getMessage() + " (" + line + ")");
		}
	}

	private void parseLine1(String line) throws Exception
	{
		// "TDIMINIDB:1.0" splits into the magic word and "1.0", which parses to 1.0 and passes the
		// version check.
		StringTokenizer st = new StringTokenizer(line, ":");
		String s = st.nextToken();
		if (!s.equals(MAGIC_NUMBER_STR))
			throw new Exception("TDIMINIDB no existe");
		String version = st.nextToken();
		double v = Double.parseDouble(version);
		if (v>1.0)
			throw new Exception("Versión no soportada");
	}
	
	private void parseLine2(String line) throws Exception
	{
		StringTokenizer st = new StringTokenizer(line, ":");
		String s = st.nextToken();
		if (!s.equals(TABLE_STR))
			throw new Exception("TABLE no existe");
		// Only the text up to a following ':' becomes the name, and a line with nothing after
		// "TABLE:" fails here.
		name = st.nextToken();
	}

	private void parseLine3(String line) throws Exception
	{
		StringTokenizer st = new StringTokenizer(line, ":");
		String s = st.nextToken();
		if (!s.equals(SEPARATOR_STR))
			throw new Exception("SEPARATOR no existe");
		separator = st.nextToken();
	}
	
	private void parseLine4(String line) throws Exception
	{
		StringTokenizer st = new StringTokenizer(line, ":");
		String s = st.nextToken();
		if (!s.equals(FIELDS_STR))
			throw new Exception("FIELDS no existe");
		String fields = st.nextToken();
		// Each spec between separators is split on commas into name, type and uniqueness; a spec
		// with fewer than three parts fails.
		StringTokenizer st2 = new StringTokenizer(fields, separator);
		Vector vFields = new Vector();
		while (st2.hasMoreTokens())
		{
			String field = st2.nextToken();
			StringTokenizer st3 = new StringTokenizer(field, ",");
			String fieldName = st3.nextToken();
			String fieldType = st3.nextToken();
			String fieldUnique = st3.nextToken();
			MiniDbField f = new MiniDbField(fieldName,
					MiniDbFieldType.fromString(fieldType),
					fieldUnique.equals(UNIQUE_STR));
			vFields.addElement(f);
		}
		// Replaces the empty default array, so rows parsed after this see the real field count.
		this.fields = new MiniDbField[vFields.size()];
		for (int i=0; i<this.fields.length; i++)
			this.fields[i] = (MiniDbField)vFields.elementAt(i);
	}

	private void parseRowLine(String line) throws Exception
	{
		// Consecutive separators collapse, so a row cannot hold an empty value; the count checks
		// then reject it.
		StringTokenizer st = new StringTokenizer(line, separator);
		String[] row = new String[fields.length];
		int i = 0;
		while (st.hasMoreTokens())
		{
			// Stops a row with more values than fields before it writes past the array.
			if (i >= fields.length)
				throw new Exception("Número de campos incorrecto en registro");
			String token = st.nextToken();
			MiniDbField field = getField(i);
			if (field.getType() == MiniDbFieldType.BOOLEAN)
			{
				if (!token.equalsIgnoreCase("true") &&
					!token.equalsIgnoreCase("false"))
					throw new Exception("Valor del campo " + field.getName() + " no es de tipo " + field.getType());
			}
			else if (field.getType() == MiniDbFieldType.CHAR)
			{
				if (token.length() != 1)
					throw new Exception("Valor del campo " + field.getName() + " no es de tipo " + field.getType());
			}
			else if (field.getType() == MiniDbFieldType.FLOAT)
			{
				try {
					Double.parseDouble(token);
				} catch (NumberFormatException nfe) {
					throw new Exception("Valor del campo " + field.getName() + " no es de tipo " + field.getType());
				}
			}
			else if (field.getType() == MiniDbFieldType.INT)
			{
				try {
					Integer.parseInt(token);
				} catch (NumberFormatException nfe) {
					throw new Exception("Valor del campo " + field.getName() + " no es de tipo " + field.getType());
				}
			}
			else if (field.getType() == MiniDbFieldType.DATETIME)
			{
				// Only NumberFormatException is mapped to the type message; parseDateTime signals
				// a bad format that way.
				try {
					parseDateTime(token);
				} catch (NumberFormatException nfe) {
					throw new Exception("Valor del campo " + field.getName() + " no es de tipo " + field.getType());
				}
			}
			// Values of types not listed above are stored without a check.
			row[i] = token;
			i++;
		}
		// Rejects a row with fewer values than fields.
		if (i != fields.length)
			throw new Exception("Número de campos incorrecto en registro");
		rows.addElement(row);
	}
	
	/**
	 * Compara una cadena con un patrón que puede contener '*' y '?'
	 */
	private static boolean match(String pattern, String string)
	{  
		// Without wildcards the test is plain equality.
		if ((pattern.indexOf('?') < 0) && (pattern.indexOf('*') < 0))
		{
			return string.equals(pattern);
		}
		// fc indexes the pattern and fi the string. Each '*' met with text left pushes the pair
		// (fc, fi+1), which lets the star take one more character if the rest fails. For "y*"
		// against "yogures", 'y' matches, and the star first takes nothing, then after each
		// failure one more character, until fi reaches 7; the star then advances fc to 2 and both
		// ends are reached.
		int fi = 0, fc = 0;  
		int length_pattern = pattern.length();
		int length_string = string.length();  
		int[] stack = new int[100];
		int stacktop = 0;
		for (;;)
		{
			if (fc == length_pattern)
			{
				if (fi == length_string)
				{
					return true;
				}
			}
			else
			{
				char wildcard = pattern.charAt(fc);
				if (fi < length_string)
				{
					if (wildcard == '*')
					{
						stack[stacktop++] = fc;
						stack[stacktop++] = fi + 1;
						++fc;
						continue;
					}
					if ((wildcard == '?')
							|| (wildcard == string.charAt(fi)))
					{
						++fc;
						++fi;
						continue;
					}
				} 
				else
				{  
					// At the end of the string a '*' matches nothing and is skipped, while '?' or
					// a literal falls through to backtracking.
					if (wildcard == '*')
					{
						++fc;
						continue;
					}	
				}
			}
			// With no saved '*' position left there is no other way to match.
			if (stacktop == 0)
				return false;
			stacktop--;
			fi = stack[stacktop];
			stacktop--;
			fc = stack[stacktop];
		}
	}  
	
	/**
	 * Acepta los formatos HH:mm:ss, yyyyMMddTHH:mm:ss, yyyyMMddTHHmmss y yyyyMMdd
	 */
	private Calendar parseDateTime(String datestr) throws NumberFormatException
	{
		int year = 1970;
		int month = 1;
		int day = 1;
		int hour = 0;
		int min = 0;
		int sec = 0;
		
		// Every accepted form has at least eight characters, so the charAt checks below stay in
		// range.
		if (datestr.length() < 8)
			throw new NumberFormatException(getClass().getName()+
					".parseDateTime Formato no válido: "+datestr);
		// "12:30:05" sets only the time, leaving the date at 1970-01-01.
		if (datestr.charAt(2) == ':')
		{
			hour = Integer.parseInt(datestr.substring(0, 2));
			min = Integer.parseInt(datestr.substring(3, 5));
			sec = Integer.parseInt(datestr.substring(6, 8));
		}
		else if (datestr.length() == 17 && datestr.charAt(8) == 'T')
		{
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(4, 6));
			day = Integer.parseInt(datestr.substring(6, 8));
			hour = Integer.parseInt(datestr.substring(9, 11));
			min = Integer.parseInt(datestr.substring(12, 14));
			sec = Integer.parseInt(datestr.substring(15, 17));
		}
		else if (datestr.length() == 15 && datestr.charAt(8) == 'T')
		{
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(4, 6));
			day = Integer.parseInt(datestr.substring(6, 8));
			hour = Integer.parseInt(datestr.substring(9, 11));
			min = Integer.parseInt(datestr.substring(11, 13));
			sec = Integer.parseInt(datestr.substring(13, 15));
		}
		else if (datestr.length() == 8)
		{
			year = Integer.parseInt(datestr.substring(0, 4));
			month = Integer.parseInt(datestr.substring(4, 6));
			day = Integer.parseInt(datestr.substring(6, 8));
		}
		else
		{
			throw new NumberFormatException(getClass().getName()+
					".parseDateTime Formato no válido: "+datestr);
		}
		// Fields are set on a Calendar in the default time zone. Calendar is lenient by default,
		// so out-of-range parts such as month 13 roll over instead of failing.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
	/* Testing */
	
	public static void main(String[] args)
	{
		try
		{
			// Sample table with six typed fields and four rows, all dated with the eight-digit
			// form.
			StringBuffer sb = new StringBuffer("TDIMINIDB:1.0\nTABLE:productos\nSEPARATOR:|\nFIELDS:nombre,string,unique|categoria,string,not unique|cantidad,int,not unique|precio,float,not unique|comprar,boolean,not unique|fecha,datetime,not unique\nqueso|lacteos|3|6.45|false|20060110\nleche|lacteos|12|0.78|false|20060110\nyogures|lacteos|8|0.30|false|20060110\ncroquetas|congelados|1|2.34|false|20060110");
			MiniDbTable db = new MiniDbTable(sb);
			System.out.println(db.toString());
			System.out.println("--------------------------------------");
			System.out.println("Búsqueda nombre like 'y*'");
			// Only "yogures" starts with 'y', so one index is returned.
			int[] a = db.find("nombre", "y*");
			for (int i=0; i<a.length; i++)
				System.out.println(db.getString(a[i],0));		
			System.out.println("--------------------------------------");
			System.out.println("Búsqueda nombre like 'l*' AND categoria = 'lacteos'");
			// Only "leche" starts with 'l' and is in lacteos.
			a = db.findAND(new String[] {"nombre","categoria"}, new String[] {"l*","lacteos"});
			for (int i=0; i<a.length; i++)
				System.out.println(db.getString(a[i],0));		
			System.out.println("--------------------------------------");
			System.out.println("Búsqueda nombre like 'l*' OR categoria = 'lacteos'");
			// All three lacteos rows match through the second column.
			a = db.findOR(new String[] {"nombre","categoria"}, new String[] {"l*","lacteos"});
			for (int i=0; i<a.length; i++)
				System.out.println(db.getString(a[i],0));
			System.out.println("--------------------------------------");
			System.out.println("Búsqueda personalizada");
			a = db.find(new ValidationFilter() {

				public boolean accept(MiniDbTable table, String[] row, int rowNumber) {
					// Index 1 is the categoria column, compared here ignoring case.
					return (row[1].equalsIgnoreCase("Lacteos"));
				}
				
			});
			for (int i=0; i<a.length; i++)
				System.out.println(db.getString(a[i],0));
			System.out.println("-------------------------------------- INSERT");
			db.insert(new String[] {"jamón","embutidos","1","3","true","20051012"});
			System.out.println(db);
			System.out.println("-------------------------------------- INSERT");
			// This is accepted because "jamón york" does not equal "jamón".
			db.insert(new String[] {"jamón york","embutidos","1","3","true","20051224"});
			System.out.println(db);
			System.out.println("-------------------------------------- UPDATE");
			// Row 0 is overwritten in place and keeps its index.
			db.update(0,new String[] {"queso de burgos","lacteos","3","6.20","false","20051126"});
			System.out.println(db);
			System.out.println("-------------------------------------- UPDATE");
			db.update(0, "categoria", "light");
			System.out.println(db);
			System.out.println("-------------------------------------- REMOVE");
			// After the update, index 1 is still "leche", which is removed; later rows move down.
			db.remove(1);
			System.out.println(db);
			System.out.println("-------------------------------------- FECHAS");
			for (int i=0; i<db.getNumRows(); i++)
			{
				// The column is found by name and each value is parsed into a Calendar with time
				// 00:00:00.
				Calendar c = db.getDateTime(i, "fecha");
				System.out.println("Row "+i+">"+c.getTime());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
