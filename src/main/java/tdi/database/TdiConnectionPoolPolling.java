package tdi.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Random;

import tdi.trazas.Trazador;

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
public class TdiConnectionPoolPolling implements TdiConnectionPool
{
  /** Indicamos si queremos que el timeout aleatorio entre reconexiones */
  private static final boolean RandomTimeout = true;

  /**
   * Seeded from the clock. It is used only to spread the retry sleeps in lock().
   */
  private Random rand = new Random(System.currentTimeMillis());

  /**
   * Clase que implementa los datos de cada una de las conexiones
   */
  class ConnectionData
  {
    /** Conexion */
    Connection _connection = null;
    /** Indica si la conexion esta disponible */
    boolean _available = true;
    /** Numero de usos de la conexion */
    int _numUses = 1;
    /** Hora en que se tomo la conexcion */
    long _lockTime = 0;
  }


  /**
   * _poolDatabase is set before init() because init() logs through it unconditionally. A null
   * poolDatabase therefore fails during construction.
   */
  TdiConnectionPoolPolling(TdiPoolDatabase poolDatabase,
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
    init(driver,url,user,password,maxConnections,maxRetries,retryTimeout,createOnInit);
  }


  private void init(String driver,
                    String url,
                    String user,
                    String password,
                    int maxConnections,
                    int maxRetries,
                    long retryTimeout,
                    boolean createOnInit) throws Exception
  {
    _driver = driver;
    _url = url;
    _user = user;
    _password = password;
    _maxConnections = maxConnections;
    _maxRetries = maxRetries;
    _retryTimeout = retryTimeout;
    _createOnInit = createOnInit;

    // Out-of-range settings are corrected and logged rather than rejected. Zero or fewer
    // connections becomes 1.
    if(_maxConnections <= 0)
    {
      _poolDatabase.warning(getClass().getName()+" El n\u00famero m\u00e1ximo de conexiones tiene que ser mayor que cero");
      _maxConnections = 1;
    }

    // A negative retry count becomes 1, not 0, which gives two lock attempts.
    if(_maxRetries < 0)
    {
      _poolDatabase.warning(getClass().getName()+" El n\u00famero de reintentos tiene que ser mayor o igual a cero");
      _maxRetries = 1;
    }

    if(_retryTimeout <= 0)
    {
      _poolDatabase.warning(getClass().getName()+" El timeout de reintentos tiene que ser mayor que cero");
      // Por defecto 10 mSeg.
      _retryTimeout = 10;
    }

    // Every slot gets a ConnectionData even when it is not connected, so later loops read _pool[i]
    // without null checks.
    _pool = new ConnectionData[_maxConnections];
    _poolDatabase.warning(getClass().getName()+" Instanciando "+_driver);
    // Loads the driver class once. A missing driver makes the constructor throw.
    Class.forName(_driver);
    for(int i = 0; i < _maxConnections; i++)
    {
      _pool[i] = new ConnectionData();
      _pool[i]._available = true;
      if(_createOnInit)
      {
		    _poolDatabase.warning(getClass().getName()+"Conectando a "+_url+"...");
        try
        {
          _pool[i]._connection = DriverManager.getConnection(_url,_user,_password);
          _poolDatabase.warning(getClass().getName()+"OK");
        }
        catch(Throwable e)
        {
          // A failed connect at start-up is not fatal. The slot stays free with no connection, and
          // lock() connects it later.
          _poolDatabase.warning(getClass().getName()+" No se puede establecer la conexi\u00f3n, se reintentar\u00e1 m\u00e1s tarde...");
          Trazador.instancia().logStack(3,e);
          _pool[i]._connection = null;
        }
      }
    }
  }


  /**
   * Cierra todas las conexiones a la DB y libera todos los objetos del pool.
   */
  public void release() throws Exception
  {
    // Closed slots are also marked unavailable, so lock() skips them in both passes. A close()
    // that throws does not stop the loop; the first such exception is thrown at the end.
    Exception first = null;
    synchronized (this)
    {
      for(int i = 0; i < _maxConnections; i++)
      {
        if(_pool[i]._connection != null)
        {
          _pool[i]._available = false;
          try
          {
            _pool[i]._connection.close();
          }
          catch(Exception e)
          {
            if(first == null) first = e;
          }
          _pool[i]._connection = null;
        }
      }
    }
    if(first != null) throw first;
  }


  /**
   * One character per slot: '!' means no connection, '_' means connected and free, and '*' means
   * locked. For example, "[_*!]" describes three slots.
   */
  private StringBuffer status()
  {
    StringBuffer b = new StringBuffer();
    b.append('[');
    synchronized (this)
    {
      for(int i = 0; i < _maxConnections; i++)
      {
        if(_pool[i]._connection == null)
          b.append('!');
        else
          if(_pool[i]._available)
            b.append('_');
          else
            b.append('*');
      }
    }
    b.append(']');
    return b;
  }


  /** Toma una conexion del pool.
   * @return Connection Conexion a Base de Datos
   */
  public Connection lock() throws Exception
  {

    Trazador tz = Trazador.instancia();
    int timeout = 0;
    int i = 0;

    // There are maxRetries+1 attempts in all. With maxRetries 0 there is a single attempt and no
    // sleep.
    for(int is = 0; is <= _maxRetries; is++)
    {
      tz.log(1,"lock() intentando "+is+"...");

      synchronized (this)
      {
        tz.log(1,"lock() intento "+is+" Estado del pool: "+status());

        // Already open free connections are preferred, so a new connection is opened only when
        // none is free.
        for(i = 0; i < _maxConnections; i++)
        {
          // Devolvemos una que ya estaba conectada
          if(_pool[i]._available && _pool[i]._connection != null)
          {
            _pool[i]._available = false;
            _pool[i]._numUses++;
            _pool[i]._lockTime = System.currentTimeMillis();
            return _pool[i]._connection;
          }
        }

        // Intentamos conectar una entrada libre sin conexion
        for(i = 0; i < _maxConnections; i++)
        {
          if(_pool[i]._available && _pool[i]._connection == null)
          {
            try
            {
  	          // The connect runs while holding the monitor, so other threads in lock(), unlock()
  	          // or release() wait until it finishes or fails.
  	          _poolDatabase.warning(getClass().getName()+"Conectando a "+_url+"...");
              _pool[i]._connection = DriverManager.getConnection(_url,_user,_password);
              _poolDatabase.warning(getClass().getName()+"OK");
              _pool[i]._available = false;
              _pool[i]._numUses++;
              _pool[i]._lockTime = System.currentTimeMillis();
              return _pool[i]._connection;
            }
            catch(Exception e)
            {
              _poolDatabase.error(getClass().getName()+"No se puede conectar : "+e.getMessage());
              Trazador.instancia().logStack(3,e);
              // After one failed connect the attempt ends. Other empty slots are tried only on the
              // next attempt, after the sleep.
              break;
            }
          }
        } // for
      } // synchronized
     
      // No sleep after the last attempt, so the exception follows immediately.
      if( is < _maxRetries )
      {
        try
        {
          if(RandomTimeout)
          {
            // Random wait from 0 to _retryTimeout inclusive, e.g. 0..10 ms with the default. This
            // keeps threads that retry together from reconnecting in step.
            timeout = rand.nextInt(1+(int)_retryTimeout);
          }
          else
          {
            timeout = (int)_retryTimeout;
          }
          // The sleep happens outside the monitor, so other threads can unlock meanwhile. An
          // interruption only cuts this wait short.
          Thread.sleep(timeout);
        }
        catch(Exception e)
        {}
      }
    } // for

    _poolDatabase.error(getClass().getName()+" No hay conexiones con "+_url+" disponibles");
    throw new Exception("No hay conexiones con "+_url+" disponibles");
  }


  /**
   * The new connection is opened before the old one is closed; if opening throws, the slot keeps
   * the old connection. The slot stays locked, and the caller must later unlock the returned
   * connection, because unlock() matches by identity.
   */
  public synchronized Connection reconnect(Connection connection) throws Exception
  {
    for(int i = 0; i < _maxConnections; i++)
    {
      if(_pool[i]._connection == connection)
      {
		    _poolDatabase.warning(getClass().getName()+"Reconectando a "+_url+"...");
        _pool[i]._connection = DriverManager.getConnection(_url,_user,_password);
		    _poolDatabase.warning(getClass().getName()+"OK");
        try
        {
          connection.close();
        }
        catch(Throwable e)
        {}
        return _pool[i]._connection;
      }
    }
    throw new Exception(getClass().getName()+" conexi\u00f3n no existente");
  }


  /** Libera una conexion para liberarla en el pool.
   * @param con Conexion a liberar
   */
  public void unlock(Connection con) throws Exception
  {
    synchronized (this)
    {
      for(int i = 0; i < _maxConnections; i++)
      {
        // Matched by reference. A connection not in the pool is only logged, not thrown. A null
        // argument matches the first slot with no connection.
        if(con == _pool[i]._connection)
        {
          _pool[i]._available = true;
          return;
        }
      }
    }
    _poolDatabase.error(getClass().getName()+" Intentando liberar una conexi\u00f3n que no existe en el pool");
  }


  /** Retorna tamano del pool
   * @return int Numero de conexiones totales del pool
   */
  public int getPoolSize()
  {
    return _maxConnections;
  }


  /** Retorna el numero de conexiones disponibles
   * @return int Conexiones disponibles
   */
  public int getAvailableConnections()
  {
    int count = 0;
    synchronized (this)
    {
      for(int i = 0; i < _maxConnections; i++)
      {
        // Free slots, with or without a connection; released slots are not counted.
        if(_pool[i]._available) { count++; }
      }
    }
    return count;
  }

  private String _driver;
  private String _url;
  private String _user;
  private String _password;
  private int _maxConnections = 1;
  private int _maxRetries = 0;
  private long _retryTimeout = 0;
  private boolean _createOnInit = true;
  // Pool de N conexiones
  ConnectionData _pool[] = null;

  private TdiPoolDatabase _poolDatabase = null;
}
