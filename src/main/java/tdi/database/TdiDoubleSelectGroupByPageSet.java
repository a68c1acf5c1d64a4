package tdi.database;

import java.io.DataInputStream;

/** 
* Clase para paginacion de datos con Oracle y sistemas JAVA (sin cursores en BD)
* 
* Para facilitar el calculo del numero total de paginas esta clase sobreescribe el 
* metodo refresh
*/
public class TdiDoubleSelectGroupByPageSet extends TdiPageSet
{	
	/**
	 * Tamaño de las paginas 	
	 */	
	protected int _pageSize;
	
	/**
	 * -1 means not counted yet. Once counted it holds the number of groups, not rows.
	 */
	protected int _numRecords=-1;
	
	/**
	 * One row per group. Columns 0..k-1 hold the group field values and column k, k being the
	 * number of group fields, holds that group's row count as text.
	 */
	protected String[][] _contents=null;
	/**
	 * Create a pageset
	 */
	public TdiDoubleSelectGroupByPageSet(TdiDatabaseTransaction t,String query,String[] groupFields,Object[] params,int pageSize,String[] infoFields) throws Exception
	{
		super(query,params,infoFields);
		_pageSize=pageSize;
		_groupFields=groupFields;
		_contents=new String[0][0];
		refresh(t);
	}// TdiDoubleSelectGroupByPageSet
				
	public TdiDoubleSelectGroupByPageSet(TdiDatabaseTransaction t,String query,Object[] params,int pageSize,String[] infoFields) throws Exception
	{
		super(query,params,infoFields);
		_pageSize=pageSize;
		_groupFields=new String[0];
		_contents=new String[0][0];
		refresh(t);
	}// TdiDoubleSelectGroupByPageSet
	
	public TdiDoubleSelectGroupByPageSet(TdiDatabaseTransaction t,String fields,String tables,String condition,Object[] params,int pageSize,String[] infoFields) throws Exception
	{
		super("SELECT "+fields+" FROM "+tables+" "+condition,params,infoFields);
		_pageSize=pageSize;		
		_fields=fields;
		_tables=tables;
		_condition=" "+condition;
		_groupFields=new String[0];
		_contents=new String[0][0];
		refresh(t);
	}// TdiDoubleSelectGroupByPageSet

	/**
	 * Errors are swallowed and partial text is returned. getNumRecords(null) works only because
	 * the constructor's refresh has already cached the count.
	 */
	public String toString()
	{
		StringBuffer b=new StringBuffer();
		
		try
		{
			b.append("TdiDoubleSelectPageSet:\n");
			b.append("\tQUERY:");b.append(_query);b.append('\n');
			b.append("\tFIELDS:");b.append(_fields);b.append('\n');
			b.append("\tTABLES:");b.append(_tables);b.append('\n');
			b.append("\tCONDITION:");b.append(_condition);b.append('\n');			
			b.append("\tPAGE SIZE:");b.append(getPageSize());b.append('\n');			
			b.append("\tCURRENT PAGE:");b.append(getCurrentPage());b.append('\n');
			b.append("\tNUM RECORDS:");b.append(getNumRecords(null));b.append('\n');
			b.append("\tNUM PAGES:");b.append(getNumPages(null));b.append('\n');
		}
		catch(Exception ex) {	}
		
		return b.toString();
	}// toString
	
	/**
	 * Pages are made of whole groups, so a group never spans two pages. With pageSize 2 and group
	 * counts [3,1,4,2,5], page 2 gives inicio=4 and fin=10, which is rows 5..10. A page past the
	 * last one indexes beyond _contents and throws.
	 */
	public TdiQueryResult getPage(TdiDatabaseTransaction t,int page) throws Exception
	{
		int inicio=0;
		int cont=0;
		for (cont=0;cont<(page-1)*_pageSize;cont++)
		{
			inicio+=Integer.parseInt(_contents[cont][_groupFields.length]);
		}
		
		int fin=inicio;
		for (;cont<page*_pageSize && cont<_contents.length;cont++) fin+=Integer.parseInt(_contents[cont][_groupFields.length]);
				
		TdiQueryResult result=getRows(t,inicio,fin);
		
		// Set only after the query succeeds, so a failed fetch keeps the previous current page.
		_currentPage=page;

		return result;
	}// getPage
	
	/**
	 * Filas inicio+1 .. fin (desde 1) de la consulta, en Oracle con ROWNUM y en PostgreSQL con
	 * OFFSET/LIMIT.
	 */
	protected TdiQueryResult getRows(TdiDatabaseTransaction t,int inicio,int fin) throws Exception
	{
		StringBuffer sql=new StringBuffer();
		
		if (t.getDBMS()==1) // Oracle
		{				
			// ROWNUM starts at 1, hence the exclusive lower bound "fila > inicio" and the
			// inclusive "fila <= fin".
			sql.append("SELECT * FROM ( SELECT datos.*,ROWNUM fila FROM ( SELECT ");
			sql.append(_fields);
			sql.append(" FROM ");
		
			sql.append(_tables);
						
			if (_condition.length()>0) sql.append(_condition);				
		
			sql.append(") datos) WHERE fila > ");
			sql.append(inicio);
			sql.append(" AND fila <= ");
			sql.append(fin);
		}// if
		else // PostgreSQL
		{
			if (t.getDBMS()==3)
			{				
				sql.append(" SELECT ");
				sql.append(_fields);
				sql.append(" FROM ");
				
				sql.append(_tables);
							
				if (_condition.length()>0) sql.append(_condition);				
			
				// Selects the same rows as the ROWNUM form: it skips inicio rows and takes
				// fin-inicio rows.
				sql.append(" OFFSET ");
				sql.append(inicio);
				sql.append(" LIMIT ");
				sql.append(fin-inicio);				
			}// if
			else throw new Exception(this.getClass().getName()+" Base de datos con identificador "+t.getDBMS()+" no soportada ");
		}// else
		
		TdiQueryResult result=null;
		
		if (_params!=null && _params.length>0) result=t.query(sql.toString(),_params);
		else result=t.query(sql.toString());
		
		return result;
	}// getRows
	
	/**
	 * fin is the total of all group counts, so the range covers every row.
	 */
	public TdiQueryResult getAllPages(TdiDatabaseTransaction t) throws Exception
	{
		int inicio=0;
		int fin=0;
		for (int i=0;i<_contents.length;i++)fin+=Integer.parseInt(_contents[i][_groupFields.length]);
				
		return getRows(t,inicio,fin);
	}// getAllPages
		
	/**
	 * Returns the cached value without touching t, so t may be null only after a count has run.
	 */
	public int getNumRecords(TdiDatabaseTransaction t) throws Exception
	{
      if (_numRecords>=0) return _numRecords;
      // else
	  
	  StringBuffer sql=new StringBuffer();
	  
	  sql.append("SELECT count(*) cuenta ");
	  
	  for (int i=0;i<_groupFields.length;i++)
      {
	  	sql.append(", ");
	  	sql.append("datos."+_groupFields[i]);
      }// for
      	  	  	  
	  sql.append(" FROM ( ");
	  sql.append(_query);
	  sql.append(" ) datos ");

	  // The groups come back ordered by the group fields, the order the main query must follow.
	  if (_groupFields.length>0) sql.append(" GROUP BY ");
	  int groupStart=sql.length();

      for (int i=0;i<_groupFields.length;i++)
	  {
	  	sql.append(_groupFields[i]);

      	if (i<_groupFields.length-1) sql.append(", ");
	  }// for
	  if (_groupFields.length>0) sql.append(" ORDER BY "+sql.substring(groupStart));
	         
      TdiQueryResult result=null;
	
	  if (_params!=null && _params.length>0) result=t.query(sql.toString(),_params);
	  else result=t.query(sql.toString());
	  if (result.getNumRecords()>0) 
      {
      	_numRecords=result.getNumRecords();
      	_contents=new String[result.getNumRecords()][_groupFields.length+1];
        for (int i=0;i<_numRecords;i++)
        {
        	for (int j=0;j<_groupFields.length;j++)
        	{
        		_contents[i][j]=result.getString(i,_groupFields[j]);
        	}// for j
        	// Kept as text and parsed with Integer.parseInt wherever page bounds are computed.
        	_contents[i][_groupFields.length]=result.getString(i,"cuenta");
         }// for i
      }// if
	  else
	  {
		_numRecords=0;
      	_contents=new String[0][0];	  		
      }// else
	  
	  return _numRecords;
   }// getNumRecords
	
	public int getPageSize() {return _pageSize;}

	/**
	 * Forces a fresh count and returns to page 1.
	 */
	public void refresh(TdiDatabaseTransaction t) throws Exception
	{
		// aseguramos que se vuelve a contar el numero total de registros
		_numRecords=-1;
		getNumRecords(t);
		_currentPage=1;
	}// refresh
	
	public TdiQueryResult getInfoFieldsForPage(TdiDatabaseTransaction t,int page) throws Exception
	{		
		if (page<=0 || page>getNumPages(t)) throw new Exception(this.getClass().getName()+".getInfoFieldsForPage() Pagina "+page+" no existe");		
		else
		{
			TdiQueryResult info=getInfoFieldsForPage(t);
			
			// devolvemos un TdiQueryResult que contiene en la posicion 0 el contenido de la pagina que se pide

			int inicio=page-1; // le ponemos el mismo inicio y fin
			TdiQueryResult pageResult=new TdiQueryResult(info,inicio,inicio,t.getPool());
			return pageResult;				
		}// else
	}// getInfoFieldsForPage
	
	/**
	 * One row per page holding the info fields of the page's first row, pages being made of whole
	 * groups.
	 */
	public TdiQueryResult getInfoFieldsForPage(TdiDatabaseTransaction t) throws Exception
	{
		if (_infoFields.length==0) throw new Exception(this.getClass().getName()+".getInfoFieldsForPage() No se han definido campos de informacion");
		// The first call's result is cached; later calls reuse it even if the data or the
		// transaction changed, until _infoResult is reset.
		if (_infoResult==null)
		{
			// First row (from 0) of every page. With pageSize 2 and counts [3,1,4,2,5] these are
			// 0, 4 and 10.
			int numPages=getNumPages(t);
			int[] rows=new int[numPages];
			for (int i=1;i<numPages;i++)
			{
				rows[i]=rows[i-1];
				for (int cont=(i-1)*_pageSize;cont<i*_pageSize;cont++) rows[i]+=Integer.parseInt(_contents[cont][_groupFields.length]);
			}// for
			
			StringBuffer sql=new StringBuffer();
			sql.append("SELECT ");
			for (int i=0;i<_infoFields.length;i++) 
			{
				if (i>0) sql.append(',');
				sql.append(_infoFields[i]);
			}// for
			sql.append(" FROM ");
			sql.append(_tables);
			sql.append(_condition);									
			if (t.getDBMS()==1) // Oracle: solo las filas que empiezan pagina
			{
				sql.insert(0,"SELECT * FROM (SELECT datos.*,rownum fila FROM (");
				sql.append(") datos ) ");
				for (int i=0;i<numPages;i++)
				{
					sql.append(i==0 ? " WHERE " : " OR ");
					sql.append(" fila = ");
					sql.append(rows[i]+1);
				}// for
			}// if
			else if (t.getDBMS()!=3) throw new Exception(this.getClass().getName()+" Base de datos con identificador "+t.getDBMS()+" no soportada ");
			if (_params!=null && _params.length>0) _infoResult=t.query(sql.toString(),_params);
			else _infoResult=t.query(sql.toString());
			// PostgreSQL: se leen todas y se escogen las que empiezan pagina
			if (t.getDBMS()==3) _infoResult=new TdiQueryResult(_infoResult,rows,t.getPool());
		}// if
		return _infoResult;
	}// getInfoFieldsForPage				
	
	protected String[] _groupFields=null;	

	//--------------------------------------------------------------------------------
	// SOLO PARA PRUEBAS
	//--------------------------------------------------------------------------------	
	public static void main(String[] args) throws Exception
	{		
		TdiPoolDatabase db=null;
		TdiDatabaseTransaction transaction=null;

		try
		{
			db=new TdiPoolDatabase("/tdi/database/test.properties");

			DataInputStream dis=new DataInputStream(System.in);
			System.out.print("Sentencia SELECT:");
			System.out.flush();

			String select=dis.readLine();			      			

			// This fixed statement replaces the line read above.
			select="SELECT EMP_AYN, EMP_NOR FROM  FOR_CURSOS, FOR_SOLICITUDES, FOR_CONVOCATORIAS, TPERSONAL where FOR_SOLICITUDES.SOL_EST='A'   and FOR_SOLICITUDES.SOL_CUR=FOR_CURSOS.CUR_COD   and FOR_SOLICITUDES.SOL_CON=FOR_CONVOCATORIAS.CON_COD   and FOR_CONVOCATORIAS.CON_CUR=FOR_CURSOS.CUR_COD   and FOR_SOLICITUDES.SOL_NOR=TPERSONAL.EMP_NOR   and (TPERSONAL.EMP_TEM = 'BEC' or TPERSONAL.EMP_TEM = 'TID' )  and TPERSONAL.EMP_FBA is NULL  and FOR_CONVOCATORIAS.CON_EJE >= '01/01/1992' and FOR_CONVOCATORIAS.CON_EJE <= '01/01/1993' and FOR_SOLICITUDES.SOL_TIP = 'C'  order by TPERSONAL.EMP_AYN";
		
			System.out.println(select);

			System.out.print("Tamano de la pagina:");
			System.out.flush();

			String strPageSize=dis.readLine();
			int pageSize=Integer.parseInt(strPageSize);
			
			// obtenemos un identificador de transaccion
			transaction=db.begin();

			String[] infoFields={"EMP_AYN"};
			String[] groupFields={"EMP_AYN","EMP_NOR"};
			TdiPageSet ps=new TdiDoubleSelectGroupByPageSet(transaction,select,groupFields,new Object[]{},pageSize,infoFields);			

			System.out.println(ps);
			TdiQueryResult info=ps.getInfoFieldsForPage(transaction);
			for (int i=0;i<info.getNumRecords();i++) System.out.println("Pagina "+i+": desde "+info.getString(i,"EMP_AYN"));			

			while (true)
			{			
				System.out.println("Numero de paginas: "+info.getNumRecords());
				System.out.print("Ver pagina:");
				System.out.flush();
					
				String strPage=dis.readLine();
				int page=Integer.parseInt(strPage);

				// Zero or a negative number ends the loop and commits the transaction.
				if (page<=0) break;
				else
				{
					TdiQueryResult result=ps.getPage(transaction,page);
					System.out.println(result.prettyPrint());

					System.out.println("Todos los datos");
					// ver todos los datos
					TdiQueryResult resultAll=((TdiDoubleSelectGroupByPageSet) ps).getAllPages(transaction);
					System.out.println(resultAll.prettyPrint());										
				}// else
			}// while

			if (transaction!=null) transaction.commit();
		}
		catch(Exception ex)
		{
			if (transaction!=null) transaction.rollback();
			ex.printStackTrace();
		}
	}// main	
}// class
