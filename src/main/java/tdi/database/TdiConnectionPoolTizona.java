package tdi.database;

import java.sql.Connection;

import tdi.pool.TdiPoolNotify;

public class TdiConnectionPoolTizona implements TdiConnectionPool
{
  /**
   * Generic pool that does the waiting and bookkeeping. Its Objects are cast to Connection.
   */
  private TdiPoolNotify _pn = null;

  private TdiConnectionFactory _cf = null;

  private TdiPoolDatabase _poolDatabase = null;

  /** Inicializacion en base de url especificada.
   * @param url URL de conexion
   * @param user Usuario
   * @param password Password
   * @param maxConnections Numero maximo de conexiones en el pool
   * @param maxRetries Reintentos hasta que el servidor se active
   * @param retryTimeout Tiempo de sleep entre reintentos
   * @param createOnInit true -> Crea objetos al inicio false -> los crea on demand tipo lazzy
   * @param poolDatabase TdiPoolDatabase Con log activado.
   */
  TdiConnectionPoolTizona(TdiPoolDatabase poolDatabase,
                          String driver,
                          String url,
                          String user,
                          String password,
                          int maxConnections,
                          int maxRetries,
                          long retryTimeout,
                          boolean createOnInit) throws Exception
  {
    _poolDatabase = poolDatabase;
    _cf = new TdiConnectionFactory(driver,url,user,password);
    // The pool gets one total wait, retryTimeout times (maxRetries+1). For example, 200 ms with 4
    // retries gives 1000.
    _pn = new TdiPoolNotify(_cf,maxConnections,retryTimeout*(maxRetries+1),createOnInit);
  }


  /**
   * Cierra todas las conexiones a la DB y libera todos los objetos del pool.
   */
  public void release() throws Exception
  {
    _pn.release();
  }


  /** Toma una conexion del pool.
   * @return Connection Conexion a Base de Datos
   */
  public Connection lock() throws Exception
  {
    return (Connection)_pn.lock();
  }

  
  public Connection reconnect(Connection connection) throws Exception
  {
    // The pool swaps it for a new connection from the factory and closes the old one.
    return (Connection)_pn.renew(connection);
  }
  
  
  /** Libera una conexion para liberarla en el pool.
   * @param con Conexion a liberar
   */
  public void unlock(Connection con) throws Exception
  {
    // Must be given the same object lock() returned.
    _pn.unlock(con);
  }


  /** Retorna tamano del pool
   * @return int Numero de conexiones totales del pool
   */
  public int getPoolSize()
  {
    return _pn.getPoolSize();
  }


  /** Retorna el numero de conexiones disponibles
   * @return int Conexiones disponibles
   */
  public int getAvailableConnections()
  {
    return _pn.getAvailableResources();
  }

}
