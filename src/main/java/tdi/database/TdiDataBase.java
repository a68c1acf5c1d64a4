package tdi.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import tdi.trazas.Trazador;

/**
 * Clase para la gestion de una Base de Datos.
 */
public class TdiDataBase
{
  /**
   * Constructor.
   */
  public TdiDataBase() {}


  /** Constructor alternativo.
   * @param driver Nombre de la clase Java con JDBC.
   * @param url URL de la Base de Datos.
   * @param user Usuario Base de Datos.
   * @param password Password de conexion.
   */
  public TdiDataBase(String driver,String url,String user,String password) throws Exception
  {
  	// Connects at once. The no-argument constructor leaves _connection null until open() is
  	// called.
  	open(driver,url,user,password);
  }


  /**
   * Establece una conexión con url de Base de Datos.
   * @param url Ejemplo : "jdbc:odbc:aliasOdbc".
   * @param user Usuario para el acceso a Base de Datos.
   * @param password Password para el acceso a Base de Datos.
   * @exception Exception Si no se puede abrir nos dará una excepcion
   */
  public void open(String driver,String url,String user,String password) throws Exception
  {
    // Instanciando clase...
    try
    {
      Trazador.instancia().log(1,getClass().getName()+" Instanciando driver : "+driver);
      // Driver loading and connecting are wrapped separately so the message shows which step
      // failed. The cause text comes first, then the tag.
      Class.forName(driver);
    }
    catch(Exception e)
    {
      Trazador.instancia().log(3,getClass().getName()+e.toString());
      throw new Exception(e.getMessage()+"\n<ERROR> Instanciando clase Java : "+driver);
    }

    // Conectando con la base de datos
  	try
  	{
  		Trazador.instancia().log(1,getClass().getName()+" Abriendo conexi\u00f3n con "+url);
      _connection = DriverManager.getConnection(url,user,password);
  	}
  	catch(Exception e)
  	{
      Trazador.instancia().log(3,getClass().getName()+e.toString());
  		throw new Exception(e.getMessage()+"\n<ERROR> Conectando con Base de Datos : "+url+","+user);
  	}
  }


  public void beginTransaction() throws Exception
  {
    // Without open(), _connection is null, and the resulting NullPointerException is rewrapped
    // like any database error.
    try
    {
      Trazador.instancia().log(1,getClass().getName()+"Begin transaction") ;
      // Until commitTransaction() or rollbackTransaction(), every update() on this connection
      // belongs to one transaction.
      _connection.setAutoCommit(false);
    }
    catch(Exception e)
    {
      Trazador.instancia().log(3,getClass().getName()+e.toString());
      throw new Exception(e.getMessage()+"\n<ERROR> Abriendo una transacci\u00f3n");
    }
  }


  public void commitTransaction() throws Exception
  {
    try
    {
      Trazador.instancia().log(1,getClass().getName()+"Commit transaction") ;
      _connection.commit();
      // Auto-commit is restored only after the commit succeeds. If commit throws, the connection
      // stays in manual mode.
      _connection.setAutoCommit(true);
    }
    catch(Exception e)
    {
      Trazador.instancia().log(3,getClass().getName()+e.toString());
      throw new Exception(e.getMessage()+"\n<ERROR> Cerrando una transacci\u00f3n");
    }
  }


  public void rollbackTransaction() throws Exception
  {
    try
    {
      Trazador.instancia().log(1,getClass().getName()+"Rollback transaction") ;
      _connection.rollback();
      // As with commit, auto-commit comes back only if the rollback itself succeeds.
      _connection.setAutoCommit(true);
    }
    catch(Exception e)
    {
      Trazador.instancia().log(3,getClass().getName()+e.toString());
      throw new Exception(e.getMessage()+"\n<ERROR> Volviendo atr\u00e1s una transacci\u00f3n");
    }
  }


  /** Ejecuta una query (SELECT o similar)
   * @param sql Sentencia SQL
   * @return ResultSet Resultado del query
   * @exception Exception si no tiene exito la sentencia.
   */
  public ResultSet query(String sql) throws Exception
  {
    // Ejecutando el query
  	try
  	{
      Trazador.instancia().log(1,getClass().getName()+"QUERY <<<"+sql+">>>") ;
      Statement select = _connection.createStatement();
  	  ResultSet result = select.executeQuery(sql);
      return result;
  	}
  	catch(Exception e)
  	{
      Trazador.instancia().log(3,getClass().getName()+e.toString());
  		throw new Exception(e.getMessage()+"\n<ERROR> Ejecutando query : "+sql);
  	}
  }


  /** Ejecuta un update (INSERT,UPDATE o similar)
   * @param sql Sentencia SQL
   * @exception Exception si no tiene exito la sentencia.
   */
  public void update(String sql) throws Exception
  {
    // Ejecutando el update
  	try
  	{
      Trazador.instancia().log(1,getClass().getName()+"UPDATE <<<"+sql+">>>") ;
       Statement update = _connection.createStatement();
  	   try { update.executeUpdate(sql); } finally { update.close(); }
  	}
  	catch(Exception e)
  	{
      Trazador.instancia().log(3,getClass().getName()+e.toString());
  		 throw new Exception(e.getMessage()+"\n<ERROR> Ejecutando update : "+sql);
  	}
  }


  /** Cierra una Conexion con la Base de Datos.
   */
  public void close() throws Exception
  {
    // Closing with no open connection does nothing. _connection keeps its reference after closing.
    if(_connection != null)
    {
      // Cerrando Base de Datos.
      try
      {
        Trazador.instancia().log(1,getClass().getName()+"Close connection") ;
        _connection.close();
      }
      catch(Exception e)
      {
        Trazador.instancia().log(3,getClass().getName()+e.toString());
        throw new Exception(e.getMessage()+"\n<ERROR> Cerrando la Base de Datos");
      }
    }
  }


  /** Imprime en pantalla el resultado de un query
   * @param set Pack devuelto por el query.
   */
  public static void printResultSet(ResultSet set)
  {
    try
    {
      ResultSetMetaData metadata = set.getMetaData();
      // JDBC numbers columns from 1, hence the loop bounds.
      for(int i = 1; i <= metadata.getColumnCount(); i++)
      {
        System.out.print(metadata.getTableName(i)+".");
        System.out.print(metadata.getColumnName(i)+" (");
        System.out.print(metadata.getColumnTypeName(i)+",");
        System.out.println(metadata.getColumnDisplaySize(i)+")");
      }
      System.out.println("----------------------------------------------------");
      int counter = 0;
      while(set.next())
      {
        for(int i = 1; i <= metadata.getColumnCount(); i++) { System.out.print("["+set.getString(i)+"],"); }
        System.out.println("");
        counter++;
      }
      System.out.println("----------------------------------------------------");
      System.out.println(" TOTAL : "+counter);
    }
    catch(Exception e)
    {
      // Errors are printed, not thrown, so output may stop partway through the rows.
      System.out.println(e.toString());
    }
  }



  /** Imprime en pantalla una Tabla.
   * @param table Nombre de la tabla a imprimir.
   */
  public void printTable(String table)
  {
     try
    {
      // The table name goes into the SQL text as given, so it must name a table this connection
      // can read.
      String sql = "SELECT * FROM "+table;
      ResultSet set = query(sql);
      try
      {
        System.out.println("TABLE "+table);
        printResultSet(set);
      }
      finally
      {
        Statement statement = set.getStatement();
        set.close();
        statement.close();
      }
    }
    catch(Exception e)
    {
      System.out.println(e.toString());
    }
  }


  private Connection _connection = null;
}
