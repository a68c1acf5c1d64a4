package tdi.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * TdiMetaData encapsula un ResultSetMetaData.
 * Es capaz de, inicializada a partir de un ResultSet, proporcionar
 * información acerca la estructura del resultado devuelto.
 */
public class TdiMetaData implements Serializable {

	/**
	 * Constructor vacío
	 */
	public TdiMetaData() {}

	/**
	 * Constructor
	 * @param rs El ResultSet con el que trabajará
	 */
	TdiMetaData(ResultSet rs) throws SQLException {
		// Everything is copied out at construction, so the object stays usable after the ResultSet
		// is closed and can be serialized. ResultSetMetaData itself is not required to be
		// serializable. JDBC columns start at 1 and are stored here from 0, hence i+1.
		_columnCount=rs.getMetaData().getColumnCount();
		_columnSize=new int[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnSize[i]=rs.getMetaData().getColumnDisplaySize(i+1);
		_columnName=new String[_columnCount];
		for(int i=0;i<_columnCount;i++)
		_columnName[i]=rs.getMetaData().getColumnName(i+1);
		_columnType=new int[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnType[i]=rs.getMetaData().getColumnType(i+1);
		_columnTypeName=new String[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnTypeName[i]=rs.getMetaData().getColumnTypeName(i+1);
		_columnPrecision=new int[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnPrecision[i]=rs.getMetaData().getPrecision(i+1);
		_columnScale=new int[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnScale[i]=rs.getMetaData().getScale(i+1);
		_columnTableName=new String[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnTableName[i]=rs.getMetaData().getTableName(i+1);
		_columnAutoIncrement=new boolean[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnAutoIncrement[i]=rs.getMetaData().isAutoIncrement(i+1);
		_columnNullable=new boolean[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnNullable[i]=rs.getMetaData().isNullable(i+1)==ResultSetMetaData.columnNullable;
		_columnReadOnly=new boolean[_columnCount];
		for(int i=0;i<_columnCount;i++)
			_columnReadOnly[i]=rs.getMetaData().isReadOnly(i+1);
	}

	/**
	 * Devuelve el número de columnas de una fila.
	 * @return El número de columnas.
	 */
	public int getColumnCount() {
		return _columnCount;
	}

	/**
	 * Devuelve el tamaño máximo en caracteres de la información que puede aparecer
	 * en una columna. Se trata de un número indicativo.
	 * @param c Número de la columna (comienza en 0)
	 * @return Tamaño de la columna en caracteres.
	 */
	public int getColumnSize(int c) {
		// The index starts at 0; a value outside 0 to getColumnCount()-1 throws
		// ArrayIndexOutOfBoundsException.
		return _columnSize[c];
	}

	/**
	 * Devuelve el nombre de una columna. Si la misma no tuviera nombre, devolverá
	 * el que genere la base de datos.
	 * @param c Número de la columna (comienza en 0)
	 * @return El nombre de la columna.
	 */
	public String getColumnName(int c) {
		return _columnName[c];
	}

	/**
	 * Devuelve la posicion de una columna a partir del nombre de la misma
	 * @param columnName Nombre de la columna
	 * @return La posicion, o -1 si no existe.
	 */
	public int getColumnPosition(String columnName) {
		// The comparison ignores case and the first match wins. With two columns of the same name,
		// for example from a join, the later one is never found.
		for(int i=0;i<_columnName.length;i++)
			if(_columnName[i].equalsIgnoreCase(columnName))
				return i;
		return -1;
	}

	/**
	 * Devuelve el tipo SQL de una columna comparando con la lista de constantes de java.sql.Types
	 * @param c Número de la columna (comienza en 0)
	 * @return El tipo de la columna.
	 */
	public int getColumnType(int c) {
		return _columnType[c];
	}

	/**
	 * Devuelve el nombre del tipo SQL de una columna
	 * @param c Número de la columna (comienza en 0)
	 * @return El nombre del tipo de la columna.
	 */
	public String getColumnTypeName(int c) {
		return _columnTypeName[c];
	}

	/**
	 * Devuelve la precisión de una columna.
	 * @param c Número de la columna (comienza en 0)
	 * @return La precisión.
	 */
	public int getColumnPrecision(int c) {
		return _columnPrecision[c];
	}

	/**
	 * Devuelve la escala de una columna, generalmente el número de decimales.
	 * @param c Número de la columna (comienza en 0)
	 * @return La escala.
	 */
	public int getColumnScale(int c) {
		return _columnScale[c];
	}

	/**
	 * Devuelve el nombre de la tabla a la que pertenece una columna.
	 * @param c Número de la columna (comienza en 0)
	 * @return El nombre de la tabla.
	 */
	public String getColumnTableName(int c) {
		return _columnTableName[c];
	}

	/**
	 * Devuelve si una columna es autoincrementable
	 * @param c Número de la columna (comienza en 0)
	 * @return Si es autoincrementable o no.
	 */
	public boolean isColumnAutoIncrement(int c) {
		return _columnAutoIncrement[c];
	}

	/**
	 * Devuelve si una columna acepta NULLs
	 * @param c Número de la columna (comienza en 0)
	 * @return Si acepta NULLs o no.
	 */
	public boolean isColumnNullable(int c) {
		return _columnNullable[c];
	}

	/**
	 * Devuelve si una columna es sólo de lectura
	 * @param c Número de la columna (comienza en 0)
	 * @return Si es sólo de lectura.
	 */
	public boolean isColumnReadOnly(int c) {
		return _columnReadOnly[c];
	}

	/**
	 * Devuelve un resumen en forma de cadena con la información
	 * contenida en el objeto.
	 * @return String generado con la información relacionada con las columnas
	 */
	public String toString() {
		// With a count of 0 the loop never runs and the result is the empty string.
		StringBuffer buffer = new StringBuffer("");
		for(int i=0;i<getColumnCount();i++) {
			buffer.append('[');
			buffer.append(getColumnTableName(i));
			buffer.append('.');
			buffer.append(getColumnName(i));
			buffer.append("] ");
			buffer.append(getColumnTypeName(i));
			buffer.append('(');
			buffer.append(getColumnSize(i));
			buffer.append(")\n");
		}
		return buffer.toString();
	}

	/**
	 * Parallel arrays, each of length _columnCount and indexed from 0. The empty constructor
	 * leaves the arrays null and the count at 0.
	 */
	int _columnCount=0;
	int _columnSize[];
	String _columnName[];
	int _columnType[];
	String _columnTypeName[];
	int _columnPrecision[];
	int _columnScale[];
	String _columnTableName[];
	boolean _columnAutoIncrement[];
	boolean _columnNullable[];
	boolean _columnReadOnly[];
}
