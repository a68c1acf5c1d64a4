package tdi.database;

import java.io.DataInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * TdiMultipleKeyPageSet es similar a TdiKeyPageSet, pero tiene la
 * particularidad de que permite que la clave del SELECT esté compuesta
 * por varios elementos de la fila.
 */
public class TdiMultipleKeyPageSet extends TdiKeyPageSet {

	/** Nombre de los campos que son la clave */
	private String[] _keyNames;

	/** Un array con los valores de las claves de los registros */
	private String[][] _multipleKeys;

	/**
	 * Constructor
	 * <br>En caso de que no se especifiquen los campos, etc.,
	 * no se podrá utilizar getIterator()
	 * @param t El TdiDatabaseTransaction a usar
	 * @param q El SELECT con el que deben haberse generado los objetos
	 * @param params Los parametros de la query
	 * @param keyNames Los nombres de los campos que serán utilizado como clave primaria
	 * @param ps El tamaño de las páginas
	 * @param v Indica si la tabla se reconstruirá al descubrir borrados al pedir una página
	 * @param iFields Campos a obtener cuando se recuper la información de cada página
	 */
	public TdiMultipleKeyPageSet(TdiDatabaseTransaction t,String q,Object[] params,
			String[] keyNames, int ps, boolean v, String[] iFields)
		throws Exception {
		// This calls the protected parent constructor, which loads no keys. refresh runs at the
		// end because it needs _keyNames.
		super(q,params,iFields);
		_pageSize = ps;
		_query = q;
		_keyNames = keyNames;
		_refreshOnDelete=v;
		// Must run before refresh, which builds the key query from _tables and _condition.
		parseFields(_query);
		refresh(t);
	}

	/**
	 * Constructor
	 * @param t El TdiDatabaseTransaction a usar
	 * @param f Los campos
	 * @param tab Las tablas
	 * @param cond La condición SQL
	 * @param params Los parametros de la query
	 * @param keyNames Los nombres de los campos que serán utilizado como clave primaria
	 * @param ps El tamaño de las páginas
	 * @param v Indica si la tabla se reconstruirá al descubrir borrados al pedir una página
	 * @param iFields Campos a obtener cuando se recuper la información de cada página
	 */
	public TdiMultipleKeyPageSet(TdiDatabaseTransaction t,String f,String tab,String cond,
			Object[] params,String[] keyNames,int ps,boolean v,String[] iFields)
		throws Exception {
		super(new StringBuffer("SELECT ").append(f).append(" FROM ").append(tab).
				append(" ").append(cond).toString(), params, iFields);
		_pageSize = ps;
		_query = new StringBuffer("SELECT ").append(f).append(" FROM ").append(tab).
				append(" ").append(cond).toString();
		_keyNames = keyNames;
		_fields = f;
		_tables = tab;
		_condition = " "+cond;
		_refreshOnDelete=v;
		refresh(t);
	}

	/**
	 * Se genera un string con los datos del PageSet. Útil para el debug.
	 * @return El string generado
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		try {
			b.append("TdiKeyPageSet:\n");
			b.append("\tQUERY:");
			b.append(_query);
			b.append("\n\tKEY NAMES:");
			// Each name is followed by a comma, including the last, and String.valueOf prints a
			// null name as "null".
			for(int i=0;i<_keyNames.length;i++) {
				b.append(new StringBuffer(String.valueOf(_keyNames[i])).append(",").toString());
			}
			b.append("\n\tFIELDS:");
			b.append(_fields);
			b.append("\n\tTABLES:");
			b.append(_tables);
			b.append("\n\tCONDITION:");
			b.append(_condition);
			b.append("\n\tPAGE SIZE:");
			b.append(getPageSize());
			b.append("\n\tCURRENT PAGE:");
			b.append(getCurrentPage());
			b.append("\n\tNUM RECORDS:");
			b.append(getNumRecords(null));
			b.append("\n\tNUM PAGES:");
			b.append(getNumPages(null));
			b.append("\n\tREFRESH ON DELETE:");
			b.append(_refreshOnDelete);
			b.append("\n");
		}
		catch(Exception e) {}
		return b.toString();
	}

	/**
	 * Devuelve una página
	 * @param pageno El número de la página (desde 1)
	 * @return Un TdiQueryResult con los valores de la página
	 * @exception Si ocurre en error en la ejecución
	 */
	public TdiQueryResult getPage(TdiDatabaseTransaction t, int pageno)
		throws Exception {
		if(pageno<=getNumPages(t) && pageno>0) {
			String[][] pageKeys = getPageMultipleKeys(t,pageno);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append(_fields);
			sql.append(" FROM ");
			sql.append(_tables);
			sql.append(" WHERE (");
			// One parenthesized group per row, joined by OR. For keys a and b and two rows, the
			// clause is ((a = '1') AND (b = 'x')) OR ((a = '2') AND (b = 'y')).
			for(int i=0;i<pageKeys.length;i++) {
				if(i>0)
					sql.append(" OR ");
				sql.append("(");				
				for(int j=0;j<_keyNames.length;j++) {
					if(j>0)
						sql.append(" AND ");
					sql.append("(");
					sql.append(_keyNames[j]);
					if(pageKeys[i][j]==null)
						sql.append(" IS NULL");
					else {
						sql.append(" = '");
						//Se duplican las comillas para que la clave no rompa el literal
						sql.append(pageKeys[i][j].replace("'","''"));
						sql.append("'");
					}
					sql.append(")");				
				}
				sql.append(")");				
			}
			sql.append(")");
			// The key literals hold no placeholders, so the only ones are those of _condition.
			appendCondition(sql);
			TdiQueryResult result;
			if(_params!=null && _params.length>0)
				result = t.query(sql.toString(),_params);
			else
				result = t.query(sql.toString());
			// As in the parent, a mismatch reloads the keys and asks for the same page again. Each
			// key combination must therefore match exactly one row.
			if(_refreshOnDelete && result.getNumRecords()!=pageKeys.length) {
				refresh(t);
				return getPage(t,pageno);
			}
			_currentPage=pageno;
			return result;
		}
		else
			throw new Exception(new StringBuffer("La pagina ").append(pageno).
								append(" solicitada no existe (1 .. ").append(getNumPages(t)).append(")").toString());
	}


	/**
	 * Devuelve el número de registros totales
	 * @return El numero de records
	 * @exception Si ocurre en error en la ejecución
	 */
	public int getNumRecords(TdiDatabaseTransaction t) throws Exception {
		// Served from the loaded key array; no query runs, so t may be null.
		return _multipleKeys.length;
	}

	/**
	 * Fuerza la aplicación de los filtros y establece la página
	 * actual en la primera
	 * @param t La transacción en la que se deberá realizar la recarga
	 * @exception Si ocurre cualquier excepción durante el proceso.
	 */
	public void refresh(TdiDatabaseTransaction t)
		throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		for(int i=0;i<_keyNames.length;i++) {
			if(i>0)
				sql.append(" , ");
			sql.append(_keyNames[i]);
		}
		sql.append(" FROM ");
		sql.append(_tables);
		sql.append(_condition);
		TdiQueryResult result;
		// _params is never null here: the parent constructor turns a null into an empty array.
		result = t.query(sql.toString(),_params);
		// Values are read by column name, so each key name must equal a column label of the key
		// query as the database reports it.
		_multipleKeys = new String[result.getNumRecords()][_keyNames.length];
		for(int i=0;i<_multipleKeys.length;i++)
			for(int j=0;j<_keyNames.length;j++)
				_multipleKeys[i][j] = result.getString(i,_keyNames[j]);
		_currentPage = 1;
	}

	/**
	 * Devuelve un array con las claves correspondientes a los registros
	 * que se incluirán en una página.
	 * @param pageno Una página válida.
	 * @return Un array con los valores de las claves.
	 */
	private String[][] getPageMultipleKeys(TdiDatabaseTransaction t, int pageno) throws Exception {
		int np=getNumPages(t),ps=getPageSize(),nr=getNumRecords(t);
		if(pageno<=np && pageno>0) {
			String[][] keys;
			if(pageno==np && nr%ps!=0) //Ultima pagina con menos elementos
				keys=new String[nr%ps][_keyNames.length];
			else //Caso normal
				keys=new String[ps][_keyNames.length];
			// For 7 records and a page size of 3, page 2 takes rows 3 to 5. The last page takes 7
			// % 3 = 1 row, index 6.
			for(int j=0,i=(pageno-1)*ps;i<pageno*ps && j<keys.length;j++,i++) {
				for(int k=0;k<_keyNames.length;k++)
					keys[j][k]= _multipleKeys[i][k];
			}
			return keys;
		}
		else
			/* El número de página está fuera del rango, por
			 * lo que se lanza una excepción. */
			throw new Exception(
				new StringBuffer("La pagina ").append(pageno).
					append(" solicitada no existe (1 .. ").append(np).toString());
	}

	/**
	 * Prueba
	 */

	public static void main(String[] args) throws Exception {
		TdiPoolDatabase db = null;
		TdiDatabaseTransaction t = null;
		try {
			db = new TdiPoolDatabase("/tdi/database/test.properties");

			DataInputStream dis = new DataInputStream(System.in);
			System.out.print("Sentencia SELECT:");
			System.out.flush();
			String select = dis.readLine();
			System.out.print("Nombre de los campos clave (separados por espacio):");
			System.out.flush();
			String strKeyNames = dis.readLine();
			// Key names are split on spaces only.
			StringTokenizer st = new StringTokenizer(strKeyNames," ");
			Vector v = new Vector();
			while(st.hasMoreTokens())
				v.addElement(st.nextToken());
			String[] keyNames = new String[v.size()];
			for(int i=0;i<keyNames.length;i++)
				keyNames[i] = (String)v.elementAt(i);
			System.out.print("Tamano de la pagina:");
			System.out.flush();
			String strPageSize = dis.readLine();
			int pageSize = Integer.parseInt(strPageSize);
			t = db.begin();
			// No info fields are given, so the loop shows the count from getNumPages instead of
			// one info row per page.
			TdiPageSet ps = new TdiMultipleKeyPageSet(t,select,new Object[0],keyNames,pageSize,false,new String[0]);

			System.out.println(ps);
			while(true) {
				System.out.println(new StringBuffer("Numero de paginas: ").
					append(ps.getNumPages(t)).toString());
				System.out.print("Ver pagina:");
				System.out.flush();
				String strPage = dis.readLine();
				int page = Integer.parseInt(strPage);
				if(page>0) {
					TdiQueryResult result = ps.getPage(t,page);

					System.out.println(result.prettyPrint());
				}
				else
					break;
			}
			if(t!=null)
				t.commit();
		}
		catch(Exception e) {
			if(t!=null)
				t.rollback();
			e.printStackTrace();
		}
	}
}
