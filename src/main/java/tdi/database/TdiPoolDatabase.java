/*
 * Wraps a JDBC connection pool behind one facade. It reads its settings from a properties file or
 * object, picks a pool implementation and a DBMS kind, and runs SQL for callers. Two calling
 * styles sit side by side. In the first, begin() returns a transaction object whose
 * package-private query, update and binary methods route back here, and commit or rollback gives
 * the connection back to the pool. In the second, raw Connection methods lock and unlock pool
 * connections directly. When a lock time is configured, each begin registers its transaction with
 * a killer thread and each commit or rollback deregisters it. An optional statement log records
 * SQL text, elapsed times and errors, and moves to a new file after a configured line count.
 */
package tdi.database;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Properties;

import tdi.file.TdiFileUtilities;
import tdi.security.TdiAutoCipher;
import tdi.time.TdiChronometer;
import tdi.time.TdiQuickInstant;
import tdi.trazas.Trazador;

/**
 * Constructing with a file name or Properties runs open itself. The no-argument constructor leaves
 * the pool null, so open must be called before any method that touches _pool.
 */
public class TdiPoolDatabase {

    // Si MaxLocktime es 0 el TdiTransactionKiller no se ejecuta
    private long _maxLockTime = 0;
    /**
     * Created and started only inside open, and only when _maxLockTime is above zero. Every use in
     * this class is guarded by the same test, so it stays null when the lock time is zero.
     */
    private TdiTransactionKiller _killer = null;

    /**
     * Set once by open to one of four pool implementations. Lock, unlock, reconnect and release
     * all go through it.
     */
    protected TdiConnectionPool _pool = null;
    private String _url = "";
    private String _user = "";
    private String _password = "";
    /**
     * Holds one of the UNKNOWN..HSQLDB constants, derived from the URL in open. close and
     * writeBinary branch on it.
     */
    private int _dbms = 0;
    /**
     * Defaults to true, so debug messages logged while the constructor reads mandatory properties
     * are emitted before database.debug.activate has been read.
     */
    private boolean _debug = true;
    /**
     * Base level for the logger: debug logs at this level, warning one above and error two above.
     */
    private int _debugLevel = 1;

    /**
     * Non-null only while statement logging is active. isActivatePerf tests exactly this field, so
     * setting it to null switches all statement logging off.
     */
    private BufferedWriter _perfFile = null;
    /**
     * Counts lines written since the last file change and is compared with _maxWriteCounter in
     * writePerf.
     */
    private int _writeCounter = 0;
    private int _maxWriteCounter = 5000;
    /**
     * Directory for the statement log files. New files are placed here both at startup and on each
     * rotation.
     */
    private String _directory = null;
    private boolean _showTimeInfo = true;
    private boolean _showFunction = false;
    private boolean _PSCache = false;
    private int _PSCacheSize = 100;

    public int getDBMS() {
        return _dbms;
    }

    public boolean isDebug() {
        return _debug;
    }

    public int getDebugLevel() {
        return _debugLevel;
    }

    /**
     * Every transaction SQL method checks this before and after execution instead of reading a
     * separate flag. A rotation failure that nulls the writer therefore also stops the timing and
     * error lines.
     */
    public boolean isActivatePerf() {
        if (getPerfFile() != null)
            return true;
        return false;
    }

    public BufferedWriter getPerfFile() {
        return _perfFile;
    }

    /**
     * Synchronized so that concurrent threads neither interleave lines nor race on the counter and
     * the rotation. The two-argument overload is not synchronized but ends up calling this method.
     */
    public synchronized void writePerf(String msg) {
        if (_perfFile != null) {
            _writeCounter++;
            // The counter is incremented before the test. With the default limit of 5000, the
            // first file receives calls 1 to 5000. Call 5001 resets the counter to 0 and opens a
            // new file, and each later file receives 5001 lines before the next rotation.
            if (_writeCounter > _maxWriteCounter) {
                // Se rota el fichero de trazas al superar el número máximo de líneas
                _writeCounter = 0;
                String filename = "";
                try {
                    _perfFile.close();
                    filename = _directory + File.separator
                            + new TdiQuickInstant().toISO8601() + "_db.log";
                    // The new name is built from the current instant. Opening in append mode means
                    // an existing file with the same name is extended rather than truncated.
                    _perfFile = new BufferedWriter(new FileWriter(filename, true));
                } catch (Exception e) {
                    // A failed rotation leaves the writer null. The write below then fails and its
                    // exception is swallowed, and later calls see no writer and do nothing.
                    _perfFile = null;
                }
            }
            // The capacity is only a sizing hint: the message length plus room for the timestamp
            // and thread prefix.
            StringBuffer buffer = new StringBuffer(100 + msg.length());
            // With time info on, each line is laid out as instant::thread::message, so lines from
            // concurrent threads can be told apart.
            if (_showTimeInfo) {
                TdiQuickInstant current = new TdiQuickInstant();
                buffer.append(current.toISO8601());
                buffer.append("::");
                buffer.append(Thread.currentThread().getName());
                buffer.append("::");
            }
            buffer.append(msg);

            // getFunction walks the stack to the first caller outside the tdi.database package,
            // and that caller is appended after an arrow.
            if (_showFunction) {
                buffer.append(" --> ");
                buffer.append(getFunction());                
            }

            try {
                _perfFile.write(buffer.toString());
                _perfFile.newLine();
                // Flushing after every line keeps the file current if the process dies, at the
                // cost of one write per statement.
                _perfFile.flush();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Renders a prepared statement with its arguments substituted, so the log shows SQL with
     * literal values. With no writer nothing is built, and with no arguments the SQL is logged
     * unchanged.
     */
    public void writePerf(String sql, Object[] args) {
        char STR_DELIMITER = '\'';
        char PARAMETER = '?';
        if (_perfFile != null) {
            if (args == null || args.length == 0)
                writePerf(sql);
            else {
                StringBuffer buffer = new StringBuffer();
                boolean inString = false;
                int paramCount = 0;
                for (int i = 0; i < sql.length(); i++) {
                    char c = sql.charAt(i);
                    // Each single quote toggles the in-string flag, so a question mark inside a
                    // quoted literal is copied as text rather than taken as a placeholder.
                    // Example: "where a='?' and b=?" with one argument substitutes only the second
                    // mark.
                    if (c == STR_DELIMITER && !inString)
                        inString = true;
                    else if (c == STR_DELIMITER && inString)
                        inString = false;
                    if (c == PARAMETER && !inString) {
                        // Placeholders beyond the supplied arguments are neither substituted nor
                        // copied, so they vanish from the logged text. Surplus arguments are
                        // ignored.
                        if (paramCount < args.length) {
                            Object param = args[paramCount++];
                            // String arguments are wrapped in single quotes as they are, and
                            // TdiQuickInstant values become a to_date call. Anything else goes
                            // through String.valueOf, which prints "null" for a null argument.
                            if (param instanceof String) {
                                buffer.append(STR_DELIMITER);
                                buffer.append(param.toString());
                                buffer.append(STR_DELIMITER);
                            } else if (param instanceof TdiQuickInstant) {
                                buffer.append("to_date('");
                                TdiQuickInstant time = (TdiQuickInstant) param;
                                buffer
                                        .append(time
                                                .getFormattedDate(true, true,
                                                '/', false, true, false, false,
                                                false, 0));
                                buffer.append(' ');
                                buffer
                                        .append(time
                                                .getFormattedTime(true, true,
                                                ':', true, false, true, false));
                                // The date and time parts are joined by a space and paired with
                                // this format mask inside the to_date call.
                                buffer.append("', 'dd/mm/yyyy hh24:mi:ss')");
                            } else
                                buffer.append(String.valueOf(param));
                        }
                    } else
                        buffer.append(c);
                }
                writePerf(buffer.toString());

            }
        }

    }

    /**
     * These are the values stored in _dbms and returned by getDBMS. UNKNOWN covers any URL that
     * open does not match.
     */
    public static final int UNKNOWN = 0;
    public static final int ORACLE = 1;
    public static final int MYSQL = 2;
    public static final int POSTGRESQL = 3;
    public static final int HSQLDB = 4;

    /**
     * Builds an unopened instance; open must run before the pool is used.
     */
    public TdiPoolDatabase() {
    }

    /**
     * Looks for the file on disk first and falls back to a classpath resource of the same name.
     * Any failure of the disk attempt, not only a missing file, triggers the fallback.
     */
    private static Properties cargaProperties(String file) throws Exception {
        // Leemos los atributos de conexion
        Properties props = new Properties();
        InputStream is;
        // Primero se intenta en un fichero normal
        try {
            is = new FileInputStream(file);
            try {
                // The stream is closed in finally so that a load failure does not leak the file
                // handle before the fallback runs.
                props.load(is);
            } finally {
                is.close();
            }
        } catch (Exception e1) { // Si hay error se pasa por alto
            try { // Si no se encuentra el fichero se busca en el JAR
                is = TdiPoolDatabase.class.getResourceAsStream(file);
                // When the resource does not exist, getResourceAsStream returns null and load
                // throws NullPointerException. That lands in the Throwable handler below and
                // becomes the not-found exception.
                props.load(is);
                is.close();
            } catch (Throwable e2) { // Se ha producido error, salimos
                // Logged at the fixed level 3 because this static method runs before any instance
                // exists and so has no _debugLevel.
                Trazador.instancia().log(
                        3,
                        TdiPoolDatabase.class.getName()
                                + "ERROR: No se encuentra el fichero de "
                                + "propiedades " + file);
                throw new Exception("No se encuentra el fichero de "
                        + "propiedades " + file);
            }
        }
        return props;
    }

    /**
     * Delegates to the Properties constructor, which reads every setting and then calls open.
     */
    public TdiPoolDatabase(String file) throws Exception {
        this(cargaProperties(file));
    }

    public TdiPoolDatabase(Properties props) throws Exception {

        String type = props.getProperty("database.pool.type");
        // A missing or empty pool type is logged and replaced by polling. open treats any
        // unrecognised name the same way.
        if (type == null || type.equals("")) {
            warning(getClass().getName()
                    + " Propiedad database.pool.type no encontrada");
            warning(getClass().getName()
                    + " Poniendo valor por defecto a POLLING");
            type = "polling";
        }
        // These early warnings use the default _debugLevel of 1, because database.debug.level is
        // read further down.
        warning(getClass().getName() + " database.pool.type=" + type);

        // Leemos los atributos de conexion
        String driver = propiedadObligatoria(props, "database.driver");
        _url = propiedadObligatoria(props, "database.url");
        _user = propiedadObligatoria(props, "database.user");
        // A plain password takes precedence. The encrypted form is required, and decrypted, only
        // when the plain key is absent entirely. An empty plain value counts as present here,
        // unlike for the mandatory keys.
        _password = props.getProperty("database.password");
        if (_password == null) {
            String encriptada = propiedadObligatoria(props,
                    "database.password.encriptada");
            _password = TdiAutoCipher.decrypt(encriptada);
        }
        // Missing integer settings fall back to 1 connection, 1 retry and a retry timeout of 1. A
        // value that does not parse as an int aborts construction.
        int maxConnections = propiedadEntero(props,
                "database.pool.maxconnections", 1);
        int maxRetries = propiedadEntero(props, "database.pool.maxretries", 1);
        int retryTimeout = propiedadEntero(props, "database.pool.retrytimeout",
                1);

        boolean createOnInit;
        String createOnInitStr = props.getProperty("database.pool.createoninit",
                "true");
        // Matching is exact and case-sensitive, so "TRUE" or "yes" is rejected with an exception.
        // A missing key means true.
        if (createOnInitStr.equals("true"))
            createOnInit = true;
        else if (createOnInitStr.equals("false"))
            createOnInit = false;
        else {
            error(getClass().getName() + " Valor " + createOnInitStr
                    + " para database.pool.createoninit no es true ni"
                    + " false");
            throw new Exception("Valor " + createOnInitStr
                    + " para database.pool.createoninit no es true ni"
                    + " false");
        }
        warning(getClass().getName() + " database.pool.createoninit="
                + createOnInit);

        // Propiedades del trazador
        int maxLockTime = propiedadEntero(props, "database.pool.maxlocktime", 0);
        // From this point on, debug, warning and error use the configured flag and level rather
        // than the defaults.
        _debug = propiedadBoolean(props, "database.debug.activate", _debug);
        _debugLevel = propiedadEntero(props, "database.debug.level",
                _debugLevel);

        // Propiedades de las nuevas trazas
        boolean activatePerf = propiedadBoolean(props,
                "database.perf.sentences.activate", false);
        // Defaults to true, so log lines normally carry the instant and thread prefix and each
        // statement gets a TIME line.
        _showTimeInfo = propiedadBoolean(props,
                "database.perf.sentences.showtimeinfo", true);
        // Read from a key spelled with "sentencias", unlike its "sentences" neighbours.
        // Configuration files must use that spelling to turn on the caller suffix.
        _showFunction = propiedadBoolean(props,
                "database.perf.sentencias.showfunction", false);
        _directory = props.getProperty("database.perf.sentences.directory", "");
        _maxWriteCounter = propiedadEntero(props,
                "database.perf.sentences.maxlines", _maxWriteCounter);
        // The log file is opened only when activation is true and a non-empty directory is
        // configured. Otherwise _perfFile stays null and statement logging is off.
        if (activatePerf && (_directory != null) && (_directory.length() > 0)) {
            TdiFileUtilities.createDirectory(_directory);
            String filename = _directory + File.separator
                    + new TdiQuickInstant().toISO8601() + "_db.log";
            // Appending keeps an existing file with the same name intact.
            _perfFile = new BufferedWriter(new FileWriter(filename, true));
        }
        // The statement cache flag and size are stored here from the properties, keeping the field
        // defaults when the keys are absent.
        _PSCache = propiedadBoolean(props, "database.cache.ps.activate",
                _PSCache);
        _PSCacheSize = propiedadEntero(props, "database.cache.ps.size",
                _PSCacheSize);
        // Inicializamos BD
        open(driver, _url, _user, _password, maxConnections, maxRetries,
                retryTimeout, createOnInit, maxLockTime, type);
    }

    public void debug(String msg) {
        if (_debug) {
            // Skipped entirely when debugging is off. warning and error below are always sent to
            // the logger.
            Trazador.instancia().log(_debugLevel, msg);
        }
    }

    public void warning(String msg) {
        // Example: with _debugLevel 1, warnings go out at level 2 and errors at level 3.
        Trazador.instancia().log(_debugLevel + 1, msg);
    }

    public void error(String msg) {
        Trazador.instancia().log(_debugLevel + 2, msg);
    }

    /**
     * @param driver
     *            Driver JDBC
     * @param url
     *            URL JDBC
     * @param user
     *            Usuario para acceso a la base de datos
     * @param password
     *            Contraseña para acceso a la BD
     * @param maxConnections
     *            Número máximo de conexiones en el pool
     * @param maxRetries
     *            Número de reintentos en el caso de conexión fallida
     * @param retryTimeout
     *            Tiempo entre reintentos
     * @param createOnInit
     *            Indica si se deben crear todas las conexiones de la BD en el
     *            momento de inicialización
     * @param maxLockTime
     *            Tiempo máximo de adquisición de una conexión. Si se supera
     *            dicho tiempo y no se hace commit o rollback la tarea
     *            transaction killer hace un rollback
     * @param poolType
     *            Tipo de pool (notify, occam o polling)
     */
    public void open(String driver, String url, String user, String password,
            int maxConnections, int maxRetries, long retryTimeout,
            boolean createOnInit, long maxLockTime, String poolType)
            throws Exception {

        // Ponemos el tipo de BD
        _dbms = UNKNOWN;
        // Lower-casing makes the protocol match case-insensitive. A null URL fails here with
        // NullPointerException.
        String temp = new String(url);
        temp = temp.toLowerCase();
        int databaseType = temp.indexOf("jdbc:oracle");
        if (databaseType >= 0)
            _dbms = ORACLE;
        databaseType = temp.indexOf("jdbc:mysql");
        if (databaseType >= 0)
            _dbms = MYSQL;
        databaseType = temp.indexOf("jdbc:postgresql");
        if (databaseType >= 0)
            _dbms = POSTGRESQL;
        databaseType = temp.indexOf("jdbc:hsqldb");
        if (databaseType >= 0)
            _dbms = HSQLDB;

        // Stored before the pool is built, because begin, commit and rollback read it to decide
        // whether to talk to the killer.
        _maxLockTime = maxLockTime;
        // "notify", "occam" and "tizona" match in any letter case. Null or any other name gives the
        // polling pool.
        if (poolType != null && poolType.equalsIgnoreCase("notify")) {
            _pool = new TdiConnectionPoolNotify(this, driver, url, user,
                    password, maxConnections, maxRetries, retryTimeout,
                    createOnInit);
        } else if (poolType != null && poolType.equalsIgnoreCase("occam")) {
            _pool = new TdiConnectionPoolOccam(this, driver, url, user,
                    password, maxConnections, maxRetries, retryTimeout,
                    createOnInit);
        } else if (poolType != null && poolType.equalsIgnoreCase("tizona")) {
            _pool = new TdiConnectionPoolTizona(this, driver, url, user,
                    password, maxConnections, maxRetries, retryTimeout,
                    createOnInit);
        } else {
            _pool = new TdiConnectionPoolPolling(this, driver, url, user,
                    password, maxConnections, maxRetries, retryTimeout,
                    createOnInit);
        }

        // Logs the type name as passed, so a null or unrecognised type prints as given even though
        // the polling pool was built.
        debug(this.getClass().getName() + " TIPO DE POOL:" + poolType);

        // The killer is started only for a positive lock time. This is what guarantees that
        // _killer is non-null whenever the later guards pass.
        if (_maxLockTime > 0) {
            warning(getClass().getName()
                    + " Arrancando TransactionKiller (Atención MaxLockTime = "
                    + _maxLockTime);
            _killer = new TdiTransactionKiller();
            _killer.start();
        } else
            debug(getClass().getName()
                    + " MaxLockTime = 0. No se arranca TransactionKiller "
                    + "(recomendado)");
    }

    /**
     * Cierra todas las conexiones de la BD.
     * 
     * @throws Exception
     *             Mensaje de error en caso de no poder cerrar alguna de las
     *             conexiones
     */
    public void close() throws Exception {

        try {
            // HSQLDB first receives a SHUTDOWN statement. It is sent through a normal transaction
            // because it needs a pooled connection, so it has to happen before the pool is
            // released.
            if (getDBMS() == HSQLDB) {
                TdiDatabaseTransaction t = begin();
                String sql = "SHUTDOWN";
                t.update(sql);
                t.commit();
            }

            // Cerramos todas las conexiones
            debug(this.getClass().getName() + "Close connection");
            // release
            _pool.release();

            // The log writer is closed after the pool. If release throws, control skips to the
            // handler and the writer stays open.
            if (_perfFile != null)
                _perfFile.close();

        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            // The original message is kept and a fixed closing-error line is appended, so callers
            // see both.
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Cerrando la" + " Base de Datos");
        }

    }

    public String getURL() {
        return _url;
    }

    public String getUser() {
        return _user;
    }

    /**
     * Returns the password in clear, including one decrypted from database.password.encriptada in
     * the constructor.
     */
    public String getPassword() {
        return _password;
    }

    /**
     * Begin transaction Encapsula la operación de petición de conexión,
     * auto-commit y alta en el transaction killer.
     * 
     * @return TdiDatabaseTransaction
     * @throws Exception
     */
    public TdiDatabaseTransaction begin() throws Exception {
        // Starts a transaction: lock a pooled connection, turn auto-commit off, wrap the
        // connection, and register the transaction with the killer when a lock time is set. On any
        // failure the connection is given back and a single Exception carrying the cause message
        // is thrown.
        Connection connection = null;
        try {
            debug(getClass().getName() + ">>> Begin transaction");
            // obtain connection
            TdiChronometer crono = new TdiChronometer();
            crono.start();
            // The chronometer measures only the wait for a pooled connection, which is logged as
            // the acquisition time.
            connection = _pool.lock();
            crono.pause();
            debug(getClass().getName() + ".begin() Connection adquisition "
                    + "time:" + crono.elapsed() + " millis");

            // auto commit
            try {
                // This is the first use of the borrowed connection, so a dead pooled connection
                // shows up here.
                connection.setAutoCommit(false);
            } catch (Throwable e) {
                // Only messages containing "reset by peer" or "roken pipe" (which matches both
                // "Broken" and "broken") trigger a reconnect; anything else is rethrown. A null
                // message makes that test throw NullPointerException, which the outer handler
                // reports like any other begin failure.
                Trazador.instancia().logStack(3, e);

                // reconnect
                if (e.getMessage().indexOf("reset by peer") < 0
                        && e.getMessage().indexOf("roken pipe") < 0)
                    throw e;

                crono.start();
                // reconnect returns the connection to use from now on. The local variable is
                // replaced so that the transaction and any later unlock refer to the new
                // connection.
                connection = _pool.reconnect(connection);
                crono.pause();
                debug(getClass().getName() + ".begin() Reconnecting... "
                        + "Pool elapsed time:" + crono.elapsed() + " millis");

                // auto commit
                connection.setAutoCommit(false);
            }

            // create transaction
            TdiDatabaseTransaction transaction = new TdiDatabaseTransaction(
                    this, connection, _maxLockTime);

            // start transaction killer if necessary
            if (_maxLockTime > 0)
                _killer.begin(transaction);

            // From here the transaction owns the connection, and commit or rollback must be called
            // to return it to the pool.
            return transaction;
        } catch (Throwable e) {
            // Unlocks whichever connection is current, which after a reconnect is the replacement.
            if (connection != null)
                _pool.unlock(connection);

            String message = getClass().getName() + ".begin() "
                    + e.getMessage();
            error(getClass().getName() + message);
            throw new Exception(message);
        }

    }

    /**
     * Commit transaction Encapsula la operación commit, aviso al transaction
     * killer y devolución de la conexión.
     * 
     * @param TdiDatabaseTransaction
     * @throws Exception
     */
    void commit(TdiDatabaseTransaction transaction) throws Exception {
        // Commits, restores auto-commit so the connection goes back to the pool in that mode, and
        // deregisters the transaction from the killer. The connection is always unlocked in
        // finally, even when commit fails.
        Connection connection = null;
        try {
            debug(getClass().getName() + ">>> Commit transaction");

            // commit transaction
            connection = transaction.getConnection();
            // If commit throws, the auto-commit reset and the killer deregistration are skipped,
            // but the connection is still unlocked below.
            connection.commit();

            // back to auto commit
            connection.setAutoCommit(true);

            // remove transaction from killer
            if (_maxLockTime > 0)
                _killer.end(transaction);
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".commit()";
            error(getClass().getName() + message);
            throw new Exception(message);
        } finally {
            // The connection is unlocked on every path, so the transaction must not be used after
            // commit whether or not the commit succeeded.
            if (connection != null)
                _pool.unlock(connection);
        }

    }

    /**
     * Rollback transaction Encapsula la operación rollback, aviso al
     * transaction killer y devolución de la conexión.
     * 
     * @param TdiDatabaseTransaction
     * @throws Exception
     */
    void rollback(TdiDatabaseTransaction transaction) throws Exception {
        // Mirrors commit, except for one case. An SQLException from rollback or from the
        // auto-commit reset is handled by reconnecting instead of being rethrown, so the caller
        // sees a normal return.
        Connection connection = null;
        try {
            debug(getClass().getName() + ">>> Rollback transaction");

            // rollback transaction
            connection = transaction.getConnection();
            // An SQLException here leads to reconnect. The connection it returns replaces the
            // local one and is the one unlocked in finally.
            connection.rollback();

            // back to auto commit
            connection.setAutoCommit(true);

            // remove transaction from killer
            if (_maxLockTime > 0)
                _killer.end(transaction);
        } catch (SQLException e) {
            // reconnect
            connection = _pool.reconnect(connection);
        } catch (Throwable e) {
            // Only non-SQL failures reach this handler, and they are rethrown with the method name
            // appended.
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".rollback()";
            error(getClass().getName() + message);
            throw new Exception(message);
        } finally {
            if (connection != null)
                _pool.unlock(connection);
        }
    }

    /**
     * Query Executes a SQL query
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @return TdiQueryResult
     */
    TdiQueryResult query(TdiDatabaseTransaction transaction, String sql,
            long max_result) throws Exception {
        // Runs plain SQL on the transaction's connection and builds a TdiQueryResult from the
        // result set. The statement and result set are closed in finally, once the result object
        // has been built.
        Statement select = null;
        ResultSet set = null;
        TdiQueryResult result = null;

        try {
            debug(getClass().getName() + " QUERY <<<" + sql + ">>>");

            TdiChronometer chrono = null;
            // When statement logging is on, the SQL is written before execution and the call is
            // timed. The TIME line is written only when time info is shown.
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }
            select = transaction.getConnection().createStatement();
            set = select.executeQuery(sql);

            // A limit of 0 selects the constructor without a row limit. The two-argument overload
            // passes Integer.MAX_VALUE and so always takes the limited constructor.
            if (max_result == 0) {
                result = new TdiQueryResult(set, this);
            } else {
                result = new TdiQueryResult(set, max_result, this);
            }

            if (isActivatePerf()) {
                chrono.pause();
                if (_showTimeInfo)
                    writePerf("TIME: " + chrono.elapsed());
            }
            return result;
        } catch (Throwable e) {
            // The stack trace is logged at level 3 before the message is wrapped, because the
            // rethrown Exception carries only the message text.
            Trazador.instancia().logStack(3, e);

            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".query()" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            // The new Exception holds the cause message, the method name and the SQL on separate
            // lines. The original exception object is not chained.
            throw new Exception(message);
        } finally {
            if (select != null)
                select.close();
            if (set != null)
                set.close();
        }
    }

    /**
     * Delegates with Integer.MAX_VALUE as the row limit.
     */
    TdiQueryResult query(TdiDatabaseTransaction transaction, String sql)
            throws Exception {
        return query(transaction, sql, Integer.MAX_VALUE);
    }

    /**
     * Query Executes a SQL query with prepared statements Ejecuta ordenes
     * preparadas de Sql
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @return TdiQueryResult
     */
    TdiQueryResult query(TdiDatabaseTransaction transaction, String sql,
            Object[] params, long max_result) throws Exception {
        // Prepared variant. It logs the SQL with the parameters substituted, binds them through
        // setParameters, and builds the result with the transaction's pool rather than with this
        // object.
        PreparedStatement statement = null;
        ResultSet set = null;
        TdiQueryResult result = null;
        try {
            debug(getClass().getName() + " QUERY <<<" + sql + ">>>");
            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql, params);
                chrono = new TdiChronometer();
                chrono.start();
            }
            statement = transaction.getConnection().prepareStatement(sql);
            // Parameters are bound by array position, so params[0] goes to the first placeholder.
            setParameters(statement, params);
            set = statement.executeQuery();
            if (max_result == 0) {
                result = new TdiQueryResult(set, transaction.getPool());
            } else {
                result = new TdiQueryResult(set, max_result, transaction
                        .getPool());
            }
            if (isActivatePerf()) {
                chrono.pause();
                if (_showTimeInfo)
                    writePerf("TIME: " + chrono.elapsed());
            }
            return result;
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".query(prepared)" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (statement != null)
                statement.close();
            if (set != null)
                set.close();
        }
    }

    /**
     * Delegates with Integer.MAX_VALUE as the row limit.
     */
    TdiQueryResult query(TdiDatabaseTransaction transaction, String sql,
            Object[] params) throws Exception {
        return query(transaction, sql, params, Integer.MAX_VALUE);
    }

    /**
     * Update
     * 
     * Executes a SQL statement Ejecuta una sentencia
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @throws Exception
     */
    void update(TdiDatabaseTransaction transaction, String sql)
            throws Exception {
        // Executes a statement that returns no rows. The affected-row count from executeUpdate is
        // discarded.
        Statement update = null;
        try {
            debug(getClass().getName() + " UPDATE <<<" + sql + ">>>");
            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }
            update = transaction.getConnection().createStatement();
            update.executeUpdate(sql);
            if (isActivatePerf()) {
                chrono.pause();
                if (_showTimeInfo)
                    writePerf("TIME: " + chrono.elapsed());
            }
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".update()" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (update != null)
                update.close();
        }
    }

    /**
     * Update
     * 
     * Executes a SQL prepare statement
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @param params
     *            array of parameters
     * @throws Exception
     */
    void update(TdiDatabaseTransaction transaction, String sql, Object[] params)
            throws Exception {
        // Prepared update, with the same logging and error wrapping as update. Parameters are
        // bound through setParameters before execution.
        PreparedStatement statement = null;
        try {
            debug(getClass().getName() + " UPDATE <<<" + sql + ">>>");
            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql, params);
                chrono = new TdiChronometer();
                chrono.start();
            }
            statement = transaction.getConnection().prepareStatement(sql);
            setParameters(statement, params);
            statement.executeUpdate();
            if (isActivatePerf()) {
                chrono.pause();
                if (_showTimeInfo)
                    writePerf("TIME: " + chrono.elapsed());
            }

        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".update(prepared)" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    /**
     * Read binary
     * 
     * Executes a SQL statement and returns result in Stream format
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @param OutputStream
     * @throws Exception
     */
    void readBinary(TdiDatabaseTransaction transaction, String sql,
            OutputStream os) throws Exception {
        // Streams column 1 of the first row into the caller's stream. Having no row, or a null
        // stream in that column, is an error.
        Statement select = null;
        ResultSet set = null;
        InputStream is = null;
        BufferedInputStream bis = null;

        try {
            debug(getClass().getName() + " QUERY BINARY <<<" + sql + ">>>");

            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }

            select = transaction.getConnection().createStatement();
            set = select.executeQuery(sql);

            // Only the first row is examined; any further rows are ignored.
            if (set.next()) {
                is = set.getBinaryStream(1);

                // A null binary stream is reported as a column that is not LONG RAW. The same case
                // in readNotNullBinary returns false instead.
                if (is == null) {
                    error(getClass().getName()
                            + " El campo 1 de la consulta no es LONG RAW");
                    throw new Exception(
                            "El campo 1 de la consulta no es LONG RAW");
                }

                bis = new BufferedInputStream(is);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                int c;

                // Copies one byte per read call. The buffered wrappers keep this from becoming one
                // I/O call per byte.
                while ((c = bis.read()) != -1) {
                    bos.write(c);
                }

                // Closing the buffered wrapper flushes it and also closes the caller's
                // OutputStream, so the caller cannot write to that stream afterwards.
                bos.close();

                if (isActivatePerf()) {
                    chrono.pause();
                    if (_showTimeInfo)
                        writePerf("TIME: " + chrono.elapsed());
                }
            } else {
                error(getClass().getName() + " No hay registros");
                throw new Exception("No hay registros");
            }

        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".readBinary()" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            // Closing the buffered input also closes the column stream. The result set and the
            // statement are closed after it.
            if (bis != null)
                bis.close();
            if (set != null)
                set.close();
            if (select != null)
                select.close();
        }
    }

    /**
     * Read binary
     * 
     * Executes a SQL statement and returns result in ByteArray format
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @throws Exception
     */
    byte[] readBinary(TdiDatabaseTransaction transaction, String sql)
            throws Exception {
        // Byte-array variant that returns column 1 of the first row. A null value or an empty
        // result is an error.
        Statement select = null;
        ResultSet set = null;
        try {
            debug(getClass().getName() + "QUERY BINARY <<<" + sql + ">>>");

            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }
            select = transaction.getConnection().createStatement();
            set = select.executeQuery(sql);
            if (set.next()) {
                // getBytes loads the whole value into memory, unlike the streaming variant.
                byte[] data = set.getBytes(1);

                if (data == null) {
                    error(getClass().getName()
                            + " El campo 1 de la consulta no es LONG RAW");
                    throw new Exception(
                            "El campo 1 de la consulta no es LONG RAW");
                }

                if (isActivatePerf()) {
                    chrono.pause();
                    if (_showTimeInfo)
                        writePerf("TIME: " + chrono.elapsed());
                }
                return data;
            }

            // Reached only when the query returned no rows.
            error(getClass().getName() + " No hay registros");
            throw new Exception("No hay registros");
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".readBinary()" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (select != null)
                select.close();
            if (set != null)
                set.close();
        }

    }

    /**
     * Read binary
     * 
     * Executes a SQL statement and returns result in Stream format
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @param OutputStream
     * @throws Exception
     */
    boolean readNotNullBinary(TdiDatabaseTransaction transaction, String sql,
            OutputStream os) throws Exception {
        // Same as the streaming readBinary, except that a null column returns false instead of
        // failing. A return of true means the bytes were copied and the output stream was closed.
        Statement select = null;
        ResultSet set = null;
        InputStream is = null;
        BufferedInputStream bis = null;

        try {
            debug(getClass().getName() + " QUERY BINARY <<<" + sql + ">>>");

            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }

            select = transaction.getConnection().createStatement();
            set = select.executeQuery(sql);

            if (set.next()) {

                is = set.getBinaryStream(1);

                // On this path the output stream is left open and no TIME line is written.
                if (is == null) {
                    warning(getClass().getName()
                            + ".readNotNullBinary() No hay datos en el stream");
                    return false;
                }

                bis = new BufferedInputStream(is);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                int c;

                while ((c = bis.read()) != -1) {
                    bos.write(c);
                }

                bos.close();

                if (isActivatePerf()) {
                    chrono.pause();
                    if (_showTimeInfo)
                        writePerf("TIME: " + chrono.elapsed());
                }
                return true;
            } else {
                error(getClass().getName() + " No hay registros");
                // An empty result is still an error here; only a null value in an existing row is
                // tolerated.
                throw new Exception("No hay registros");
            }

        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".readNotNullBinary()" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (bis != null)
                bis.close();
            if (set != null)
                set.close();
            if (select != null)
                select.close();
        }
    }

    /**
     * Read binary
     * 
     * Executes a SQL statement and returns result in ByteArray format
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @throws Exception
     */
    byte[] readNotNullBinary(TdiDatabaseTransaction transaction, String sql)
            throws Exception {
        // Same as the byte-array readBinary, except that a null column yields an empty array.
        // Callers therefore cannot tell a null value from a zero-length one.
        Statement select = null;
        ResultSet set = null;
        try {
            debug(getClass().getName() + "QUERY BINARY <<<" + sql + ">>>");

            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }
            select = transaction.getConnection().createStatement();
            set = select.executeQuery(sql);
            if (set.next()) {
                byte[] data = set.getBytes(1);

                if (data == null) {
                    warning(getClass().getName()
                            + ".readNotNullBinary() No hay datos"
                            + " en el stream");
                    // Returns before the TIME line, so a null value leaves no timing entry in the
                    // log.
                    return new byte[0];
                }

                if (isActivatePerf()) {
                    chrono.pause();
                    if (_showTimeInfo)
                        writePerf("TIME: " + chrono.elapsed());
                }
                return data;
            }
            error(getClass().getName() + " No hay registros");
            throw new Exception("No hay registros");
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".readNotNullBinary()" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (select != null)
                select.close();
            if (set != null)
                set.close();
        }

    }

    /**
     * writeBinary Update database with binary data (Stream Format)
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @param InputStream
     * @throws Exception
     */
    void writeBinary(TdiDatabaseTransaction transaction, String sql,
            InputStream is) throws Exception {
        // The stream is bound to placeholder 1 and nothing else is bound. Only PostgreSQL and
        // Oracle are accepted. PostgreSQL reads the stream to its end; Oracle is passed
        // Integer.MAX_VALUE as the length. Any other DBMS throws before executing.
        PreparedStatement statement = null;
        try {
            debug(getClass().getName() + " WRITE BINARY <<<" + sql + ">>>");
            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }
            statement = transaction.getConnection().prepareStatement(sql);

            if (getDBMS() == POSTGRESQL) {
                statement.setBinaryStream(1, is);
            } else if (getDBMS() == ORACLE) {
                statement.setBinaryStream(1, is, Integer.MAX_VALUE);
            } else {
                throw new Exception(
                        getClass().getName()
                                + " Base de datos con identificador "
                                + transaction.getDBMS() + " no soportada ");
            }
            statement.executeUpdate();
            if (isActivatePerf()) {
                chrono.pause();
                if (_showTimeInfo)
                    writePerf("TIME: " + chrono.elapsed());
            }
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".update(prepared)" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * writeBinary Update database with binary data (ByteArray Format)
     * 
     * @param TdiDatabaseTransaction
     * @param String
     * @param byte[]
     * @throws Exception
     */
    void writeBinary(TdiDatabaseTransaction transaction, String sql,
            byte[] data) throws Exception {
        // Binds the array to placeholder 1 with setBytes. Unlike the stream overload, this does
        // not branch on the DBMS kind.
        PreparedStatement statement = null;
        try {
            debug(getClass().getName() + "WRITE BINARY <<<" + sql + ">>>");

            TdiChronometer chrono = null;
            if (isActivatePerf()) {
                writePerf(sql);
                chrono = new TdiChronometer();
                chrono.start();
            }
            statement = transaction.getConnection().prepareStatement(sql);
            statement.setBytes(1, data);
            statement.executeUpdate();
            if (isActivatePerf()) {
                chrono.pause();
                if (_showTimeInfo)
                    writePerf("TIME: " + chrono.elapsed());
            }
        } catch (Throwable e) {
            String message = e.getMessage() + "\n" + getClass().getName()
                    + ".update(prepared)" + "\n" + sql;
            error(getClass().getName() + message);
            if (isActivatePerf())
                writePerf("ERROR:" + e.getMessage());
            throw new Exception(message);
        } finally {
            if (statement != null)
                statement.close();
        }

    }

    /**
     * Reserva conexión e inicia transacción (auto commit a false)
     * 
     * @return Connection
     * @throws Exception
     */
    public Connection beginTransaction() throws Exception {
        // Raw-connection form of begin, with no transaction wrapper, no killer registration and no
        // reconnect on a dead connection. The caller owns the returned connection and must pass it
        // to commitTransaction or rollbackTransaction to return it to the pool.
        Connection connection = null;
        try {
            debug(getClass().getName() + " Begin transaction");
            TdiChronometer crono = new TdiChronometer();
            crono.start();
            connection = _pool.lock();
            crono.pause();
            debug(getClass().getName() + ".beginTransaction() Pool elapsed "
                    + "time:" + crono.elapsed());
            // setAutoCommit(false)
            connection.setAutoCommit(false);

            return connection;

        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            // Unlocked on failure so that a failed setAutoCommit does not keep the connection out
            // of the pool.
            if (connection != null) {
                _pool.unlock(connection);
            }
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Abriendo una "
                    + "transacción");

        }
    }

    /**
     * Commit transaccion
     * 
     * @param Connection
     * @throws Exception
     */
    public void commitTransaction(Connection connection) throws Exception {
        // The connection is unlocked in finally even if commit fails, so it must not be reused
        // after this call.
        try {
            debug(this.getClass().getName() + " Commit transaction");

            connection.commit();
            connection.setAutoCommit(true);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());

            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Cerrando una" + " transacción");

        } finally {
            _pool.unlock(connection);
        }
    }

    /**
     * Rollback transaccion
     * 
     * @param Connection
     * @throws Exception
     */
    public void rollbackTransaction(Connection connection) throws Exception {

        // Unlike rollback, any failure is rethrown rather than triggering a reconnect. The
        // connection is still unlocked in finally.
        try {
            debug(this.getClass().getName() + " Rollback transaction");

            connection.rollback();
            // auto commit
            connection.setAutoCommit(true);

        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());

            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Volviendo atrás"
                    + " una transacción");
        }

        finally {
            _pool.unlock(connection);
        }
    }

    /**
     * Ejecuta un query
     * 
     * @param String
     * @return TdiQueryResult
     * @throws Exception
     */
    public TdiQueryResult query(String sql) throws Exception {

        // reserva la conexión durante el periodo.
        Connection connection = null;
        // Borrows a connection for one query and always returns it. Errors from the Connection
        // overload already carry their own message line, and this layer appends a second one.
        try {
            connection = _pool.lock();
            // Delegates to the Connection overload, which closes its statement and result set
            // before this method's finally unlocks the connection.
            return query(connection, sql);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando query : " + sql);

        } finally {
            if (connection != null) {
                _pool.unlock(connection);
            }
        }
    }

    /**
     * Ejecuta un update
     * 
     * @param String
     * @throws Exception
     */
    public void update(String sql) throws Exception {

        // Borrows a connection for a single statement without opening a transaction, so the
        // statement's effect follows the connection's current auto-commit setting.
        Connection connection = null;

        try {
            // reserva la conexión
            connection = _pool.lock();
            // ejecuta la sentencia.
            update(connection, sql);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando update : " + sql);
        } finally {
            if (connection != null) {
                _pool.unlock(connection);
            }
        }

    }

    /**
     * Ejecuta un query con parámetros.
     * 
     * @param String
     * @param params
     * @return TdiQueryResult
     * @throws Exception
     */
    public TdiQueryResult query(String sql, Object[] params) throws Exception {

        // reserva la conexión durante el periodo.
        Connection connection = null;
        // Prepared-statement counterpart of query(String), using the same lock, delegate and
        // unlock pattern.
        try {
            connection = _pool.lock();
            return query(connection, sql, params);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando query prepared "
                    + "statement : " + sql);

        } finally {
            if (connection != null) {
                _pool.unlock(connection);
            }
        }
    }

    /**
     * Ejecuta un update con parámetros
     * 
     * @param String
     * @param params
     * @throws Exception
     */
    public void update(String sql, Object[] params) throws Exception {

        // Prepared-statement counterpart of update(String), using the same lock, delegate and
        // unlock pattern.
        Connection connection = null;

        try {
            // reserva la conexión
            connection = _pool.lock();
            // ejecuta la sentencia.
            update(connection, sql, params);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando update con "
                    + "prepared statement : " + sql);
        } finally {
            if (connection != null) {
                _pool.unlock(connection);
            }
        }

    }

    /**
     * Ejecuta un query, si hay error lanza una excepción.
     * 
     * @param Connection
     * @param String
     * @return TdiQueryResult
     * @throws Exception
     */
    public TdiQueryResult query(Connection connection, String sql)
            throws Exception {

        // Connection-level query. Unlike the transaction methods, it writes nothing to the
        // statement log and does no timing. Only Exception is caught, so Errors pass through
        // unwrapped.
        Statement select = null;
        ResultSet set = null;
        try {
            debug(getClass().getName() + " QUERY <<<" + sql + ">>>");
            select = connection.createStatement();
            set = select.executeQuery(sql);
            // mete en el vector los datos obtenidos
            TdiQueryResult result = new TdiQueryResult(set, this);

            return result;
        } catch (Exception e) {

            error(getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando query : " + sql);
        } finally {
            if (select != null) {
                select.close();
            }
            if (set != null) {
                set.close();
            }

        }
    }

    /**
     * Ejecuta un update, si hay error lanza una excepción.
     * 
     * @param Connection
     * @param String
     * @throws Exception
     */
    public void update(Connection connection, String sql) throws Exception {

        // Connection-level update with the same behaviour as the query above; the affected-row
        // count is discarded.
        Statement update = null;
        try {
            debug(this.getClass().getName() + " UPDATE <<<" + sql + ">>>");
            update = connection.createStatement();
            update.executeUpdate(sql);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando update : " + sql);
        } finally {
            if (update != null) {
                update.close();
            }
        }

    }

    /**
     * Ejecuta un update con preparados.
     * 
     * @param Connection
     * @param String
     * @param params
     * @throws Exception
     */
    public void update(Connection connection, String sql, Object[] params)
            throws Exception {

        PreparedStatement statement = null;
        try {
            debug(this.getClass().getName() + " UPDATE <<<" + sql + ">>>");
            statement = connection.prepareStatement(sql);
            setParameters(statement, params);
            statement.executeUpdate();
        } catch (Exception e) {
            // The stack trace also goes to standard error here, in addition to the logger.
            e.printStackTrace();
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando update "
                    + "prepared statement : " + sql);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Query con prepared statements.
     * 
     * @param Connection
     * @param String
     * @param params
     * @return TdiQueryResult
     * @throws Exception
     */
    public TdiQueryResult query(Connection connection, String sql,
            Object[] params) throws Exception {
        // Prepared query on a caller-supplied connection; the caller keeps ownership of the
        // connection and must unlock it.
        PreparedStatement statement = null;
        ResultSet set = null;
        try {
            debug(this.getClass().getName() + " QUERY <<<" + sql + ">>>");
            statement = connection.prepareStatement(sql);
            setParameters(statement, params);
            set = statement.executeQuery();

            // mete en el vector los datos obtenidos
            TdiQueryResult result = new TdiQueryResult(set, this);

            return result;
        } catch (Exception e) {

            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> Ejecutando query "
                    + "prepared statement : " + sql);

        } finally {
            if (statement != null) {
                statement.close();
            }
            if (set != null) {
                set.close();
            }
        }
    }

    /**
     * Print Result Set
     * 
     * @param ResultSet
     */
    public static void printResultSet(ResultSet set) {
        // Diagnostic dump to standard output. It prints one line per column with table, name, type
        // and display size, then every remaining row as bracketed values, then a total count. It
        // consumes the result set, and any exception is printed rather than thrown.
        try {

            ResultSetMetaData metadata = set.getMetaData();

            // print column info
            for (int i = 1; i <= metadata.getColumnCount(); i++) {
                System.out.print(metadata.getTableName(i) + ".");
                System.out.print(metadata.getColumnName(i) + " (");
                System.out.print(metadata.getColumnTypeName(i) + ",");
                System.out.println(metadata.getColumnDisplaySize(i) + ")");
            }

            System.out.println("----------------------------------------------"
                    + "------");

            // print fields
            int counter = 0;
            // Starts at the result set's current position, so rows the caller has already read are
            // neither printed nor counted.
            while (set.next()) {

                for (int i = 1; i <= metadata.getColumnCount(); i++) {
                    // getString(i) on a SQL NULL prints as [null].
                    System.out.print("[" + set.getString(i) + "],");
                }
                System.out.println("");
                counter++;

            }
            System.out.println("----------------------------------------------"
                    + "------");

            System.out.println(" TOTAL : " + counter);

        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Sets the parameters to the prepared statement
     * 
     * @param PreparedStatement
     * @param params
     */
    private void setParameters(PreparedStatement statement, Object[] params)
            throws Exception {

        // Binds each element to placeholder i+1 according to its exact runtime class. The debug
        // line prints the zero-based index, so "?0" refers to placeholder 1. A null statement or a
        // null array binds nothing.
        if (statement != null && params != null)
            for (int i = 0; i < params.length; i++) {
                // print parameters
                debug(getClass().getName() + "\t?" + i + " ("
                        + ((params[i] != null) ? params[i].getClass().getName() : "null")
                        + ") : " + params[i]);

                // A null element is skipped and its placeholder left unbound. TdiNullValue is the
                // way to send SQL NULL with a declared type.
                if (params[i] == null)
                    continue;

                // Comparisons use getClass() ==, so subclasses of these types fall through every
                // branch and are not bound. Only InputStream, at the end, is matched with
                // instanceof.
                if (params[i].getClass() == TdiNullValue.class) {
                    TdiNullValue n = (TdiNullValue) params[i];
                    statement.setNull(i + 1, n.getSqlType());
                } else if (params[i].getClass() == TdiQuickInstant.class) {
                    TdiQuickInstant instant = (TdiQuickInstant) params[i];
                    // Converted from whole seconds, so sub-second precision is dropped. Example:
                    // an instant 90 seconds after the epoch becomes a Timestamp of 90000
                    // milliseconds.
                    java.sql.Timestamp date = new java.sql.Timestamp(
                            instant.getSecondsFrom1970() * 1000L);
                    statement.setTimestamp(i + 1, date);
                } else if (params[i].getClass() == Character.class) {
                    // A Character is sent as a one-character string.
                    String value = String.valueOf(((Character) params[i])
                                    .charValue());
                    statement.setString(i + 1, value);
                } else if (params[i].getClass() == Boolean.class) {
                    boolean value = ((Boolean) params[i]).booleanValue();
                    statement.setBoolean(i + 1, value);
                } else if (params[i].getClass() == Byte.class) {
                    byte value = ((Byte) params[i]).byteValue();
                    statement.setByte(i + 1, value);
                } else if (params[i].getClass() == Date.class) {
                    // Date here is java.sql.Date. A java.util.Date argument matches no branch and
                    // is left unbound.
                    statement.setDate(i + 1, (Date) params[i]);
                } else if (params[i].getClass() == Double.class) {
                    double value = ((Double) params[i]).doubleValue();
                    statement.setDouble(i + 1, value);
                } else if (params[i].getClass() == Float.class) {
                    float value = ((Float) params[i]).floatValue();
                    statement.setFloat(i + 1, value);
                } else if (params[i].getClass() == Integer.class) {
                    int value = ((Integer) params[i]).intValue();
                    statement.setInt(i + 1, value);
                } else if (params[i].getClass() == Long.class) {
                    long value = ((Long) params[i]).longValue();
                    statement.setLong(i + 1, value);
                } else if (Short.class == params[i].getClass()) {
                    short value = ((Short) params[i]).shortValue();
                    statement.setShort(i + 1, value);
                } else if (String.class == params[i].getClass()) {
                    statement.setString(i + 1, (String) params[i]);
                } else if (StringBuffer.class == params[i].getClass()) {
                    StringBuffer buffer = (StringBuffer) params[i];
                    String string = buffer.toString();
                    // The buffer is sent as a character stream; the length passed is its
                    // character count.
                    statement.setCharacterStream(i + 1, new StringReader(string),
                            string.length());
                } else if (Time.class == params[i].getClass()) {
                    statement.setTime(i + 1, (Time) params[i]);
                } else if (Timestamp.class == params[i].getClass()) {
                    statement.setTimestamp(i + 1, (Timestamp) params[i]);
                } else if (params[i] instanceof InputStream) {
                    // Streams are bound with Integer.MAX_VALUE as the declared length.
                    statement.setBinaryStream(i + 1, (InputStream) params[i],Integer.MAX_VALUE);
                }
            }
    }

    /**
     * Obtiene información sobre la base de datos subyacente al Pool.
     * 
     * @return DatabaseMetaData
     * @see java.sql.DatabaseMetaData
     * @throws Exception
     */
    public DatabaseMetaData getDatabaseMetaData() throws Exception {

        // Borrows a connection only to read its metadata. The connection is returned to the pool
        // in finally, before the caller receives the metadata object.
        Connection connection = null;

        try {
            connection = _pool.lock();
            return getDatabaseMetaData(connection);
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> "
                    + "Obteniendo database metadatos");
        } finally {
            if (connection != null) {
                _pool.unlock(connection);
            }
        }

    }

    /**
     * Obtiene información sobre la conexión a la base de datos.
     * 
     * @param Connection
     * @return DatabaseMetaData
     * @see java.sql.DatabaseMetaData
     * @throws Exception
     */
    private DatabaseMetaData getDatabaseMetaData(Connection connection)
            throws Exception {

        // Wraps any metadata failure with a fixed message line.
        try {
            return connection.getMetaData();
        } catch (Exception e) {
            error(this.getClass().getName() + e.toString());
            throw new Exception(e.getMessage()
                    + "\n" + "<ERROR> "
                    + "Obteniendo database metadatos");
        }
    }

    /**
     * Reads a required string property; a missing key and an empty value both throw.
     */
    private String propiedadObligatoria(Properties props, String nombreProp)
            throws Exception {

        String valor = props.getProperty(nombreProp, null);

        if ((valor == null) || valor.equals("")) {
            String msg = "Propiedad " + nombreProp + " no encontrada";
            error(getClass().getName() + msg);
            throw new Exception(msg);
        }

        // A property whose name contains "password" is never echoed to the debug log.
        if (nombreProp.indexOf("password") < 0)
            debug(getClass().getName() + nombreProp + "=" + valor);

        return valor;
    }

    /**
     * Static so that it can run before the instance is fully set up. It logs at the fixed levels 3
     * and 1 rather than through _debugLevel.
     */
    private static int propiedadEntero(Properties props, String nombreProp,
            int defecto) throws Exception {

        int valor;
        String propStr = props.getProperty(nombreProp);

        if (propStr == null)
            return defecto;

        try {
            // Leading or trailing spaces make parseInt fail, so " 5" is rejected as not a number.
            valor = Integer.parseInt(propStr);
        } catch (Exception e) {
            String msg = " Valor " + propStr + " para " + nombreProp
                    + " no es un número";
            Trazador.instancia().log(3, msg);
            throw new Exception(msg);
        }

        Trazador.instancia().log(1,
                nombreProp + "=" + valor);

        return valor;
    }

    /**
     * A missing key returns the default. Any present value other than "true" in any letter case
     * yields false, so a misspelt value turns the option off without an error.
     */
    private static boolean propiedadBoolean(Properties props, String nombreProp,
            boolean defecto) {

        boolean valor;
        String propStr = props.getProperty(nombreProp);

        if (propStr == null)
            return defecto;

        valor = new Boolean(propStr).booleanValue();

        return valor;
    }

    /**
     * Creates an exception only for its stack trace. It returns the first frame whose class name
     * does not start with "tdi.database", which skips getFunction itself and writePerf. It returns
     * "unknown" when every frame is inside that package.
     */
    private static String getFunction()
    {
        Exception e=new Exception();
        StackTraceElement [] stack=e.getStackTrace();
        
        for(int i=0;i<stack.length;i++)
            if(!stack[i].getClassName().startsWith("tdi.database"))
                return stack[i].toString();

        return "unknown";
    }

    /**
     * When called from here, the frames on the stack normally both belong to this class, so this
     * prints "LLAMADA:unknown".
     */
    public static void main(String[] args) throws Exception {
        System.out.println("LLAMADA:" + getFunction());
    }
}
