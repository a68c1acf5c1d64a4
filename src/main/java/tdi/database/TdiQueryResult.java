/*
 * Holds a JDBC query result as an in-memory table of strings, detached from the ResultSet so it
 * can be serialized and read after the connection is gone. The main constructor reads every row up
 * to an optional limit, turning each cell into text: date and timestamp columns become ISO 8601
 * strings, and LONG columns are read from their ASCII stream. Other constructors build a subset of
 * an existing result, either from a list of row indices or from a clamped range, and share its
 * metadata. The typed getters parse the stored text on demand, addressing cells by zero-based row
 * and column index or by column name resolved through the metadata.
 */
package tdi.database;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import tdi.time.TdiQuickInstant;
import tdi.trazas.Trazador;

public class TdiQueryResult implements Serializable {
	private int _numRecords=0;
	private String[][] _records;
	private TdiMetaData _metadata=null;

	/**
	 * Transient, so a deserialized result has no pool; the pool is only used for debug and error
	 * logging while a constructor runs.
	 */
	private transient TdiPoolDatabase _pool=null;
		
	private static final int TRACE_LEVEL=1;
	
	TdiQueryResult(ResultSet resultSet, TdiPoolDatabase pool) throws SQLException {
		this(resultSet,Long.MAX_VALUE,pool);
	}
	
	TdiQueryResult(ResultSet resultSet, long numMaxRegistros, TdiPoolDatabase pool) throws SQLException {
		_pool	= pool;

		_metadata	= new TdiMetaData(resultSet);

		GregorianCalendar c = new GregorianCalendar();
		Vector vRegs		= new Vector();
		int nNumReg = 0;
		// The limit is tested before next() so no row past the limit is consumed from the
		// ResultSet.
		while (nNumReg<numMaxRegistros && resultSet.next()) { // avanza sobre el resultset, fila a fila, hasta el máximo de registros indicado
			nNumReg++;
			// linea es el vector que contiene cada registro
			String[] linea = new String[resultSet.getMetaData().getColumnCount()];

			// linea[0] referencia la posición 1 del rs, linea[1] la posición 2, etc
			for (int j=1; j<=resultSet.getMetaData().getColumnCount(); j++) {
				String ss = "";

				// DATE, TIMESTAMP and TIMESTAMP WITH TIME ZONE cells (by JDBC type) are read as
				// timestamps so the time of day is kept, and are stored as ISO 8601 text that
				// getInstant can parse back.
				int tipo = resultSet.getMetaData().getColumnType(j);
				if (tipo==Types.DATE || tipo==Types.TIMESTAMP || tipo==Types.TIMESTAMP_WITH_TIMEZONE) {
					if (resultSet.getTimestamp(j)!=null) {
						c.setTime( resultSet.getTimestamp(j));
					
						TdiQuickInstant Fecha = new TdiQuickInstant(
								c.get(Calendar.YEAR),
								c.get(Calendar.MONTH) + 1,
								c.get(Calendar.DAY_OF_MONTH),
								c.get(Calendar.HOUR_OF_DAY),
								c.get(Calendar.MINUTE),
								c.get(Calendar.SECOND));
						ss = Fecha.toISO8601();
					}
					else
						ss = "";
				}
				else if (resultSet.getMetaData().getColumnTypeName(j).equals("LONG")) {
					StringBuffer sb = new StringBuffer();
					
					InputStream is = resultSet.getAsciiStream(j);

					if (is != null) {
						try {
							int val;
							while ((val=is.read())!=-1) {
								sb.append((char)val);
							}
						}
						catch (Exception e) {
							// The read error is logged and rethrown as SQLException, so no partial
							// result is built.
							_pool.error( getClass().getName() + ".TdiQueryResult() Error al leer el campo LONG: " + e.getMessage());
							throw new SQLException( "Error al leer el campo LONG." + e.getMessage());
						}
					}
					
					ss = sb.toString();
				}
				else
					ss = resultSet.getString(j);
				
				linea[j-1] = ss;
			}

			vRegs.addElement(linea);
		}
		
		_numRecords = nNumReg;
		// Rows are allocated with the column count here, but the loop below replaces each row with
		// the array read from the ResultSet.
		_records = new String[_numRecords][resultSet.getMetaData().getColumnCount()];

		// The row count, column names and each row are logged only when the tracer accepts
		// TRACE_LEVEL, because building these strings walks the whole table.
		if (Trazador.instancia().isLoggable(TRACE_LEVEL)) {
			_pool.debug( getClass().getName() + ".TdiQueryResult() : " + _numRecords + " registros");
			StringBuffer sb;
			
			sb = new StringBuffer();			
			sb.append("columnas : ");
			
			TdiMetaData md = getMetaData();
			
			for (int col=0; col<md.getColumnCount(); col++) {
				if (col>0)
					sb.append(",");
				
				sb.append(md.getColumnName(col));
			}
			_pool.debug( sb.toString());
		}
		
		for (int reg=0; reg<_numRecords; reg++) {
			_records[reg] = (String[])vRegs.elementAt(reg); // storing each record on a layered array
			
			if (Trazador.instancia().isLoggable(TRACE_LEVEL)) {
				StringBuffer sb = new StringBuffer();
				
				sb.append ( "registro " + reg + "=");
				
		    	for (int col=0; col<_records[reg].length; col++) {
		    		if (col>0)
		    			sb.append( ",");

		    		sb.append( _records[reg][col]);
		    	}
			
		    	_pool.debug( sb.toString());
			}
		}
	}

	TdiQueryResult(TdiQueryResult queryResult, int[] listadoRegistros, TdiPoolDatabase pool)
		throws IndexOutOfBoundsException {
		_pool = pool;

		for (int i=0; i<listadoRegistros.length; i++) {
			// Only indices at or beyond the source's row count are checked. Duplicate indices are
			// accepted and copy the same row more than once, e.g. {2,2} gives two equal rows.
			if (listadoRegistros[i] >= queryResult.getNumRecords()) {
				_pool.error( getClass().getName() + ".TdiQueryResult() La fila " + listadoRegistros[i] + " no existe");
				throw new IndexOutOfBoundsException( getClass().getName() + ".TdiQueryResult() La fila " + listadoRegistros[i] + " no existe");
			}
		}

		_metadata = queryResult._metadata;

		if (queryResult.getNumRecords()==0 || listadoRegistros.length==0) {
			_numRecords = 0;
			_records = new String[0][0];
		}
		else {
			_numRecords = listadoRegistros.length;
			_records = new String[_numRecords][];
			for (int i=0; i<_numRecords; i++) {
				// Each selected row gets its own array, so later changes to one result's rows are
				// not seen in the other.
				_records[i] = new String[queryResult._records[listadoRegistros[i]].length];
				for (int j=0; j<_records[i].length;j++) {
					_records[i][j]=queryResult._records[listadoRegistros[i]][j];
				}
			}
		}
	}

	TdiQueryResult(TdiQueryResult queryResult, int posRecordIni, int posRecordFin, TdiPoolDatabase pool) {
		if (queryResult.getNumRecords()==0) {
			_numRecords = 0;
			_metadata = queryResult._metadata;
			_records = new String[0][0];
		}
		else {
			// The range is inclusive and clamped to the source. With 10 source rows, (3,20) gives
			// rows 3..9, 7 records; (-3,-1) gives row 0 only; (12,15) sets the end to 11, one
			// below the start, so the result has 0 records.
			if (posRecordIni<0) 
				posRecordIni=0;
			
			if (posRecordFin<0)
				posRecordFin=posRecordIni;
				
			if (posRecordFin >= queryResult.getNumRecords())
				posRecordFin = queryResult.getNumRecords()-1;
			if (posRecordFin < posRecordIni)
				posRecordFin = (posRecordIni < queryResult.getNumRecords()) ? posRecordIni : posRecordIni-1;
			_numRecords = (posRecordFin-posRecordIni)+1;
			_metadata = queryResult._metadata;
			_records = new String[_numRecords][];
			for (int i=posRecordIni; i<= posRecordFin; i++) {
				_records[i-posRecordIni] = new String[queryResult._records[i].length];
				for (int j=0; j<_records[i-posRecordIni].length;j++) {
					_records[i-posRecordIni][j]=queryResult._records[i][j];
				}
			}
		}
	}
	
	/**
	 * Builds an empty result with no metadata, so the name-based getters, toString and prettyPrint
	 * can't be used on it.
	 */
	TdiQueryResult(TdiPoolDatabase pool) {
		_numRecords = 0;
		_records = new String[0][0];
	}
	
	
	
	// get -----	
	public TdiMetaData getMetaData() { return _metadata; }
	public int getNumRecords() { return _numRecords; }
	/**
	 * Returns the internal array, so changes through it alter this result.
	 */
	public String[][] getRecords() { return _records; }
	public String[] getRecord(int fila) { return _records[fila]; }

	public boolean isNull(int fila, int colu) { 
		if (_records[fila][colu]==null) return true;
		return false;
	}	
	public String getString(int fila, int colu) { return _records[fila][colu]; }
	
	public String getNotNullString(int fila, int colu) {
		if (_records[fila][colu]==null) return ""; 
		return _records[fila][colu]; 
	}
	public char getChar(int fila, int colu) { return _records[fila][colu].charAt(0); }
	public int getInt(int fila, int colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		// Index getters treat null, empty text and the literal text "null" alike and return a
		// default; the name-based getters below check only null and empty.
		if (sValor==null || sValor.length()==0 || sValor.equals("null")) return 0;

		return Integer.parseInt(sValor);
	}
	public int getNullInt(int fila, int colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()==0 || sValor.equals("null")) {
			// Integer.MIN_VALUE marks a missing value, so a real value equal to it can't be told
			// apart.
			return Integer.MIN_VALUE;
		}

		return Integer.parseInt(sValor);		
	}
	public float getFloat(int fila, int colu) throws NumberFormatException { return Float.valueOf(getString(fila, colu)).floatValue(); }
	public float getNullFloat(int fila, int colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		// Float.MIN_VALUE is the smallest positive float, not a negative number, so callers must
		// compare for equality to detect a missing value; the same holds for Double.MIN_VALUE.
		if (sValor==null || sValor.length()==0 || sValor.equals("null")) return Float.MIN_VALUE;

		return Float.valueOf(getString(fila, colu)).floatValue();
	}
	public long getLong(int fila, int colu)  throws NumberFormatException { return Long.parseLong(getString(fila,colu)); }
	public long getNullLong(int fila, int colu)  throws NumberFormatException {		
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()==0 || sValor.equals("null")) return Long.MIN_VALUE;

		return Long.parseLong(getString(fila,colu));
	}
	public double getDouble(int fila, int colu) throws NumberFormatException { return Double.valueOf(getString(fila,colu)).doubleValue(); }
	public double getNullDouble(int fila, int colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()==0 || sValor.equals("null")) return Double.MIN_VALUE;

		return Double.valueOf(getString(fila,colu)).doubleValue(); 
	}
	public TdiQuickInstant getInstant(int fila, int colu) { 
		String fecha = getString(fila,colu);

		if (fecha==null || fecha.length()<=0) return null;  

		// Parses the ISO 8601 text the main constructor wrote for date and timestamp columns.
		return new TdiQuickInstant(getString(fila,colu)); 
	}


	public boolean isNull(int fila, String colu) { 
		// getColumnPosition returns a negative position when no column has that name.
		int numColu = getMetaData().getColumnPosition( colu);
		if (numColu<0) 
			return true;
		return isNull(fila, numColu);		
	}	
	public String getString(int fila, String colu) { 
		int numColu = getMetaData().getColumnPosition( colu);
		if (numColu<0) 
			return "Column " + colu + " not found";
		return getString(fila, numColu);		
	}
	public String getNotNullString(int fila, String colu) {
		int numColu = getMetaData().getColumnPosition( colu);
		if (numColu<0) 
			return "Column " + colu + " not found";
		return getNotNullString(fila, numColu); 
	}
	public char getChar(int fila, String colu) { 
		String sValor = getString(fila, colu);
		
		// Unlike getChar by index, an empty or null cell gives a blank instead of failing on
		// charAt(0).
		if (sValor==null || sValor.length()<=0) return ' ';  

		return sValor.charAt(0); 
	}
	public int getInt(int fila, String colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()<=0) return 0;   

		return Integer.parseInt(sValor);
	}
	public int getNullInt(int fila, String colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()<=0) return Integer.MIN_VALUE;   

		return Integer.parseInt(sValor);
	}
	public float getFloat(int fila, String colu) throws NumberFormatException {
		String sValor = getString(fila, colu); 

		if (sValor==null || sValor.length()<=0) return (float)0.0;   

		return Float.valueOf(sValor).floatValue(); 
	}
	public float getNullFloat(int fila, String colu) throws NumberFormatException {
		String sValor = getString(fila, colu); 

		if (sValor==null || sValor.length()<=0) return Float.MIN_VALUE;   

		return Float.valueOf(sValor).floatValue(); 
	}	
	public long getLong(int fila, String colu)  throws NumberFormatException {
		String sValor = getString(fila, colu); 

		if (sValor==null || sValor.length()<=0) return (long)0;   

		return Long.parseLong(sValor); 
	}
	public long getNullLong(int fila, String colu)  throws NumberFormatException {
		String sValor = getString(fila, colu); 

		if (sValor==null || sValor.length()<=0) return Long.MIN_VALUE;   

		return Long.parseLong(sValor); 
	}
	public double getDouble(int fila, String colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()<=0) return 0.0D;

		return Double.valueOf(getString(fila,colu)).doubleValue(); 
	}
	public double getNullDouble(int fila, String colu) throws NumberFormatException {
		String sValor = getString(fila, colu);

		if (sValor==null || sValor.length()<=0) return Double.MIN_VALUE;

		return Double.valueOf(getString(fila,colu)).doubleValue(); 
	}
	public TdiQuickInstant getInstant(int fila, String colu) { 
		String fecha = getString(fila,colu);

		if (fecha==null || fecha.length()<=0) return null;  

		return new TdiQuickInstant(getString(fila,colu)); 
	}


	/**
	 * Writes one line per row with a space after each cell; null cells appear as the text "null".
	 * A final line gives the row count.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("");
		
		for (int i = 0; i < _numRecords; i++) {  // with this "for" the records' output will be done one by one
			for (int j = 0; j < getMetaData().getColumnCount(); j++) {  // with this "for" the atributes' output will be done for each register
				s.append( _records[i][j]);
				s.append( " ");
			}
			
			s.append('\n');  // goes down one line
		}
		
		s.append("\nTotal : ");
		s.append(_numRecords);
		s.append('\n');
		
		return s.toString();
	}

	/**
	 * Writes each row as one "name   value" line per column, with dashed separators between rows
	 * and at the end, followed by the row count.
	 */
	public String prettyPrint() {
		StringBuffer s = new StringBuffer("");
		
		for (int i = 0; i < _numRecords; i++) {
			s.append("-----------------------------------------\n"); // separador
			
			for (int j = 0; j < getMetaData().getColumnCount(); j++) {
				s.append( getMetaData().getColumnName(j));
				s.append( "   ");
				s.append( _records[i][j]);
				
				s. append('\n');
			}
		}
		
		s.append("-------------------------------------------\n"); // final : separador
		s.append("\nTotal : ");
		s.append(_numRecords);
		s.append('\n');
		
		return s.toString();
	}
}
