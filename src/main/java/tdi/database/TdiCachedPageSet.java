/*
 * Runs a query once and serves fixed-size pages from the cached result. The constructor stores the
 * page size and then calls refresh, which resets the current page to 1 and reruns the query
 * through the given transaction. getPage slices the cached result and getNumRecords reads its
 * count, so neither goes back to the database. main is a console driver that reads a SELECT and a
 * page size, lists where each page starts, and prints pages until a non-positive number is typed.
 */
package tdi.database;

import java.io.DataInputStream;

public class TdiCachedPageSet extends TdiPageSet {

  protected int _pageSize;
  
  public TdiCachedPageSet(TdiDatabaseTransaction t,String query,Object[]params,int pageSize,String []infoFields)throws Exception{
    super(query,params,infoFields);
    _pageSize=pageSize;
    refresh(t);
  }

  public TdiQueryResult getPage(TdiDatabaseTransaction t,int page)throws Exception{
    // Pages are 1-based, with an inclusive end index: with page size 10, page 3 covers rows 20 to
    // 29.
    int inicio=(page-1)*this.getPageSize();
    int fin=(page*this.getPageSize())-1;
    TdiQueryResult pageResult=new TdiQueryResult(_result,inicio,fin,t.getPool());
    _currentPage=page;
    return pageResult;
  }
  
  public int getNumRecords(TdiDatabaseTransaction t) throws Exception{
    return _result.getNumRecords();
  }

  public int getPageSize(){
    return _pageSize;
  }

  public void refresh(TdiDatabaseTransaction t) throws Exception{
    _currentPage=1;
    // Parameters are passed only when there is at least one, so an empty array runs the plain
    // query.
    if(_params!=null&&_params.length>0)
      _result=t.query(_query.toString(),_params);
    else
      _result=t.query(_query.toString());
    // Drops any earlier info-field result, which was built from the old query result.
    _infoResult=null;
  }

  protected int _numRecords=-1;
  protected TdiQueryResult _result;

  public static void main(String []args)throws Exception{
    TdiPoolDatabase db=null;
    TdiDatabaseTransaction t=null;
    try{
      db=new TdiPoolDatabase("/tdi/database/test.properties");
      DataInputStream dis=new DataInputStream(System.in);
      System.out.print("Sentencia SELECT:");
      System.out.flush();
      String select=dis.readLine();
      System.out.print("Tamano de la pagina:");
      System.out.flush();
      String pgsz=dis.readLine();
      int pageSize=Integer.parseInt(pgsz);
      t=db.begin();
      String []infoFields={"nombre"};
      TdiPageSet ps=new TdiCachedPageSet(t,select,new Object[]{},pageSize,infoFields);
      System.out.println(ps);
      TdiQueryResult info=ps.getInfoFieldsForPage(t);
      for(int i=0;i<info.getNumRecords();i++) System.out.println("Pagina "+i+": desde "+info.getString(i,"nombre"));
      while(true){
        System.out.println("Numero de paginas: "+info.getNumRecords());
        System.out.print("Ver pagina:");
        System.out.flush();
        String pg=dis.readLine();
        int page=Integer.parseInt(pg);
        if(page<=0) break;
        TdiQueryResult r=ps.getPage(t,page);
        System.out.println(r.prettyPrint());
      }
      if(t!=null)t.commit();
    }
    catch(Exception e){
      if(t!=null)t.rollback();
      e.printStackTrace();
    }
  }

  public String toString(){
    StringBuffer b=new StringBuffer();
    // The catch is empty, so an exception while building stops the text where it failed and
    // returns what was built so far.
    try{
      b.append("TdiCachedPageSet:\n");
      b.append("\tQUERY:");b.append(_query);
      b.append("\n\tFIELDS:");b.append(_fields);
      b.append("\n\tTABLES:");b.append(_tables);
      b.append("\n\tCONDITION:");b.append(_condition);
      b.append("\n\tPAGE SIZE:");b.append(getPageSize());
      b.append("\n\tCURRENT PAGE:");b.append(getCurrentPage());
      // getNumRecords here ignores its transaction, so null is accepted.
      b.append("\n\tNUM RECORDS:");b.append(getNumRecords(null));
      b.append("\n\tNUM PAGES:");b.append(getNumPages(null));
      b.append('\n');
    }
    catch(Exception e){
    }
    return b.toString();
  }

}
