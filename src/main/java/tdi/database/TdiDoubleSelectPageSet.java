package tdi.database;

import java.io.DataInputStream;

/**
 * DoubleSelectPageSet es un TdiPageSet que se consigue a través de dos SELECTs.
 * El primer SELECT recupera el número de registros de la consulta. Luego, al
 * ir pidiendo páginas, se lanzan otros SELECTs especiales que al combinarse con los
 * ROWNUM del SELECT externo, recuperan los registros necesarios para formar una página.
 */
public class TdiDoubleSelectPageSet extends TdiPageSet {
	
	/** El tamaño de las páginas en registros */
	protected int _pageSize;

	/** El número de registros del resultado */
	protected int _numRecords = -1;
	
	/**
	 * Constructor
	 * <br>En caso de que no se especifiquen los campos, etc.,
	 * no se podrá utilizar getIterator()
	 * @param t El TdiDatabaseTransaction que está usando el PageSet
	 * @param q El SELECT con el que deben haberse generado los objetos
	 * @param params Los parametros de la query
	 * @param ps El tamaño de las páginas
	 * @param iFields Campos a obtener cuando se recuper la información de cada página
	 */
	public TdiDoubleSelectPageSet(TdiDatabaseTransaction t,String q,Object[] params,
			int ps,String[] iFields)
		throws Exception {
		super(q,params,iFields);
		_pageSize = ps;
		refresh(t);
	}
	
	/**
	 * Constructor
	 * @param t El TdiDatabaseTransaction que está usando el PageSet
	 * @param f Los campos
	 * @param tab Las tablas
	 * @param cond La condición SQL
	 * @param params Los parametros de la query
	 * @param ps El tamaño de las páginas
	 * @param iFields Campos a obtener cuando se recuper la información de cada página
	 */
	public TdiDoubleSelectPageSet(TdiDatabaseTransaction t,String f,String tab,
			String cond,Object[] params,int ps,String[] iFields)
		throws Exception {
		super(new StringBuffer("SELECT ").append(f).append(" FROM ").append(tab).
				append(" ").append(cond).toString(),params,iFields);
		_pageSize = ps;
		_fields = f;
		_tables = tab;
		_condition = " "+cond;
		refresh(t);
	}

	/**
	 * Devuelve una página
	 * @param t El TdiDatabaseTransaction que está usando el PageSet
	 * @return Un TdiQueryResult con los valores de la página
	 * @param pageno El número de la página (desde 1)
	 * @exception Si ocurre en error en la ejecución
	 */	
	public TdiQueryResult getPage(TdiDatabaseTransaction t,int pageno)
		throws Exception {
		// Pages count from 1. For pageno 3 and a page size of 10, inicio is 20 and fin is 30. The
		// Oracle branch keeps fila 21 to 30, and the PostgreSQL branch skips 20 rows and takes 10.
		int inicio = (pageno-1)*_pageSize, fin = pageno*_pageSize;
		StringBuffer sql = new StringBuffer();
		TdiQueryResult result;
		if(t.getDBMS()==1) { //Oracle
			// ROWNUM is numbered as rows leave the inner query, so the range test needs an outer
			// layer. Filtering ROWNUM > n in the same query never matches any row. Each returned
			// row also carries the extra column fila.
			sql.append("SELECT * FROM ( SELECT datos.*,ROWNUM AS fila FROM ( SELECT ");
			sql.append(_fields);
			sql.append(" FROM ");
			sql.append(_tables);
			if(_condition.length()>0) //A veces la clausula WHERE no existe
				sql.append(_condition);
			sql.append(") datos) WHERE fila > ");
			sql.append(inicio);
			sql.append(" AND fila <= ");
			sql.append(fin);
		}
		else if(t.getDBMS()==3) { //PostgreSQL
			sql.append(" SELECT ");
			sql.append(_fields);
			sql.append(" FROM ");
			sql.append(_tables);
			if(_condition.length()>0)
				sql.append(_condition);
			sql.append(" OFFSET ");
			sql.append(inicio);
			sql.append(" LIMIT ");
			sql.append(_pageSize);
		}
		else
			throw new Exception(new StringBuffer(getClass().getName()).
						append(" Base de datos con identificador ").
						append(t.getDBMS()).append(" no soportada ").toString());
		// The page bounds go in as literals, so the only placeholders are those in _condition. The
		// same _params therefore fit both this query and the count.
		if(_params!=null && _params.length>0)
			result=t.query(sql.toString(),_params);
		else
			result=t.query(sql.toString());
		// Set only after the query has returned, so a failed query leaves the current page as it
		// was.
		_currentPage=pageno;
		return result;
	}
	
	/**
	 * Devuelve el número de registros totales
	 * @param t El TdiDatabaseTransaction que está usando el PageSet
	 * @return El numero de records
	 * @exception Si ocurre en error en la ejecución
	 */
	public int getNumRecords(TdiDatabaseTransaction t)
		throws Exception {
		// -1 marks a count not yet taken; 0 is a valid cached count for an empty result.
		if(_numRecords>=0) //Ya tenemos el valor
			return _numRecords;
		else {  //Tenemos que recuperarlo
			// Se cuenta sobre la consulta completa como subselect, de modo que ORDER BY y
			// GROUP BY de la condición no alteran la cuenta
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT COUNT(*) AS cuenta FROM ( SELECT ");
			sql.append(_fields);
			sql.append(" FROM ");
			sql.append(_tables);
			if(_condition.length()>0) //A veces la clausula WHERE no existe
				sql.append(_condition);
			sql.append(" ) datos");
			TdiQueryResult result;
			if(_params!=null && _params.length>0)
				result = t.query(sql.toString(),_params);
			else
				result = t.query(sql.toString());
			//El COUNT devuelve una única fila con el total
			if(result.getNumRecords()>0)
				_numRecords=Integer.parseInt(result.getString(0,0).trim());
			else
				_numRecords=0;
		}
		return _numRecords;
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
	 * @param t La transacción en la que se debe realizar el proceso
	 * @exception Si ocurre cualquier excepción durante el proceso.
	 */
	public void refresh(TdiDatabaseTransaction t)
		throws Exception {
		//Obliga a que se reinicie el número de registros y se haga el count.
		_numRecords=-1;
		// Runs the COUNT now, so the constructors fail early on a bad query. Later calls,
		// including toString with a null transaction, then read the cached value.
		getNumRecords(t);
		_currentPage = 1;
	}

	/**
	 * Se genera un string con los datos del PageSet. Útil para el debug.
	 * @return El string generado
	 */	
	public String toString() {
		StringBuffer b = new StringBuffer();
		try {
			b.append("TdiDoubleSelectPageSet:\n");
			b.append("\tQUERY:");
			b.append(_query);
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
			b.append('\n');
		}
		catch(Exception e) {}
		return b.toString();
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
			String[] infoFields = {"nombre"};
			// An empty parameter array, so every query takes the branch without parameters.
			TdiPageSet ps = new TdiDoubleSelectPageSet(t,select,new Object[0],pageSize,infoFields);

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
				// Zero or a negative number ends the loop and commits the transaction.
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
