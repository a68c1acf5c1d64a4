package tdi.database;

import java.io.DataInputStream;

/**
 * TdiKeyPageSet es un TdiPageSet que utiliza un primer SELECT que
 * devuelve los valores de la clave primaria de los registros correspondientes
 * y un segundo SELECT que devuelve los registros asociados a las claves
 * de la página pedida.
 */
public class TdiKeyPageSet extends TdiPageSet {

	/** El número de registros por página */
	protected int _pageSize;
	
	/** Un array con los valores de las claves primarias de los registros */
	private String[] _keys;
	
	/** El nombre del campo que será la clave */
	private String _keyName;
	
	/** Indica si la tabla debe reejecutar la consulta al descubrir una que ha sido borrada
	 * cuando se pide una página. */
	protected boolean _refreshOnDelete;
	
	/**
	 * Constructor
	 * <br>En caso de que no se especifiquen los campos, etc.,
	 * no se podrá utilizar getIterator()
	 * @param t El TdiDatabaseTransaction a usar
	 * @param q El SELECT con el que deben haberse generado los objetos
	 * @param params Los parametros de la query
	 * @param keyName El nombre del campo que será utilizado como clave primaria
	 * @param ps El tamaño de las páginas
	 * @param v Indica si la tabla se reconstruirá al descubrir borrados al pedir una página
	 * @param iFields Campos a obtener cuando se recuper la información de cada página
	 */
	public TdiKeyPageSet(TdiDatabaseTransaction t,String q,Object[] params,
			String keyName, int ps, boolean v, String[] iFields)
		throws Exception {
		super(q, params, iFields);
		_pageSize = ps;
		_keyName = keyName;
		_refreshOnDelete=v;
		refresh(t);
	}
		
	/**
	 * Constructor
	 * @param t El TdiDatabaseTransaction a usar
	 * @param f Los campos
	 * @param tab Las tablas
	 * @param cond La condición SQL
	 * @param params Los parametros de la query
	 * @param keyName El nombre del campo que será utilizado como clave primaria
	 * @param ps El tamaño de las páginas
	 * @param v Indica si la tabla se reconstruirá al descubrir borrados al pedir una página
	 * @param iFields Campos a obtener cuando se recuper la información de cada página
	 */
	public TdiKeyPageSet(TdiDatabaseTransaction t,String f,String tab,String cond,
			Object[] params,String keyName,int ps,boolean v,String[] iFields)
		throws Exception {
		super(new StringBuffer("SELECT ").append(f).append(" FROM ").append(tab).
				append(" ").append(cond).toString(), params, iFields);
		_pageSize = ps;
		_keyName = keyName;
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
			b.append("\n\tKEY NAME:");
			b.append(_keyName);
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
			b.append('\n');
		}
		catch(Exception e) {}
		return b.toString();
	}

	/**
	 * Builds the base state without loading keys, so a subclass can set its own key fields before
	 * running its own refresh.
	 */
	protected TdiKeyPageSet(String query, Object[] params,String[] iFields) throws Exception {
		super(query,params,iFields);
	}
		

	/**
	 * Devuelve una página
	 * @param pageno El número de la página (desde 1)
	 * @return Un TdiQueryResult con los valores de la página
	 * @exception Si ocurre en error en la ejecución
	 */
	public TdiQueryResult getPage(TdiDatabaseTransaction t, int pageno)
		throws Exception {
		// An empty key list yields an empty result for page 1 instead of the out-of-range
		// exception.
		if(1==pageno && getNumPages(t)==0) //Hay 0 registros
			return new TdiQueryResult(t.getPool()); //Resultado vacio
		if(pageno<=getNumPages(t) && pageno>=0) {
			// The IN list carries no ORDER BY, so rows may come back in a different order than the
			// keys.
			String[] pageKeys = getPageKeys(t,pageno);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT ");
			sql.append(_fields);
			sql.append(" FROM ");
			sql.append(_tables);
			sql.append(" WHERE (");
			sql.append(_keyName);
			sql.append(" IN (");
			String nullKey="";
			for(int i=0;i<pageKeys.length;i++) {
				if(i>0)
					sql.append(',');
				//IN no encuentra NULL: una clave nula se busca con IS NULL
				if(pageKeys[i]==null) {
					sql.append("NULL");
					nullKey=" OR "+_keyName+" IS NULL";
					continue;
				}
				sql.append("'");
				//Se duplican las comillas para que la clave no rompa el literal
				sql.append(pageKeys[i].replace("'","''"));
				sql.append("'");
			}
			sql.append(')');
			sql.append(nullKey);
			sql.append(')');
			appendCondition(sql);
			TdiQueryResult result;
			// Key values go in as literals, so the only placeholders are still those of
			// _condition.
			if(_params!=null && _params.length>0)
				result = t.query(sql.toString(),_params);
			else
				result = t.query(sql.toString());
			// A row count other than the number of keys means the key list is stale. The keys are
			// reloaded and the same page is requested again, which throws if the page no longer
			// exists. Each key value must match exactly one row for the counts to agree.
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
	 * Añade la condición tras la selección por claves: lo que sigue a WHERE, hasta un GROUP BY u
	 * ORDER BY, se une con AND entre paréntesis, y una condición sin WHERE (ORDER BY...) se añade
	 * tal cual.
	 */
	protected void appendCondition(StringBuffer sql) {
		if(_condition.length()>0) { //A veces la clausula WHERE no existe
			String condition = new String(_condition);
			condition=condition.toUpperCase();
			// The uppercase copy only locates the keywords regardless of case, and the text
			// comes from the original to keep its case. For " where a = ? or b = ? order by a" the
			// index is 1, and " AND ( a = ? or b = ? ) order by a" is appended.
			int where = condition.indexOf("WHERE");
			if(where>=0) {
				int fin = condition.indexOf("GROUP BY", where);
				if(fin<0) fin = condition.indexOf("ORDER BY", where);
				if(fin<0) fin = condition.length();
				sql.append(" AND (");
				sql.append(_condition.substring(where+5, fin)); //Quitamos la palabra WHERE (5=longitud)
				sql.append(") ");
				sql.append(_condition.substring(fin));
			}
			else {
				sql.append(" ");
				sql.append(_condition);
			}
		}
	}

	/**
	 * Devuelve el número de registros totales
	 * @return El numero de records
	 * @exception Si ocurre en error en la ejecución
	 */
	public int getNumRecords(TdiDatabaseTransaction t) throws Exception {
		// No query runs; the count is the length of the key list loaded by refresh, so t may be
		// null.
		return _keys.length;
	}

	/**
	 * Devuelve el número de elementos por página
	 * @return El tamano de la pagina
	 */
	public int getPageSize() {
		return _pageSize;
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
		sql.append(_keyName);
		sql.append(" FROM ");
		sql.append(_tables);
		sql.append(_condition);
		TdiQueryResult result;
		if(_params!=null && _params.length>0)
			result = t.query(sql.toString(),_params);
		else
			result = t.query(sql.toString());
		// Every key of the result is held in memory, and only the first column of the key query is
		// read.
		_keys = new String[result.getNumRecords()];
		for(int i=0;i<_keys.length;i++)
			_keys[i] = result.getString(i,0);
		_currentPage = 1;
	}
	
	/**
	 * Devuelve un array con las claves correspondientes a los registros
	 * que se incluirán en una página.
	 * @param pageno Una página válida.
	 * @return Un array con los valores de las claves.
	 */
	public String[] getPageKeys(TdiDatabaseTransaction t, int pageno) throws Exception {
		// For 25 records and a page size of 10, page 2 takes indices 10 to 19. The last page takes
		// 25 % 10 = 5 keys, indices 20 to 24.
		int np=getNumPages(t),ps=getPageSize(),nr=getNumRecords(t);
		if(pageno<=np && pageno>0) {
			String[] keys;
			if(pageno==np && nr%ps!=0) //Ultima pagina con menos elementos
				keys=new String[nr%ps];
			else //Caso normal
				keys=new String[ps];
			for(int j=0,i=(pageno-1)*ps;i<pageno*ps && j<keys.length;j++,i++) {
				keys[j]= _keys[i];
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
			System.out.print("Tamano de la pagina:");
			System.out.flush();
			String strPageSize = dis.readLine();
			int pageSize = Integer.parseInt(strPageSize);
			t = db.begin();
			System.out.print("Nombre del campo clave:");
			System.out.flush();
			String keyName = dis.readLine();
			String[] infoFields = {"nombre"};
			TdiPageSet ps = new TdiKeyPageSet(t,select,new Object[0],keyName,pageSize,false,infoFields);

			System.out.println(ps);
			TdiQueryResult info = ps.getInfoFieldsForPage(t);
			for(int i=0;i<info.getNumRecords();i++)
				System.out.println(new StringBuffer("Pagina ").append(i).append(": desde ").
						append(info.getString(i,"nombre")).toString());

			while(true) {
				System.out.println(new StringBuffer("Numero de paginas: ").
					append(info.getNumRecords()).toString());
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
