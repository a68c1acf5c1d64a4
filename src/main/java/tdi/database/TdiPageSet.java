/*
 * Abstract base for paging through a SELECT query. The constructor splits the query text into
 * field list, table part and trailing condition. Subclasses supply page fetching, record count and
 * page size, while this class tracks the current page and derives the page count.
 * getInfoFieldsForPage builds a second query over the info fields that keeps one row per page
 * start, with SQL chosen by the DBMS code, and caches the result.
 */
package tdi.database;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TdiPageSet {
	/**
	 * Null params or infoFields become empty arrays, so later length checks need no null test.
	 * parseFields runs last and throws if the query has no SELECT or FROM.
	 */
	protected TdiPageSet(String query,Object[] params,String[] infoFields) throws Exception {
		_query=query;
		_params=params;
		if(_params==null) _params=new Object[0];
		_infoFields=infoFields;
		if(_infoFields==null) _infoFields=new String[0];
		parseFields(query);
		}
	abstract public TdiQueryResult getPage(TdiDatabaseTransaction tran,int page) throws Exception;
	public int getCurrentPage() {return _currentPage;}
	/**
	 * _currentPage changes before getPage is called, so it stays changed when getPage throws. No
	 * bound is checked here.
	 */
	public TdiQueryResult getPreviousPage(TdiDatabaseTransaction tran) throws Exception {
		_currentPage--;
		return getPage(tran,_currentPage);
		}
	public TdiQueryResult getNextPage(TdiDatabaseTransaction tran) throws Exception {
		_currentPage++;
		return getPage(tran,_currentPage);
		}
	/**
	 * Ceiling division: 25 records with page size 10 leaves 25 % 10 = 5, giving 25/10 + 1 = 3
	 * pages. 20 records gives exactly 2, and 0 records gives 0. A page size of zero throws
	 * ArithmeticException.
	 */
	public int getNumPages(TdiDatabaseTransaction tran) throws Exception {
		int num=getNumRecords(tran);
		int size=getPageSize();
		if(num % size == 0) return num/size;
		else return (num/size)+1;
		}
	abstract public int getNumRecords(TdiDatabaseTransaction tran) throws Exception;
	public abstract int getPageSize();
	public abstract void refresh(TdiDatabaseTransaction tran) throws Exception;
	/**
	 * After the first successful build, _infoResult is returned as cached, and nothing in this
	 * class clears it.
	 */
	public TdiQueryResult getInfoFieldsForPage(TdiDatabaseTransaction tran) throws Exception{
		if(_infoFields.length==0) throw new Exception(this.getClass().getName()+
		".getInfoFieldsForPage() No se han definido campos de informacion");
		if(_infoResult==null) {
			// For DBMS code 1, wraps the info select in a rownum subquery and keeps only the rows
			// that start a page. With page size 10 and 3 pages the filter is fila = 1 OR fila = 11
			// OR fila = 21.
			if(tran.getDBMS()==1) {
				StringBuffer query=new StringBuffer();
				query.append("SELECT * FROM (");
				query.append("SELECT datos.*,rownum AS fila FROM (");
				query.append("SELECT ");
				for(int i=0;i<_infoFields.length;i++) {
					if(i>0) query.append(",");
					query.append(_infoFields[i]);
					}
				query.append(" FROM ");
				query.append(_tables);
				query.append(_condition);
				query.append(") datos ) ");
				// With zero pages no WHERE is added, so every row of the info query comes back.
				if(getNumPages(tran)>0) {
					query.append(" WHERE ");
					for(int i=0;i<getNumPages(tran);i++) {
						if(i>0) query.append(" OR ");
						query.append(" fila = ");
						query.append(i*getPageSize()+1);
						}
					}
				if(_params.length>0) _infoResult=tran.query(query.toString(),_params);
				else _infoResult=tran.query(query.toString());
				return _infoResult;
				}
			else if(tran.getDBMS()==3) {
				StringBuffer query=new StringBuffer();
				query.append("SELECT ");
				for(int i=0;i<_infoFields.length;i++) {
					if(i>0) query.append(",");
					query.append(_infoFields[i]);
					}
				query.append(" FROM ");
				query.append(_tables);
				query.append(_condition);
				if(_params.length>0) _infoResult=tran.query(query.toString(),_params);
				else _infoResult=tran.query(query.toString());
				int[] rows=new int[getNumPages(tran)];
				for(int i=0;i<rows.length;i++) rows[i]=i*getPageSize();
				_infoResult=new TdiQueryResult(_infoResult,rows,tran.getPool());
				return _infoResult;
				}
			else throw new Exception(this.getClass().getName()+
			" Base de datos con identificador "+tran.getDBMS()+" no soportada ");
			}
		else return _infoResult;		
		}
	/**
	 * Page is 1-based, so page 3 passes index 2 as both bounds, picking that page's info row from
	 * the full result.
	 */
	public TdiQueryResult getInfoFieldsForPage(TdiDatabaseTransaction tran,int page) throws Exception {
		TdiQueryResult res=getInfoFieldsForPage(tran);
		int inicio=(page-1);
		int fin=inicio;
		TdiQueryResult resFract=new TdiQueryResult(res,inicio,fin,tran.getPool());
		return resFract;
		}
	/**
	 * Searches an uppercased copy but cuts the pieces from the original text, so their case is
	 * kept. FROM must be a whole word, while the condition keywords are plain substring matches
	 * tried in priority order, not by earliest position: a WHERE anywhere after FROM wins over an
	 * earlier GROUP. For "SELECT a FROM t ORDER BY a" this gives fields " a ", tables " t " and
	 * condition "ORDER BY a".
	 */
	protected void parseFields(String query) throws Exception {
		String myquery = new String(query);
		myquery=myquery.toUpperCase();
		int i_select=myquery.indexOf("SELECT",0);
		if(i_select<0) throw new Exception("No se encuentra SELECT");
		int i_from=indexOfWord(myquery,"FROM",i_select+"SELECT".length());
		if(i_from<0) throw new Exception("No se encuentra FROM");
		_fields=query.substring(i_select+"SELECT".length(),i_from);
		int i_condition=myquery.indexOf("WHERE",i_from+"FROM".length());
		if(i_condition<0) i_condition=myquery.indexOf("GROUP",i_from+"FROM".length());
		if(i_condition<0) i_condition=myquery.indexOf("HAVING",i_from+"FROM".length());
		if(i_condition<0) i_condition=myquery.indexOf("ORDER",i_from+"FROM".length());
		if(i_condition<0) i_condition=myquery.indexOf("UNION",i_from+"FROM".length());
		if(i_condition<0) i_condition=myquery.indexOf("MINUS",i_from+"FROM".length());
		if(i_condition<0) i_condition=myquery.indexOf("INTERSECT",i_from+"FROM".length());
		if(i_condition<0) {
			_condition="";
			i_condition=query.length();
			}
		else _condition=query.substring(i_condition,query.length());
		_tables=query.substring(i_from+"FROM".length(),i_condition);
		}
	/**
	 * Wraps the word in \b boundaries without quoting it and starts the search at from. Returns
	 * the match start or -1.
	 */
	private static int indexOfWord(String s,String word,int from) {
		Matcher m=Pattern.compile("\\b"+word+"\\b").matcher(s);
		return m.find(from)?m.start():-1;
		}
	/**
	 * Pages are numbered from 1.
	 */
	protected int _currentPage=1;
	protected String _query;
	protected Object[] _params;
	protected String _fields;
	protected String _tables;
	/**
	 * Holds the found keyword and everything after it, or "" when none was found.
	 */
	protected String _condition;
	protected String[] _infoFields;
	protected TdiQueryResult _infoResult=null;
	}
