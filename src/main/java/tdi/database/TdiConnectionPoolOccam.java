package tdi.database;

import java.sql.Connection;

import tdi.pool.TdiPool;
import tdi.pool.TdiPoolOccam;

/**
 * Clase para la gestion de un pool de conexiones a una base de datos que usaremos
 * externamente (TdiPoolDatabase) por el estilo de TdiXXXXXUsr.
 * <br> Permite conectar a una base de datos mediante un nombre de host y un
 * nombre de clase java bajo la especificacion JDBC.
 * <br>Permite gestionar un pool de conexiones a una Base de Datos.
 * <br>Permite seguro en entornos multithreading.
 * <br>Permite reabrir una conexion cuando sea necesario.
 * <br>Permite liberar la conexion luego de utilizarla.
 * <p>Cuando se inicializa el pool de conexiones se pueden asociar a
 * una clase TdiPoolDatabase o a null en caso de no asociarse con Callback.
 * <p>Cuando creamos el pool podemos HACER lo siguiente
 * <ol>
 *   <li> Podemos crear una pool de n conexiones vacias (createOnInit = false)
 *        <ol>
 *          <li>Cuando iniciamos el pool, no existen conexiones y lock() se materializa
 *              haciendo una conexion.</li>
 *          <li>si hay reintentos, en cada reintento se intenta conectar
 *              Si conectamos se bloquea(lock), si no hay reintentos se levanta excepcion,
 *              sino se sigue reintentando hasta que conectemos.</li>
 *          <li>si es una tentativa peridica para conectar, el reintento es en
 *              milisegundos</li>
 *        </ol>
 *   </li>
 *   <li> Podemos crear un pool de n conexiones (createOnInit = true)
 *        <ol>
 *           <li>lock() nos da una conexion del listado, sino esta disponible se aplica lo mismo
 *               que para la tecnica anterior es decir se vuelve a conectar y tardas mas</li>
 *           <li>Un aplicacion multithreading cuando se hizo el pool, hubo por lo menos una conexion</li>
 *        </ol>
 *   </li>
 * </ol>
 * En los puntos 1 y 2 cuando se hace un lock() se usa la conexion, luego se hace unlock()
 * para que esten disponibles.
 * <br>Tiene un sistema de logs de mensajes que se almacenar dentro de la clase
 * TdiPoolDatabase.
 * <p>El numero de reintentos se usa para asegurar conexiones a Base de Datos que no
 * estan siempre disponibles.
 */
public class TdiConnectionPoolOccam implements TdiConnectionPool
{
  /**
   * Underlying generic pool. All locking, capacity and waiting is delegated to it, and it hands
   * out Objects that this class casts to Connection.
   */
  private TdiPool _p = null;

  /**
   * The same factory feeds the pool and reconnect(), so both produce connections with one driver,
   * URL, user and password.
   */
  private TdiConnectionFactory _cf = null;

  /**
   * Stored for the TdiConnectionPool role; no method in this class logs through it.
   */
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
  TdiConnectionPoolOccam(TdiPoolDatabase poolDatabase,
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
    // The pool gets one total wait, not a retry count: retryTimeout times (maxRetries+1). For
    // example, 500 ms with 2 retries gives 1500. A maxRetries of -1 gives 0, and lower values give
    // a negative wait.
    _p = new TdiPoolOccam(_cf,maxConnections,retryTimeout*(maxRetries+1),createOnInit);
  }


  /**
   * Cierra todas las conexiones a la DB y libera todos los objetos del pool.
   */
  public void release() throws Exception
  {
    _p.release();
  }


  /** Toma una conexion del pool.
   * @return Connection Conexion a Base de Datos
   */
  public Connection lock() throws Exception
  {
    // The cast assumes the pool only ever holds objects made by _cf, which are Connections.
    return (Connection)_p.lock();
  }

  
  /**
   * The pool swaps the connection for a fresh one from the factory and closes the old one. The
   * slot stays locked, and the caller must later unlock the returned connection.
   */
  public Connection reconnect(Connection connection) throws Exception
  {
    return (Connection)_p.renew(connection);
  }
  
  
  /** Libera una conexion para liberarla en el pool.
   * @param con Conexion a liberar
   */
  public void unlock(Connection con) throws Exception
  {
    // Must receive the same object lock() returned, so the pool can mark it free again.
    _p.unlock(con);
  }


  /** Retorna tamano del pool
   * @return int Numero de conexiones totales del pool
   */
  public int getPoolSize()
  {
    return _p.getPoolSize();
  }


  /** Retorna el numero de conexiones disponibles
   * @return int Conexiones disponibles
   */
  public int getAvailableConnections()
  {
    // Available resources exactly as the pool counts them.
    return _p.getAvailableResources();
  }

}
