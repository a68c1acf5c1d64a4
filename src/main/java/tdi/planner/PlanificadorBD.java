/*
 * Keeps a queue of serialized Tarea objects in a database table and runs them one at a time on its
 * own thread, handing each to the subclass's realizarTarea. A constructor resolves the table and
 * column names, builds every SQL string once, and creates the table and two indexes when a probe
 * query fails. Producers call insertarTarea inside their own transaction, which numbers rows from
 * a per-instance counter, and then notificarNuevasTareas, which sets a flag and notifies the
 * monitor that run waits on. run repeatedly pulls the lowest-numbered row, deleting it and
 * committing before the task runs, and re-queues a failed task while it has attempts left.
 * pararOrdenado interrupts run and can poll until run marks itself finished.
 */
package tdi.planner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolFactory;
import tdi.database.TdiQueryResult;
import tdi.trazas.Trazador;

/**
 * Subclasses implement realizarTarea. Methods declared synchronized here share the instance's own
 * monitor, which is separate from notificador.
 */
public abstract class PlanificadorBD extends Thread {

    // Información de esta tabla
    private String nombreTablaTareas = "TDI_COLA_TAREAS_PLANIFICADOR";

    /**
     * Default column names. The first two constructors pass them to init unchanged, while the
     * third replaces all of them.
     */
    private String nombreCampoAccion = "ACCION";
    private String nombreCampoFecha = "FECHA";
    private String nombreCampoPrioridad = "PRIORIDAD";
    private String nombreCampoNumeroIntentos = "NUM_INTENTOS";
    private String nombreCampoSecuencia = "SECUENCIA";
    private String nombreCampoDatosTarea = "DATOS_TAREA";
    private String nombreCampoClave = "CAMPO_CLAVE";

    // Sentencias SQL parametrizables
    private String sqlBuscarMaxSecuencia;
    /**
     * init builds each string once from the table and column names. The two that end in "= " are
     * completed per call by appending a sequence number as text.
     */
    private String sqlGetNumTareas;
    private String sqlGetCodigosTareas;
    private String sqlInsertarTarea;
    private String sqlBuscarMinSecuencia;
    private String sqlBorrarTarea;
    private String sqlEscribirDatosTarea;
    private String sqlLeerDatosTarea;
    private String sqlBuscarCampoClave;

    private Object notificador = new Object(); // Para esperar nuevas tareas;
    /**
     * Set under notificador by notificarNuevasTareas and cleared by run before each look at the
     * table, so a notice given while run drains is not lost.
     */
    private boolean hayTareasNuevas = false;
    /**
     * Set by init. Used whenever run, limitarLogSizeHSQLDB or the retry path opens a new
     * transaction from the pool.
     */
    private String nombrePoolBD = null;
    private Random random = new Random();
    /**
     * Decimal digits of a random int, drawn only when init creates the table; its first three
     * characters go into both index names.
     */
    private String strRandom = "";
    
    /**
     * Uses the default table and column names. Setup runs in one transaction that is committed on
     * success; if init throws, the finally block rolls back and the exception reaches the caller,
     * so no object is returned.
     */
    public PlanificadorBD(String nombrePoolBD) throws Exception {
        TdiDatabaseTransaction t = null;
        try {
            t = TdiPoolFactory.getInstance(nombrePoolBD).begin();
            init(nombrePoolBD, nombreTablaTareas, nombreCampoAccion, nombreCampoFecha,
                 nombreCampoPrioridad, nombreCampoNumeroIntentos, nombreCampoSecuencia,
                 nombreCampoDatosTarea, nombreCampoClave, t);
            t.commit();
        }
        finally {
            if (t != null && !t.isCommitted())
                try { t.rollback(); } catch (Exception e) { }
        }

    }

    /**
     * Same as the first constructor, but with a caller-chosen table name, which init upper-cases
     * and shortens if needed.
     */
    public PlanificadorBD(String nombrePoolBD, String nombreTablaTareas)
                throws Exception {
        TdiDatabaseTransaction t = null;
        try {
            t = TdiPoolFactory.getInstance(nombrePoolBD).begin();
            init(nombrePoolBD, nombreTablaTareas,nombreCampoAccion, nombreCampoFecha,
                 nombreCampoPrioridad, nombreCampoNumeroIntentos, nombreCampoSecuencia,
                 nombreCampoDatosTarea, nombreCampoClave, t);
            t.commit();
        }
        finally {
            if (t != null && !t.isCommitted())
                try { t.rollback(); } catch (Exception e) { }
        }

    }

    /**
     * Lets the caller choose the table and every column name. The names go into SQL text as given,
     * apart from the table name's upper-casing and length cap.
     */
    public PlanificadorBD(String nombrePoolBD,
                         String nombreTablaTareas,
                         String nombreCampoAccion,
                         String nombreCampoFecha,
                         String nombreCampoPrioridad,
                         String nombreCampoNumeroIntentos,
                         String nombreCampoSecuencia,
                         String nombreCampoDatosTarea,
                         String nombreCampoClave)
                         throws Exception {
        TdiDatabaseTransaction t = null;
        try {
            t = TdiPoolFactory.getInstance(nombrePoolBD).begin();
            init(nombrePoolBD, nombreTablaTareas, nombreCampoAccion, nombreCampoFecha,
                 nombreCampoPrioridad, nombreCampoNumeroIntentos, nombreCampoSecuencia,
                 nombreCampoDatosTarea, nombreCampoClave, t);
            t.commit();
        }
        finally {
            if (t != null && !t.isCommitted())
                try { t.rollback(); } catch (Exception e) { }
        }

    }

    /**
     * Runs a single statement on a transaction of its own, separate from the one init holds. Any
     * failure is ignored, so table creation goes on.
     */
    private void limitarLogSizeHSQLDB()
    {
        TdiDatabaseTransaction t = null;
        String logsize = "SET LOGSIZE 1";
        try
        {
            t = TdiPoolFactory.getInstance(this.nombrePoolBD).begin();
            t.update(logsize);
            t.commit();
        }
        catch (Exception e) { }
        finally 
        {
            if (t != null && !t.isCommitted())
            {
                try { t.rollback(); } catch (Exception e) { }
            }                
        }
    }
      
    /**
     * Stores the names and builds all SQL strings. It then probes the table with the MAX query
     * and, only when that probe throws, creates the table with indexes on the sequence and key
     * columns. The DDL runs on t, which the constructor commits.
     */
    private void init(String nombrePoolBD,
                      String nombreTablaTareas,
                      String nombreCampoAccion,
                      String nombreCampoFecha,
                      String nombreCampoPrioridad,
                      String nombreCampoNumeroIntentos,
                      String nombreCampoSecuencia,
                      String nombreCampoDatosTarea,
                      String nombreCampoClave,
                      TdiDatabaseTransaction t) throws Exception
                  {
        this.nombrePoolBD = nombrePoolBD;
        // Names over 30 characters keep only their first 29: a 35-character name becomes 29
        // upper-case characters, while a 30-character name is kept whole.
        if (nombreTablaTareas.length() > 30)
            this.nombreTablaTareas = nombreTablaTareas.substring(0, 29).toUpperCase();
        else
            this.nombreTablaTareas = nombreTablaTareas.toUpperCase();
        this.nombreCampoAccion = nombreCampoAccion;
        this.nombreCampoFecha = nombreCampoFecha;
        this.nombreCampoPrioridad = nombreCampoPrioridad;
        this.nombreCampoNumeroIntentos = nombreCampoNumeroIntentos;
        this.nombreCampoSecuencia = nombreCampoSecuencia;
        this.nombreCampoDatosTarea = nombreCampoDatosTarea;
        this.nombreCampoClave = nombreCampoClave;

        // Sentencias SQL parametrizables
        sqlBuscarMaxSecuencia = new StringBuffer("SELECT MAX(")
                .append(nombreCampoSecuencia)
                .append(") AS maxSecuencia FROM ")
                .append(this.nombreTablaTareas)
                .toString();
        // Read by getNumTareasPendientes; COUNT(*) yields one row, holding 0 for an empty table.
        sqlGetNumTareas = new StringBuffer("SELECT COUNT(*) AS numTareas FROM ")
                .append(this.nombreTablaTareas)
                .toString();
        // Has no ORDER BY, so getCodigosTareas returns sequence numbers in whatever order the
        // database yields.
        sqlGetCodigosTareas = new StringBuffer("SELECT ")
                .append(nombreCampoSecuencia)
                .append(" FROM ")
                .append(this.nombreTablaTareas)
                .toString();
        // The six placeholders follow this column order, which the params array in insertarTarea
        // must match. The data column is left out here and filled by the later UPDATE.
        sqlInsertarTarea = new StringBuffer("INSERT INTO ")
                .append(this.nombreTablaTareas)
                .append(" (")
                .append(nombreCampoAccion)
                .append(",")
                .append(nombreCampoFecha)
                .append(",")
                .append(nombreCampoPrioridad)
                .append(",")
                .append(nombreCampoNumeroIntentos)
                .append(",")
                .append(nombreCampoSecuencia)
                .append(",")
                .append(nombreCampoClave)
                .append(")")
                .append(" VALUES ( ?, ?, ?, ?, ?, ?)")
                .toString();
        // Ends in "= " so that insertarTarea can append the sequence number of the row just
        // inserted.
        sqlEscribirDatosTarea = new StringBuffer("UPDATE ")
                .append(this.nombreTablaTareas)
                .append(" SET ")
                .append(nombreCampoDatosTarea)
                .append(" = ?")
                .append(" WHERE ")
                .append(nombreCampoSecuencia)
                .append(" = ")
                .toString();
        // Because extraerTarea takes the lowest number as the queue head, tasks run in the order
        // their numbers were assigned.
        sqlBuscarMinSecuencia = new StringBuffer("SELECT MIN(")
                .append(nombreCampoSecuencia)
                .append(") AS minSecuencia FROM ")
                .append(this.nombreTablaTareas)
                .toString();
        sqlBorrarTarea = new StringBuffer("DELETE FROM ")
                .append(this.nombreTablaTareas)
                .append(" WHERE ")
                .append(nombreCampoSecuencia)
                .append(" = ?")
                .toString();
        // Completed like the UPDATE above, by appending the sequence number of the row to read.
        sqlLeerDatosTarea = new StringBuffer("SELECT ")
                .append(nombreCampoDatosTarea)
                .append(" FROM ")
                .append(this.nombreTablaTareas)
                .append(" WHERE ")
                .append(nombreCampoSecuencia)
                .append(" = ")
                .toString();
        // Bound to one key value. If several rows share that value, buscarTareaPorCampoClave takes
        // the first row returned.
        sqlBuscarCampoClave = new StringBuffer("SELECT ")
                .append(nombreCampoSecuencia)
                .append(" FROM ")
                .append(this.nombreTablaTareas)
                .append(" WHERE ")
                .append(nombreCampoClave)
                .append(" = ?")
                .toString();

        // Sentencias de creación
        try {
            // Any exception from this probe, not only a missing table, leads to the CREATE
            // statements below.
            t.query(sqlBuscarMaxSecuencia);
        } catch (Exception e) {
            // Como la tabla no existe, entonces hay que crearla
            String create = null;
            String varcharType = null;
            String longType = "";
            // The column type names depend on the DBMS code that t reports; code 4 also runs
            // limitarLogSizeHSQLDB first.
            if (t.getDBMS() == 1) {
                create = "CREATE TABLE ";
                varcharType = "VARCHAR2";
                longType = "LONG RAW";
            } else if (t.getDBMS() == 4) {
                create = "CREATE TABLE ";
                varcharType = "VARCHAR";
                longType = "BINARY";
                limitarLogSizeHSQLDB();
            }
            // The column order here differs from the INSERT's, which does no harm because the
            // INSERT names its columns.
            String createTable = new StringBuffer(String.valueOf(create))
                    .append(this.nombreTablaTareas)
                    .append(" (")
                    .append(this.nombreCampoSecuencia)
                    .append(" INTEGER,")
                    .append(this.nombreCampoAccion)
                    .append(" ")
                    .append(varcharType)
                    .append("(30),")
                    .append(this.nombreCampoFecha)
                    .append(" DATE,")
                    .append(this.nombreCampoNumeroIntentos)
                    .append(" INTEGER,")
                    .append(this.nombreCampoPrioridad)
                    .append(" INTEGER,")
                    .append(this.nombreCampoClave)
                    .append(" ")
                    .append(varcharType)
                    .append("(512),")
                    .append(this.nombreCampoDatosTarea)
                    .append(" ")
                    .append(longType)
                    .append(")")
                    .toString();
            t.update(createTable);

            //indice para la consulta que busca el maximo id de una tabla
            strRandom = new StringBuffer().append(Math.abs(random.nextInt())).toString();
            String createIndexSecuencia = new StringBuffer("CREATE INDEX IDX_")
                                          .append(nombreCampoSecuencia)
                                          .append("_")
                                          .append(this.nombreTablaTareas.substring(0, 2))
                                          .append(strRandom.substring(0, 3))
                                          .append(" ON ")
                                          .append(this.nombreTablaTareas)
                                          .append(" (")
                                          .append(nombreCampoSecuencia)
                                          .append(")")
                                          .toString();

            // Covers the sequence column, which the MAX and MIN queries and the per-row UPDATE,
            // SELECT and DELETE all filter on.
            t.update(createIndexSecuencia);

            String createIndexClave = new StringBuffer("CREATE INDEX IDX_")
                                          .append(nombreCampoClave)
                                          .append("_")
                                          .append(this.nombreTablaTareas.substring(0, 2))
                                          .append(strRandom.substring(0, 3))
                                          .append(" ON ")
                                          .append(this.nombreTablaTareas)
                                          .append(" (")
                                          .append(nombreCampoClave)
                                          .append(")")
                                          .toString();

            // Covers the key column searched by buscarTareaPorCampoClave.
            t.update(createIndexClave);
        }
    }


    /**
     * Loads MAX(sequence) once, while the counter is still -1, counting no row or a NULL maximum
     * as 0, and then increments. Example: a table whose highest number is 7 yields 8, then 9 on
     * the next call with no further query. Because the method is synchronized, concurrent
     * inserters on this instance never get the same number.
     */
    private synchronized int getSiguienteSecuencia(TdiDatabaseTransaction t)
                                                    throws Exception {
        if (secuencia < 0) {
            TdiQueryResult result = t.query(sqlBuscarMaxSecuencia);
            if (result.getNumRecords() <= 0)
                secuencia = 0;
            else if (result.getString(0, "maxSecuencia") == null)
                secuencia = 0;
            else
                secuencia = result.getInt(0, "maxSecuencia");
        }

        // The counter is not rolled back with the caller's transaction, so a failed insert leaves
        // a gap in the numbering.
        secuencia++;

        return secuencia;
    }

    /**
     * -1 means not yet read from the table. The field is read and written only inside the
     * synchronized getSiguienteSecuencia.
     */
    private int secuencia = -1;

    /**
     * Only delegates to Thread.start, which executes run on the new thread.
     */
    public void start() {
        super.start();
    }

    /**
     * Returns the sequence number of every queued row, or an empty array when the table is empty.
     */
    public synchronized int[] getCodigosTareas(TdiDatabaseTransaction t)
                                            throws Exception {
        TdiQueryResult result = t.query(sqlGetCodigosTareas);
        int[] tareas = new int[result.getNumRecords()];
        for (int i = 0; i < tareas.length; i++) {
            tareas[i] = result.getInt(i, nombreCampoSecuencia);
        }
        return tareas;
    }

    /**
     * Returns the sequence number of a row whose key column equals campoClave, or -1 when no row
     * matches.
     */
    public synchronized int buscarTareaPorCampoClave(String campoClave, TdiDatabaseTransaction t)
                                            throws Exception {
        Object[] params = new Object[1];
        params[0] = campoClave;

        TdiQueryResult result = t.query(sqlBuscarCampoClave, params);

        if (result.getNumRecords() <= 0)
            return -1;

        int codigo = result.getInt(0, nombreCampoSecuencia);

        return codigo;
    }

    /**
     * Inserts the row first and then writes the serialized task into that row, identified by its
     * new sequence number. Both steps use t, and nothing is visible until the caller commits; the
     * caller then calls notificarNuevasTareas.
     */
    public void insertarTarea(Tarea tarea, TdiDatabaseTransaction t)
                                throws Exception {
        // The number is taken first because both the INSERT and the follow-up UPDATE locate the
        // row by it.
        int siguiente = getSiguienteSecuencia(t);

        // Filled in the same order as the columns listed in sqlInsertarTarea.
        Object[] params = new Object[6];
        params[0] = new Integer(tarea.getAccion());
        params[1] = tarea.getFecha();
        params[2] = new Integer(tarea.getPrioridad());
        params[3] = new Integer(tarea.getNumIntentos());
        params[4] = new Integer(siguiente);
        params[5] = tarea.getCampoClave();
        t.update(sqlInsertarTarea, params);

        // Ahora hay que escribir el binario con la tarea en sí.
        // Primero se serializa la tarea.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Uses Java serialization of the whole object. writeObject throws if Tarea or anything it
        // holds is not Serializable, leaving the inserted row for the caller's rollback.
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(tarea);
        oos.close();
        byte[] bytesSerializados = bos.toByteArray();

        // The UPDATE text carries this row's sequence number, appended after a space.
        t.writeBinary(new StringBuffer(sqlEscribirDatosTarea)
                    .append(" ")
                    .append(siguiente)
                    .toString(),
                    bytesSerializados);

        // Para despertar a aquellos threads dormidos esperando
        // a que haya tareas
        notificarNuevasTareas();
    }

    /**
     * Wakes the planner thread so it looks at the table again. Where the database hides
     * uncommitted rows, whoever inserts with its own transaction calls this after the commit.
     */
    public void notificarNuevasTareas() {
        // The flag is set under the same lock that run holds while clearing and testing it, so a
        // notice cannot fall between run's test and its wait.
        synchronized (notificador) {
            hayTareasNuevas = true;
            notificador.notifyAll();
        }
    }

    /**
     * Reads one row's data column and deserializes it. A missing or empty value throws rather than
     * returning null.
     */
    public Tarea leerTarea(int codigoTarea, TdiDatabaseTransaction t)
                            throws Exception {
        byte[] datosSerializados =
                t.readBinary(new StringBuffer(sqlLeerDatosTarea)
                            .append(codigoTarea).toString());
        if (datosSerializados != null && datosSerializados.length > 0) {
            // Deserializar el array de bytes en un objeto tarea
            ByteArrayInputStream bis = new ByteArrayInputStream(datosSerializados);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The cast throws ClassCastException if the stored object is not a Tarea.
            Tarea tarea = (Tarea) ois.readObject();
            return tarea;
        } else {
            throw new Exception(new StringBuffer(getClass().getName())
                                .append(".leerTarea() No hay registros").toString());
        }
    }

    /**
     * Takes the queue head: it finds the lowest sequence number, reads that row's task and deletes
     * the row, all in t, so the caller's commit makes the removal final. Returns null when no task
     * is queued.
     */
    public Tarea extraerTarea(TdiDatabaseTransaction t) throws Exception {
        TdiQueryResult result = t.query(sqlBuscarMinSecuencia);

        // An aggregate query normally returns one row, so a result with none is treated as an
        // error.
        if (result.getNumRecords() <= 0) {
            throw new Exception(new StringBuffer(getClass().getName())
                                .append(".extraerTarea()") .toString());
        }

        // MIN over an empty table is NULL, and a NULL or empty value is how an empty queue is
        // detected.
        if (result.getString(0, "minSecuencia") == null ||
            result.getString(0, "minSecuencia").length() == 0) return null;

        // Numbers handed out start at 1, so a value of 0 or less is also treated as no task.
        int secuencia = result.getInt(0, "minSecuencia");
        // Encontramos la mínima secuencia
        if (secuencia <= 0) return null;

        // Leemos la tarea con la mínima secuencia
        Tarea tarea = leerTarea(secuencia, t);

        // Y ahora se borra la tarea con la mínima secuencia
        Object[] params = new Object[1];
        params[0] = new Integer(secuencia);
        // The row is removed before the task runs. If realizarTarea later fails, run re-queues the
        // task under a new number instead of keeping this row.
        t.update(sqlBorrarTarea, params);

        return tarea;
    }

    /**
     * Interrupts run, which stops after its current task, or at once if it is waiting. With
     * esperarTerminacion true, the caller then polls getTerminado every 100 ms until run has
     * returned.
     */
    public void pararOrdenado(boolean esperarTerminacion) {
        this.interrupt();

        // Aquí podriamos esperar a que terminara la tarea en curso
        if (esperarTerminacion) {
            Trazador.instancia().log(1,
                    new StringBuffer(getClass().getName())
                    .append(".pararOrdenado() Esperando a que termine el thread planificador...")
                    .toString());
            while (true) {
                if (getTerminado()) break;
                Trazador.instancia().log(1,
                        new StringBuffer(getClass().getName())
                        .append(".pararOrdenado() Todavía no ha terminado el thread planificador. Esperando 100 ms...")
                        .toString());
                // An interrupt of the calling thread only cuts the current sleep short, and the
                // loop keeps polling.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Trazador.instancia().log(1,
                            new StringBuffer(getClass().getName())
                            .append(".pararOrdenado() InterruptedException...")
                            .toString());
                }
            }
            Trazador.instancia().log(1,
                    new StringBuffer(getClass().getName())
                    .append(".pararOrdenado() Planificador ha terminado")
                    .toString());
        }
    }

    /**
     * The synchronized accessors make the flag written by run visible to the thread polling in
     * pararOrdenado.
     */
    private synchronized boolean getTerminado() {
        return terminado;
    }

    private synchronized void setTerminado() {
        terminado = true;
    }

    /**
     * Set by run on each of its return paths.
     */
    private boolean terminado = false;

    /**
     * Counts queued rows, returning 0 if the query yields no row.
     */
    public int getNumTareasPendientes (TdiDatabaseTransaction t)
                throws Exception {
        TdiQueryResult result = t.query(sqlGetNumTareas);

        if (result.getNumRecords() > 0) {
            return result.getInt(0, "numTareas");
        } else return 0;
    }

    // Por extensión se debe definir realizarTarea
    public abstract void realizarTarea(Tarea tarea) throws Exception;

    /**
     * The outer loop drains the queue task by task and then waits on notificador until it is
     * notified or interrupted. Each task gets its own transaction, committed right after
     * extraction, so realizarTarea runs with the row already removed.
     */
    public void run() {
        TdiDatabaseTransaction t = null;

        // Baja prioridad
        setPriority(Thread.NORM_PRIORITY - 1);

        while (true) {
            Tarea tarea = null;
            try {
                synchronized (notificador) {
                    hayTareasNuevas = false;
                }
                while (true) {
                    try
                    {
                        // A NullPointerException while opening the transaction is treated as
                        // fatal: run logs it, marks itself finished and ends.
                        t = TdiPoolFactory.getInstance(nombrePoolBD).begin();
                    }
                    catch(NullPointerException eee)
                    {
                        Trazador.instancia().log(3, "******* ATENCIÓN. FALLO EN EL PLANIFICADOR. NO PUEDE ARRANCAR EL PLANIFICADOR *******");
                        Trazador.instancia().logStack(3, eee);
                        setTerminado();
                        return;
                    }

                    tarea = extraerTarea(t);
                    // Commits the delete before the work starts. From here on, a failure can only
                    // re-queue the task, not bring back the original row.
                    t.commit();

                    if (tarea != null) {
                        Trazador.instancia().log(1,
                                new StringBuffer("Comienza ")
                                .append(tarea.toString())
                                .toString());
                        // Runs with no open transaction; an exception from the task goes to the
                        // retry handler below.
                        realizarTarea(tarea);
                        Trazador.instancia().log(1,
                                new StringBuffer("Termina ")
                                .append(tarea.toString())
                                .toString());
                    } else Trazador.instancia().log(1,"No hay mas tareas");

                    // The interrupt is checked only between tasks, so a running task always
                    // finishes first. A null task means the queue was empty.
                    if (isInterrupted() || tarea == null) break;

                }

                // Reached either when the queue emptied or when an interrupt arrived; only an
                // interrupt ends the thread here.
                if (isInterrupted()) {
                    Trazador.instancia().log(1,
                            "Thread planificador interrumpido después de una tarea");
                    setTerminado();
                    Trazador.instancia().log(1,"Termina");
                    return;
                }

                // Si hemos llegado aquí es porque todas las tareas han sido completadas
                // Entonces tenemos que esperar a que haya nuevas
                Trazador.instancia().log(1,"Esperando nuevas tareas...");
                // Interrupting the thread while it waits here throws InterruptedException, which
                // ends the thread through the handler below. A notice given since the drain began
                // sends it back to the table at once.
                synchronized (notificador) {
                    if (!hayTareasNuevas)
                        notificador.wait();
                }

                Trazador.instancia().log(1,
                            "Finaliza la espera, hay una nueva tarea");
            // Se ha recibido un interrupted
            } catch (InterruptedException ie) {
                // Raised by notificador.wait when the thread is interrupted while idle.
                Trazador.instancia().log(1,
                        "Thread planificador interrumpido en el wait()");
                setTerminado();
                Trazador.instancia().log(1,"Termina");
                return;
            } catch (Exception e) {
                // Catches failures from opening a transaction, extracting, committing or running
                // the task; tarea stays null unless the failure came after extraction. Attempts
                // work as follows: -1 retries without limit, 0 drops the task, and any other count
                // is decremented before re-queueing. Example: a task with 2 attempts fails and
                // goes back with 1, fails and goes back with 0, then fails once more and is
                // dropped, so it runs three times.
                System.out.println("EXCEPTION");

                Trazador.instancia().log(1,
                        new StringBuffer("Excepción: ")
                            .append(e.getMessage())
                            .append(" ")
                            .append(tarea)
                            .toString());

                // En principio se reintenta, la única forma de que no se reintente es
                // que el número de intentos sea cero
                if (tarea != null && tarea.getNumIntentos() != 0) {
                    // Si el número de intentos es infinito pues no se retoca
                    // De lo contrario, se reduce en una unidad
                    if (tarea.getNumIntentos() != -1)
                        tarea.setNumIntentos(tarea.getNumIntentos() - 1);

                    // Se establece la prioridad 1
                    tarea.setPrioridad(1);

                    // Y a seguir intentándolo...
                    try {
                        Trazador.instancia().log(1,
                                new StringBuffer("Se volverá a intentar ")
                                    .append(tarea)
                                    .toString());
                        // The task is re-queued through a fresh transaction under a new, higher
                        // number, so tasks already waiting run before the retry. A failure here is
                        // only logged, and the task is not queued again.
                        t = TdiPoolFactory.getInstance(nombrePoolBD).begin();
                        insertarTarea(tarea, t);
                        t.commit();
                    } catch (Exception e1) { Trazador.instancia().logStack(3, e1); }
                } else {
                    // Había llegado a cero y se abandona
                    Trazador.instancia().logStack(3,e);
                }

            } finally {
                // Any transaction still open here is rolled back, not committed.
                if (t != null && !t.isCommitted()) {
                    try { t.rollback(); } catch (Exception e) { }
                }
            }

        }//while(true) exterior al bloque de try/catch/finally

    }

    /**
     * Demo: builds a planner with custom table and column names on the given pool and starts it.
     * It then starts three Escritor threads that each queue 25 tasks.
     */
    public static void main(String args[]) throws Exception {
        String nombrePoolBD = "/database.properties";

        // Its realizarTarea logs the task, sleeps 300 ms and counts how many tasks it has
        // completed.
        class MiPlanificador extends PlanificadorBD {
            public MiPlanificador() throws Exception {
                super("/database.properties",
                      "TAREAS_PLANIFICADOR",
                      "ACCION",
                      "FECHA",
                      "PRIORIDAD",
                      "NUM_INTENTOS",
                      "NUM_SECUENCIA",
                      "DATOS_TAREA",
                      "CAMPO_CLAVE");
            }
            /**
             * Touched only by the planner thread, the sole caller of realizarTarea in this demo.
             */
            private int numTareas = 0;
            public void realizarTarea(Tarea tarea) throws Exception {
                Trazador.instancia().log(1,
                        new StringBuffer("Realizando ")
                        .append(tarea)
                        .toString());
                        try { Thread.sleep(300); } catch (Exception e) { }

                        numTareas ++;
                        Trazador.instancia().log(1,
                        new StringBuffer("Número de tareas realizadas: ")
                        .append(numTareas)
                        .toString());
            }
        }

        // The constructor creates the table if needed, before the planner thread starts.
        PlanificadorBD pm = new MiPlanificador();
        pm.start();

        // Veamos a varios threads insertando tareas
        Escritor escritor_1 = new Escritor(pm, 50, "THREAD 1", nombrePoolBD);
        Escritor escritor_2 = new Escritor(pm, 90, "THREAD 2", nombrePoolBD);
        Escritor escritor_3 = new Escritor(pm, 74, "THREAD 3", nombrePoolBD);
        // The writers insert at 50, 90 and 74 ms intervals. Each writer's 25 rows become visible
        // at its commit, after which it notifies the planner.
        escritor_1.start();
        escritor_2.start();
        escritor_3.start();
    }
}
