/*
 * Checks the SQL performance log that TdiPoolDatabase writes when its perf properties are set, and
 * the TdiTraceDBReader that parses such a log. Each log line is timestamp::thread::text, where the
 * text is a statement, an ERROR line or a TIME line with the duration. The reader pairs a
 * statement with the next TIME or ERROR of the same thread, counts queries per table and groups
 * repeated SQL. The first two tests build a pool from TdiPoolDatabaseTest.pg settings and read
 * what it logged. The last two write log text directly to check pairing, ordering and grouping.
 */
package tdi.database.tracelyzer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tdi.database.TdiDatabaseTransaction;
import tdi.database.TdiPoolDatabase;
import tdi.database.TdiPoolDatabaseTest;
import tdi.time.TdiQuickInstant;

/**
 * B6: the SQL performance log the pool writes and the TdiTraceDBReader program that reads it.
 */
public class TdiTraceDBReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readerProgramOnTheLogThePoolWrote() throws Exception {
        File dir = tmp.newFolder();
        Properties p = TdiPoolDatabaseTest.pg("polling");
        // Logging is switched on into an empty folder so the single file it creates can be found
        // afterwards.
        p.setProperty("database.perf.sentences.activate", "true");
        p.setProperty("database.perf.sentences.directory", dir.getPath());
        p.setProperty("database.perf.sentencias.showfunction", "true");
        TdiPoolDatabase db = new TdiPoolDatabase(p);
        try {
            TdiDatabaseTransaction t = db.begin();
            t.update("CREATE TABLE tptr_datos (id integer, fecha timestamptz)");
            // The TdiQuickInstant parameter is written into the logged SQL as a to_date literal,
            // as asserted below, so the log holds the values in place of placeholders.
            t.update("INSERT INTO tptr_datos VALUES (?, ?)",
                    new Object[] {1, new TdiQuickInstant(2024, 3, 15, 10, 20, 30)});
            // Three identical SELECTs form the largest repetition group checked later.
            for (int i = 0; i < 3; i++)
                t.query("SELECT id FROM tptr_datos");
            t.commit();
            t = db.begin();
            // The query on a missing table throws; its ERROR ends the statement without a trace,
            // so only seven of the eight statements reach getTraces.
            try {
                t.query("SELECT x FROM tptr_nada");
                fail();
            } catch (Exception expected) {
                t.rollback();
            }
            t = db.begin();
            // The table appears twice here but counts once, because tables inside a subquery are
            // not counted.
            t.query("SELECT fecha FROM tptr_datos WHERE id IN (SELECT id FROM tptr_datos)");
            t.update("DROP TABLE tptr_datos");
            t.commit();
        } finally {
            db.close();
        }
        // The pool is closed before the folder is listed; exactly one file ending in _db.log is
        // expected.
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith("_db.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.indexOf("VALUES (1, to_date('15/03/2024 10:20:30', 'dd/mm/yyyy hh24:mi:ss'))") > 0);

        TdiTraceDBReader reader = new TdiTraceDBReader(logs[0].getPath());
        // tptr_datos counts 4: the three SELECTs and the one with the subquery, while CREATE,
        // INSERT and DROP add nothing.
        assertEquals(7, reader.getTraces().size());
        assertEquals(4, reader.getQueriesToTable("tptr_datos"));
        // The last entry of getRepetitions holds the largest count, here the three identical
        // SELECTs.
        ArrayList reps = reader.getRepetitions();
        TdiTraceDBReader.Repetition top = (TdiTraceDBReader.Repetition) reps.get(reps.size() - 1);
        assertEquals(3, top.counter);
        assertTrue(top.sql, top.sql.startsWith("SELECT id FROM tptr_datos"));

        // the program: asks for the file, prints the traces by ascending duration
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream((logs[0].getPath() + "\n").getBytes()));
            System.setOut(new PrintStream(printed, true));
            TdiTraceDBReader.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Trace lines have at least four :: fields with the duration third; header lines are
        // skipped, and durations must never decrease from one trace to the next.
        String[] lines = printed.toString().split("\n");
        assertTrue(lines[0], lines[0].startsWith("Fichero:"));
        int traces = 0, last = -1;
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split("::");
            if (f.length < 4)
                continue;
            int duration = Integer.parseInt(f[2]);
            assertTrue(lines[i], duration >= last);
            last = duration;
            traces++;
        }
        assertEquals(7, traces);
        // The output ends with the unmatched-traces section, empty here because every statement
        // got its TIME or ERROR.
        assertTrue(printed.toString().trim().endsWith("TRAZAS PENDIENTES DE EMPAREJAR\n"
                + "===================================================="));
    }

    @Test
    public void rotatedLogsKeepEveryLine() throws Exception {
        File dir = tmp.newFolder();
        Properties p = TdiPoolDatabaseTest.pg("polling");
        p.setProperty("database.perf.sentences.activate", "true");
        p.setProperty("database.perf.sentences.directory", dir.getPath());
        // A three-line limit forces several files for seven queries; summing lines over every file
        // checks that rotation drops and overwrites none.
        p.setProperty("database.perf.sentences.maxlines", "3");
        TdiPoolDatabase db = new TdiPoolDatabase(p);
        TdiDatabaseTransaction t = db.begin();
        for (int i = 0; i < 7; i++)
            t.query("SELECT " + i);
        t.commit();
        db.close();
        // a query and its time a line each, over files rotated within the same second
        int lines = 0;
        for (File f : dir.listFiles())
            lines += Files.readAllLines(f.toPath()).size();
        assertEquals(14, lines);
    }

    @Test
    public void errorsCloseTheirStatementAndTablesCountOutsideSubqueries() throws Exception {
        File f = tmp.newFile();
        // Two threads interleave: each TIME closes the open statement of its own thread, so
        // hilo2's 3 goes to SELECT c and main's 7 to SELECT b, while main's first statement is
        // ended by its ERROR and never printed.
        Files.write(f.toPath(), ("20240101T100000::main::SELECT a FROM t WHERE x IN (SELECT y FROM u)\n"
                + "20240101T100000::main::ERROR:no existe\n"
                + "20240101T100001::main::SELECT b FROM t\n"
                + "20240101T100001::hilo2::SELECT c FROM u\n"
                + "20240101T100002::hilo2::TIME: 3 --> tdi.X.y(X.java:1)\n"
                + "20240101T100002::main::TIME: 7\n"
                + "20240101T100003::main::SELECT d FROM u WHERE z IN (SELECT y FROM t)\n"
                + "20240101T100003::main::TIME: 5\n").getBytes());
        TdiTraceDBReader reader = new TdiTraceDBReader(f.getPath());
        // After sortByDuration the traces print in order 3, 5, 7 as
        // timestamp::thread::duration::sql, with the statement's own timestamp and not that of its
        // TIME.
        reader.sortByDuration();
        StringWriter w = new StringWriter();
        reader.print(new PrintWriter(w));
        // Line separators are turned into \n before comparing, so the expected text holds on any
        // platform.
        assertEquals("====================================================\nTRAZAS\n"
                + "====================================================\n"
                + "20240101T100001::hilo2::3::SELECT c FROM u\n"
                + "20240101T100003::main::5::SELECT d FROM u WHERE z IN (SELECT y FROM t)\n"
                + "20240101T100001::main::7::SELECT b FROM t\n"
                + "====================================================\n"
                + "TRAZAS PENDIENTES DE EMPAREJAR\n"
                + "====================================================\n",
                w.toString().replace(System.lineSeparator(), "\n"));
        // u counts 2 (SELECT c and SELECT d) and t only 1: the errored statement is left out and t
        // inside the subquery of SELECT d is not counted.
        assertEquals(2, reader.getQueriesToTable("u"));
        assertEquals(1, reader.getQueriesToTable("t"));
    }

    @Test
    public void oneSqlInDifferentCaseIsOneRepetition() throws Exception {
        File f = tmp.newFile();
        // select a from t differs from the first line only in case, so both fall into one group
        // with counter 2 and total time 1 + 3 = 4, while SELECT b FROM t forms the other group.
        Files.write(f.toPath(), ("20240101T100000::main::SELECT a FROM t\n"
                + "20240101T100000::main::TIME: 1\n"
                + "20240101T100001::main::SELECT b FROM t\n"
                + "20240101T100001::main::TIME: 2\n"
                + "20240101T100002::main::select a from t\n"
                + "20240101T100002::main::TIME: 3\n").getBytes());
        ArrayList reps = new TdiTraceDBReader(f.getPath()).getRepetitions();
        assertEquals(2, reps.size());
        // With two groups, index 1 is the last one, the one with the higher count.
        TdiTraceDBReader.Repetition top = (TdiTraceDBReader.Repetition) reps.get(1);
        assertEquals(2, top.counter);
        assertEquals(4, top.totalTime);
    }
}
