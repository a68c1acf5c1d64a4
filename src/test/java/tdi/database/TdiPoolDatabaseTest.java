/*
 * Runs the pool layer against a live PostgreSQL server, whose URL, user and password come from
 * system properties, and against an Oracle connection built from the same settings. pg() and
 * oracle() build the property sets that these tests and TdiPageSetTest use. write() stores a set
 * in a temporary file for the path-based constructors, the factory and TestDatabase. The tests
 * cover transactions and typed reads, binary columns, each pool type, the killer that ends overdue
 * transactions, interrupted waiters in the notify pool, pool sharing in TdiPoolFactory, the
 * TdiDataBase wrapper and the TestDatabase program. Each test closes what it opens in finally, so
 * no table or pool outlives it.
 */
package tdi.database;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.security.TdiAutoCipher;
import tdi.time.TdiQuickInstant;
import tdi.trazas.Trazador;

/**
 * B1 TdiPoolDatabase/TdiDatabaseTransaction/TdiQueryResult, B2 TdiPoolFactory, B4 TdiDataBase and
 * B5 TestDatabase against the test PostgreSQL and the Oracle stand-in driver.
 */
public class TdiPoolDatabaseTest {

    /**
     * Each test gets new files, and they are removed once it ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // lock_timeout: a test that fails inside a transaction must not leave the next DROP waiting
    static final String URL = System.getProperty("tdi.test.pg.url")
            + (System.getProperty("tdi.test.pg.url").indexOf('?') < 0 ? "?" : "&")
            + "options=-c%20lock_timeout%3D5000";
    static final String USER = System.getProperty("tdi.test.pg.user");
    static final String PASSWORD = System.getProperty("tdi.test.pg.password");

    /**
     * Every set starts from the same base: up to two connections, a retry timeout of 50 and debug
     * off. type chooses the pool class, with the pairs shown in poolTypes.
     */
    public static Properties pg(String type) {
        Properties p = new Properties();
        p.setProperty("database.driver", "org.postgresql.Driver");
        p.setProperty("database.url", URL);
        p.setProperty("database.user", USER);
        p.setProperty("database.password", PASSWORD);
        p.setProperty("database.pool.type", type);
        p.setProperty("database.pool.maxconnections", "2");
        p.setProperty("database.pool.retrytimeout", "50");
        p.setProperty("database.debug.activate", "false");
        return p;
    }

    /** The same pool on the Oracle stand-in, database SID, user and password name. */
    public static Properties oracle(String sid, String name) {
        // Keeps the PostgreSQL pool settings and replaces only driver, URL, user and password.
        // User and password both take the given name.
        Properties p = pg("polling");
        p.setProperty("database.driver", "oracle.jdbc.driver.OracleDriver");
        p.setProperty("database.url", "jdbc:oracle:thin:@127.0.0.1:1521:" + sid);
        p.setProperty("database.user", name);
        p.setProperty("database.password", name);
        return p;
    }

    File write(Properties p) throws Exception {
        // Properties.store writes the set in the standard key=value text form that the path
        // constructors read back.
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
        return f;
    }

    @Test
    public void transactionsOnPostgreSQL() throws Exception {
        Properties p = pg("polling");
        p.remove("database.password");
        // The plain password is removed and its TdiAutoCipher form is stored under
        // database.password.encriptada, so the connection works only if the pool decrypts that
        // key.
        p.setProperty("database.password.encriptada", TdiAutoCipher.crypt(PASSWORD));
        TdiPoolDatabase db = new TdiPoolDatabase(write(p).getPath());
        assertEquals(TdiPoolDatabase.POSTGRESQL, db.getDBMS());
        TdiDatabaseTransaction t = null;
        try {
            db.update("DROP TABLE IF EXISTS tpdt_datos");
            db.update("CREATE TABLE tpdt_datos (id integer, nombre varchar(20), cantidad integer,"
                    + " fecha timestamptz, datos bytea)");
            // A fixed instant, compared in ISO 8601 form after the round trip through timestamptz.
            TdiQuickInstant instant = new TdiQuickInstant(2024, 3, 15, 10, 20, 30);
            String insert = "INSERT INTO tpdt_datos (id,nombre,cantidad,fecha) VALUES (?,?,?,?)";

            t = db.begin();
            t.update(insert, new Object[] {1, "uno", 10, instant});
            // TdiNullValue constants write a typed SQL NULL, which the reads below report through
            // isNull, getNullInt and getInstant.
            t.update(insert, new Object[] {2, "dos", TdiNullValue.INTEGER, TdiNullValue.INSTANT});
            t.writeBinary("UPDATE tpdt_datos SET datos = ? WHERE id = 1", new byte[] {1, 2, 3});
            // 20000 zero bytes are sent as a stream. The streamed read below checks the length
            // that comes back.
            t.writeBinary("UPDATE tpdt_datos SET datos = ? WHERE id = 2",
                    new ByteArrayInputStream(new byte[20000]));
            t.commit();
            assertTrue(t.isCommitted());

            t = db.begin();
            TdiQueryResult r = t.query("SELECT id,nombre,cantidad,fecha FROM tpdt_datos WHERE id >= ?"
                    + " ORDER BY id", new Object[] {1});
            assertEquals(2, r.getNumRecords());
            // Columns are indexed from 0, so index 1 is nombre, and column names match whatever
            // their case.
            assertEquals("uno", r.getString(0, 1));
            assertEquals("uno", r.getString(0, "NOMBRE"));
            assertEquals(10, r.getInt(0, "cantidad"));
            assertEquals(instant.toISO8601(), r.getInstant(0, "fecha").toISO8601());
            assertTrue(r.isNull(1, 2));
            // A NULL integer reads as Integer.MIN_VALUE through getNullInt.
            assertEquals(Integer.MIN_VALUE, r.getNullInt(1, "cantidad"));
            // A NULL timestamp reads as a null instant.
            assertNull(r.getInstant(1, 3));
            // The second argument limits the result to 1 record, although the table has 2.
            assertEquals(1, t.query("SELECT id FROM tpdt_datos ORDER BY id", 1).getNumRecords());
            assertArrayEquals(new byte[] {1, 2, 3}, t.readBinary("SELECT datos FROM tpdt_datos WHERE id = 1"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            t.readBinary("SELECT datos FROM tpdt_datos WHERE id = 2", bos);
            assertEquals(20000, bos.size());
            // The delete is rolled back on the next line, so both rows remain, as the count of 2
            // below confirms.
            t.update("DELETE FROM tpdt_datos");
            t.rollback();
            assertFalse(t.isCommitted());
            try {
                // Commit after rollback must throw, because the transaction is already finished.
                t.commit();
                fail("a finished transaction must not commit");
            } catch (Exception expected) {
            }

            // one-shot auto-commit calls
            db.update("UPDATE tpdt_datos SET nombre = ? WHERE id = ?", new Object[] {"DOS", 2});
            // db.update and db.query each run on their own outside t. The update is already
            // committed when the query reads DOS.
            assertEquals("DOS", db.query("SELECT nombre FROM tpdt_datos WHERE id = ?",
                    new Object[] {2}).getString(0, 0));
            assertEquals("2", db.query("SELECT COUNT(*) FROM tpdt_datos").getString(0, 0).trim());

            // a result travels serialized without its pool
            ByteArrayOutputStream ser = new ByteArrayOutputStream();
            // r was read before the update, so the copy still holds dos, and it is read with no
            // pool behind it.
            new ObjectOutputStream(ser).writeObject(r);
            TdiQueryResult copy = (TdiQueryResult) new ObjectInputStream(
                    new ByteArrayInputStream(ser.toByteArray())).readObject();
            assertEquals("dos", copy.getString(1, "nombre"));
        } finally {
            // An open transaction still holds locks on the table, so it is rolled back first;
            // otherwise the DROP would wait until lock_timeout.
            if (t != null && !t.isFinished())
                t.rollback();
            db.update("DROP TABLE IF EXISTS tpdt_datos");
            db.close();
        }
    }

    @Test
    public void stringBufferKeepsAccentsAndNullParametersRun() throws Exception {
        // a StringBuffer parameter is stored whole with its accents; a statement without
        // placeholders also runs with a null parameter array
        TdiPoolDatabase db = new TdiPoolDatabase(pg("polling"));
        try {
            db.update("CREATE TABLE tpdt_textos (id integer, texto text)");
            // The text is passed as a StringBuffer, not a String.
            db.update("INSERT INTO tpdt_textos VALUES (?, ?)",
                    new Object[] {1, new StringBuffer("Gesti\u00f3n del a\u00f1o")});
            assertEquals("Gesti\u00f3n del a\u00f1o",
                    db.query("SELECT texto FROM tpdt_textos", null).getString(0, 0));
        } finally {
            db.update("DROP TABLE IF EXISTS tpdt_textos");
            db.close();
        }
    }

    @Test
    public void oraclePathsOnTheStandIn() throws Exception {
        // getDBMS must report ORACLE for these settings, which selects the Oracle code paths
        // tested below.
        TdiPoolDatabase db = new TdiPoolDatabase(oracle("TPDT", "tpdt"));
        assertEquals(TdiPoolDatabase.ORACLE, db.getDBMS());
        try {
            db.update("CREATE TABLE tpdt_fich (id NUMBER(10), contenido LONG RAW)");
            db.update("CREATE SEQUENCE tpdt_seq");
            TdiDatabaseTransaction t = db.begin();
            // The sequence value is read as a string and put straight into the SQL text of the
            // next two statements.
            String id = t.query("SELECT tpdt_seq.NEXTVAL FROM DUAL").getString(0, 0);
            t.update("INSERT INTO tpdt_fich (id) VALUES (" + id + ")");
            // The LONG RAW column is written from a stream and read back below as a byte array.
            t.writeBinary("UPDATE tpdt_fich SET contenido = ? WHERE id = " + id,
                    new ByteArrayInputStream("hola".getBytes()));
            t.commit();
            t = db.begin();
            // ROWNUM <= 1 keeps only the first row.
            assertEquals("hola", new String(t.readBinary("SELECT contenido FROM tpdt_fich WHERE ROWNUM <= 1")));
            t.commit();
        } finally {
            db.update("DROP TABLE tpdt_fich");
            db.update("DROP SEQUENCE tpdt_seq");
            db.close();
        }
    }

    @Test
    public void timestampsReadBackAsInstants() throws Exception {
        // a PostgreSQL timestamp, and an Oracle DATE (a TIMESTAMP on the stand-in), keep their time
        TdiPoolDatabase[] dbs = {new TdiPoolDatabase(pg("polling")), new TdiPoolDatabase(oracle("TPDT", "tpdt"))};
        // Each database writes the same moment in its own syntax. Both must come back with the
        // time of day and not just the date.
        String[] sql = {"SELECT TIMESTAMP '2024-03-15 10:30:00'",
                "SELECT TO_DATE('15/03/2024 10:30:00', 'DD/MM/YYYY HH24:MI:SS') FROM DUAL"};
        for (int i = 0; i < dbs.length; i++) {
            try {
                // toISO8601 gives the compact form without separators that is compared here.
                assertEquals("20240315T103000", dbs[i].query(sql[i]).getInstant(0, 0).toISO8601());
            } finally {
                dbs[i].close();
            }
        }
    }

    @Test
    public void poolTypes() throws Exception {
        String[] types = {"polling", "notify", "occam", "tizona"};
        // Each pool type name pairs by index with the class the pool must be.
        Class[] classes = {TdiConnectionPoolPolling.class, TdiConnectionPoolNotify.class,
                TdiConnectionPoolOccam.class, TdiConnectionPoolTizona.class};
        for (int i = 0; i < types.length; i++) {
            TdiPoolDatabase db = new TdiPoolDatabase(pg(types[i]));
            try {
                // _pool is read directly to check which pool class the type setting produced.
                assertEquals(types[i], classes[i], db._pool.getClass());
                TdiDatabaseTransaction t = db.begin();
                assertEquals("1", t.query("SELECT 1").getString(0, 0));
                t.commit();
                assertEquals("2", db.query("SELECT 2").getString(0, 0));
                // a reconnected connection takes the old one's place in the pool
                java.sql.Connection c = db._pool.lock();
                java.sql.Connection nueva = db._pool.reconnect(c);
                db._pool.unlock(nueva);
                assertTrue(types[i], c.isClosed());
                assertEquals(types[i], db._pool.getPoolSize(), db._pool.getAvailableConnections());
            } finally {
                db.close();
            }
        }
    }

    /** Runs a transaction in another thread; the result is the row count or the exception. */
    static Object beginEnOtroHilo(final TdiPoolDatabase db, final String sql) throws Exception {
        // A one-element array lets the anonymous thread hand back its row count or exception.
        final Object[] r = new Object[1];
        Thread hilo = new Thread() {
            public void run() {
                try {
                    TdiDatabaseTransaction t = db.begin();
                    r[0] = t.query(sql).getNumRecords();
                    t.commit();
                } catch (Exception e) {
                    r[0] = e;
                }
            }
        };
        hilo.start();
        // Waits at most 5 seconds. If the thread has not finished by then, r[0] is still null and
        // the caller's assertion fails.
        hilo.join(5000);
        return r[0];
    }

    @Test
    public void killerRollsBackAnOverdueTransaction() throws Exception {
        for (String type : new String[] {"polling", "notify", "occam", "tizona"}) {
            Properties p = pg(type);
            // One connection and a maxlocktime of 200, so the killer has to take the only
            // connection back from the transaction that holds it.
            p.setProperty("database.pool.maxconnections", "1");
            p.setProperty("database.pool.maxlocktime", "200");
            TdiPoolDatabase db = new TdiPoolDatabase(p);
            try {
                db.update("CREATE TABLE tpdt_matar (id integer)");
                TdiDatabaseTransaction t = db.begin();
                t.update("INSERT INTO tpdt_matar VALUES (1)");
                // Polls every 20 ms for up to 3 seconds until the killer has ended t.
                long end = System.currentTimeMillis() + 3000;
                while (!t.isFinished() && System.currentTimeMillis() < end)
                    Thread.sleep(20);
                assertTrue(type + " killed", t.isFinished());
                assertFalse(t.isCommitted());
                try {
                    t.commit();
                    fail("a killed transaction must not commit");
                } catch (Exception expected) {
                }
                // the single connection is back in the pool, for another thread and for the owner,
                // and the insert was undone
                assertEquals(type, 0, beginEnOtroHilo(db, "SELECT id FROM tpdt_matar"));
                TdiDatabaseTransaction t2 = db.begin();
                assertEquals(0, t2.query("SELECT id FROM tpdt_matar").getNumRecords());
                t2.commit();
            } finally {
                db.update("DROP TABLE IF EXISTS tpdt_matar");
                db.close();
            }
        }
    }

    @Test
    public void interruptedWaiterLeavesTheNotifyQueue() throws Exception {
        Properties p = pg("notify");
        p.setProperty("database.pool.maxconnections", "1");
        // A retry timeout of 1000 means a waiter could block that long. The timing check below
        // shows the next begin is not held up by the interrupted waiter.
        p.setProperty("database.pool.retrytimeout", "1000");
        TdiPoolDatabase db = new TdiPoolDatabase(p);
        try {
            TdiDatabaseTransaction t = db.begin();
            final TdiPoolDatabase pool = db;
            Thread interrumpido = new Thread() {
                public void run() {
                    try {
                        pool.begin();
                    } catch (Exception expected) {
                    }
                }
            };
            interrumpido.start();
            // The pause lets the thread block on the only connection before it is interrupted.
            Thread.sleep(200);
            interrumpido.interrupt();
            interrumpido.join(5000);
            // Committing frees the connection, and the assertion below requires another thread to
            // get it in under 1000 ms.
            t.commit();
            long t0 = System.currentTimeMillis();
            assertEquals(1, beginEnOtroHilo(db, "SELECT 1"));
            assertTrue(System.currentTimeMillis() - t0 < 1000);
        } finally {
            db.close();
        }
    }

    @Test
    public void factorySharesPoolsByName() throws Exception {
        Properties p = pg("polling");
        // Two files with the same factory name: both create calls must return the same pool.
        p.setProperty("database.factory.name", "tpdt_compartido");
        String f1 = write(p).getPath(), f2 = write(p).getPath();
        TdiPoolDatabase a = TdiPoolFactory.create(f1);
        assertSame(a, TdiPoolFactory.create(f2));
        assertSame(a, TdiPoolFactory.getInstance(f1));
        // After closing through f2, the shared pool can still be reached and queried through f2.
        TdiPoolFactory.close(f2);
        assertEquals("1", TdiPoolFactory.getInstance(f2).query("SELECT 1").getString(0, 0));
        // Closing by the pool object ends it, so getInstance builds a new pool from f1.
        TdiPoolFactory.close(a);
        TdiPoolDatabase b = TdiPoolFactory.getInstance(f1);
        assertNotSame(a, b);
        assertEquals("1", b.query("SELECT 1").getString(0, 0));
        TdiPoolFactory.close(f1);
        try {
            // A second close of the same path must throw.
            TdiPoolFactory.close(f1);
            fail("closing twice must fail");
        } catch (Exception expected) {
        }
    }

    @Test
    public void tdiDataBase() throws Exception {
        // TdiDataBase wraps one connection, built from driver, URL, user and password, with
        // explicit begin, commit and rollback. The rolled-back 1 is gone and only 2 remains.
        TdiDataBase db = new TdiDataBase("org.postgresql.Driver", URL, USER, PASSWORD);
        try {
            db.update("CREATE TABLE tpdt_tdb4 (id integer)");
            db.beginTransaction();
            db.update("INSERT INTO tpdt_tdb4 VALUES (1)");
            db.rollbackTransaction();
            db.beginTransaction();
            db.update("INSERT INTO tpdt_tdb4 VALUES (2)");
            db.commitTransaction();
            ResultSet rs = db.query("SELECT id FROM tpdt_tdb4");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        } finally {
            db.update("DROP TABLE IF EXISTS tpdt_tdb4");
            db.close();
        }
        try {
            // An unknown driver class makes the constructor throw with a message containing
            // Instanciando clase Java.
            new TdiDataBase("no.such.Driver", URL, USER, PASSWORD);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().indexOf("Instanciando clase Java") >= 0);
        }
    }

    @Test
    public void testDatabaseProgram() throws Exception {
        // The tracing state is saved so that finally can turn tracing back on if it was on.
        boolean traces = Trazador.instancia().activado();
        Properties p = pg("polling");
        String config = write(p).getPath();
        File sql = tmp.newFile(), out = tmp.newFile();
        // round 1 runs all three; round 2 fails on the CREATE, rolls back and ends the program
        Files.write(sql.toPath(), ("CREATE TABLE tpdt_tdb5 (id integer)\n"
                + "SELECT pg_sleep(0.02)\n"
                + "INSERT INTO tpdt_tdb5 VALUES (1)\n").getBytes());
        try {
            // The program reads one statement per line from -i, runs them on the pool configured
            // by -c and writes its report to -o.
            TestDatabase.main(new String[] {"-c", config, "-i", sql.getPath(), "-o", out.getPath(),
                    "-t", "0", "-l", "0"});
            String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            // The report lists each statement with its index, so the INSERT appears as [2].
            assertTrue(text, text.indexOf("//      [2] INSERT INTO tpdt_tdb5") > 0);
            assertTrue(text, text.indexOf(" - EJECUCI") > 0);
            // Statement [1], the pg_sleep, must show a nonzero time followed by ***, and a TOTAL
            // line must follow.
            assertTrue(text, text.matches("(?s).*\\[1\\] [1-9][0-9]* \\*\\*\\*.*TOTAL [0-9]+.*"));
            TdiPoolDatabase db = new TdiPoolDatabase(p);
            // Exactly one row means the INSERT ran in only one round.
            assertEquals("1", db.query("SELECT COUNT(*) FROM tpdt_tdb5").getString(0, 0).trim());
            db.close();

            // the first begin fails (bad password): no transaction to roll back, the pool is closed
            p.setProperty("database.password", "mala");
            // maxretries 0 means the failed connect is not retried, and the program must return
            // without throwing.
            p.setProperty("database.pool.maxretries", "0");
            TestDatabase.main(new String[] {"-c", write(p).getPath(), "-i", sql.getPath(),
                    "-o", out.getPath(), "-t", "0"});

            // a failing statement: the header and the times before it stay in the file
            Files.write(sql.toPath(), "SELECT 1\nSELECT x FROM tpdt_nada\n".getBytes());
            // Back on the working configuration, the second statement names a table that does not
            // exist.
            TestDatabase.main(new String[] {"-c", config, "-i", sql.getPath(), "-o", out.getPath(),
                    "-t", "0"});
            text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            // The report must start with its header and keep the time of statement [0], written
            // before the failure.
            assertTrue(text, text.startsWith("// TestDatabase") && text.matches("(?s).*\n      \\[0\\] [0-9]+.*"));
        } finally {
            if (traces)
                Trazador.instancia().activar();
            // The cleanup uses TdiDataBase, which connects without any pool properties.
            TdiDataBase db = new TdiDataBase("org.postgresql.Driver", URL, USER, PASSWORD);
            db.update("DROP TABLE IF EXISTS tpdt_tdb5");
            db.close();
        }
    }
}
