/*
 * Reads a text log whose lines have the form datetime::thread::payload and pairs each SQL line
 * with the next TIME line from the same thread, which supplies its duration. The paired records go
 * into a list that can be sorted, printed, grouped by SQL text and searched by table. The
 * constructor does all the parsing: readLine splits each line, and parseSQL or parseTime builds a
 * TdiTraceDB record from it. getRepetitions sorts that shared list by SQL as a side effect, so any
 * earlier ordering is lost. main reads a file name from standard input, sorts the records by
 * duration and prints them.
 */
package tdi.database.tracelyzer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tdi.time.TdiQuickInstant;

public class TdiTraceDBReader {

  private static final String SEPARATOR = "::";
  private static final String TIME_INDICATOR = "TIME: ";
  private static final String ERROR_INDICATOR = "ERROR:";

  /**
   * traces holds the SQL records that were paired with a TIME line. pending holds the SQL records
   * still waiting for one, in arrival order.
   */
  private ArrayList traces;
  private ArrayList pending;

  /**
   *
   * @param filename String
   * @throws IOException
   */
  public TdiTraceDBReader(String filename) throws IOException {

    traces = new ArrayList();
    pending = new ArrayList();

    BufferedReader r = null;
    try {
      r = new BufferedReader(new FileReader(filename));
      String line = null;
      TdiTraceDB trace = null;
      String[] tokens = null;
      // Each SQL line waits in pending until a TIME line from its thread arrives, or an ERROR
      // line, which drops it. SQL lines that never get either stay in pending and are printed
      // separately.
      while ( (line = r.readLine()) != null) {
        // lee la línea y la descompone
        tokens = readLine(line);
        // comprueba si ha sido correcta la descomposición
        if (tokens != null) {
          // comprueba el indicador del registro
          if (tokens[2].indexOf(TIME_INDICATOR) >= 0 || tokens[2].startsWith(ERROR_INDICATOR)) {
            // parsea la traza; un ERROR cierra su SQL sin duración
            boolean error = tokens[2].startsWith(ERROR_INDICATOR);
            // An ERROR line goes through parseSQL, so its duration is 0. The matched pending
            // record gets that 0 and is then dropped instead of being added to traces.
            trace = error ? parseSQL(tokens) : parseTime(tokens);
            // busco su pending
            boolean found = false;
            // The search runs from the front, so when one thread has several pending SQL lines,
            // the oldest one is closed first.
            for (int i=0; i< pending.size(); i++) {
              TdiTraceDB t = (TdiTraceDB) pending.get(i);
              if (trace.getThread().equals(t.getThread())) {
                // establece el duración del pending
                t.setDuration(trace.getDuration());
                pending.remove(i);
                found = true;
                if (!error) traces.add(t);
                break;
              }
            }
            // A TIME or ERROR line with no pending SQL on its thread is only reported on standard
            // error; nothing is stored.
            if (!found) {
              System.err.println("WARNING: TRAZA NO EMPAREJADA");
              System.err.println(trace);
            }
          }
          else {
            // parsea la traza
            trace = parseSQL(tokens);
            // añade la traza a la lista pendientes
            pending.add(trace);
          }
        }
      }
    } finally {
      // The reader is closed even when a line makes parsing throw, such as a non-numeric TIME
      // value. The exception still leaves the constructor.
      if (r != null) {
        r.close();
      }
    }
  }

  public void sortBySQL() {
    Collections.sort(traces, new Comparator() {
      // compara dos objetos
      public int compare(Object o1, Object o2) {
        TdiTraceDB t0 = (TdiTraceDB) o1;
        TdiTraceDB t1 = (TdiTraceDB) o2;
        // The comparison ignores case, so SQL texts that differ only in case end up next to each
        // other. getRepetitions relies on that.
        return t0.getSql().compareToIgnoreCase(t1.getSql());
      }
    });
  }


  public void sortByThread() {
    Collections.sort(traces, new Comparator() {
      // compara dos objetos
      public int compare(Object o1, Object o2) {
        TdiTraceDB t0 = (TdiTraceDB) o1;
        TdiTraceDB t1 = (TdiTraceDB) o2;
        return t0.getThread().compareTo(t1.getThread());
      }
    });
  }


  public void sortByTime() {
    Collections.sort(traces, new Comparator() {
      // compara dos objetos
      public int compare(Object o1, Object o2) {
        TdiTraceDB t0 = (TdiTraceDB) o1;
        TdiTraceDB t1 = (TdiTraceDB) o2;
        // This compares the ISO 8601 text of each timestamp as strings, not as numbers.
        return t0.getDatetime().toISO8601().compareTo(t1.getDatetime().toISO8601());
      }
    });
  }

  public void sortByDuration() {
    Collections.sort(traces, new Comparator() {
      // compara dos objetos
      public int compare(Object o1, Object o2) {
        int r;
        TdiTraceDB t0 = (TdiTraceDB) o1;
        TdiTraceDB t1 = (TdiTraceDB) o2;
        // The order is ascending, so the shortest durations come first.
        if (t0.getDuration() == t1.getDuration()) {
          r = 0;
        }
        else if (t0.getDuration() > t1.getDuration()) {
          r = 1;
        }
        else {
          r = -1;
        }
        return r;
      }
    });
  }

  /**
   *
   * @return ArrayList
   */
  public ArrayList getTraces() {
    return traces;
  }

  /**
   *
   * @param pw PrintWriter
   */
  public void print(PrintWriter pw) {
    // Paired traces are printed in their current order, then pending ones in arrival order.
    pw.println("====================================================");
    pw.println("TRAZAS");
    pw.println("====================================================");
    for (int i=0; i<traces.size(); i++) {
      TdiTraceDB trace = (TdiTraceDB) traces.get(i);
      pw.println(trace);
    }
    pw.println("====================================================");
    pw.println("TRAZAS PENDIENTES DE EMPAREJAR");
    pw.println("====================================================");
    for (int i=0; i<pending.size(); i++) {
      TdiTraceDB trace = (TdiTraceDB) pending.get(i);
      pw.println(trace);
    }
  }

  /**
   *
   * @param line String
   * @return String[]
   */
  private String[] readLine(String line) {
    try {
      String[] tokens = new String[3];
      tokens[0] = null;
      tokens[1] = null;
      tokens[2] = null;

      int from = 0;
      int to = 0;

      // datetime
      to = line.indexOf(SEPARATOR, from);
      // Only the first two separators split the line, so the payload may itself contain "::". For
      // example, "t::th::SELECT a::b" gives "t", "th" and "SELECT a::b".
      if (from >= 0 && to >= 0) {
        tokens[0] = line.substring(from, to);
      }

      // thread
      from = to + SEPARATOR.length();
      // If the second separator is missing, tokens[1] stays null. The line is then rejected below,
      // even though the third step still fills tokens[2].
      to = line.indexOf(SEPARATOR, from);
      if (from >= 0 && to >= 0) {
        tokens[1] = line.substring(from, to);
      }

      // sql o tiempo
      from = to + SEPARATOR.length();
      to = line.length();
      if (from >= 0 && to >= 0) {
        tokens[2] = line.substring(from, to);
      }

      // A line with a missing field, or one that throws while being split, returns null, and the
      // constructor skips it.
      if (tokens[0] == null ||
          tokens[1] == null ||
          tokens[2] == null
          ) {
        return null;
      }
      else {
        return tokens;
      }
    } catch (Exception e) {
      return null;
    }
  }

  // Representa un SQL repetido
  public class Repetition implements Comparable {
    /**
     * counter is how many traces share sql, percent is that count as a share of all paired traces,
     * and totalTime is the sum of their durations.
     */
    public int counter;
    public String sql;
    public double percent;
    public int    totalTime;
    public Repetition() {
      counter = 0;
      sql = "";
      percent = 0;
      totalTime = 0;
    }
    /**
     *
     * @return String
     */
    public String toString() {
      // For example, counter 3 and totalTime 30 give a meanTime of 10.0.
      double meanTime = (double) totalTime / (double) counter;
      return counter + "::" + totalTime + "::" + meanTime + "::" + percent + "::" + sql;
    }
    /**
     *
     * @param obj Object
     * @return int
     */
    public int compareTo(Object obj) {
      Repetition r = (Repetition) obj;
      int result;
      // The order is ascending by counter, so after sorting, the most repeated SQL comes last.
      if (counter == r.counter) {
        result = 0;
      }
      else if (counter > r.counter) {
        result = 1;
      }
      else {
        result = -1;
      }
      return result;
    }
  }

  /**
   *
   * @return ArrayList
   */
  public ArrayList getRepetitions() {
    ArrayList list = new ArrayList();
    // ordena por SQL
    sortBySQL();
    // counter counts only the extra occurrences after the first, so a group's size is counter + 1.
    // For example, sorted SQLs "A", "a", "B" give the group "A" with counter 1, which is stored as
    // 2 with a percent of 100*2/3 ≈ 66.7.
    String last = "";
    int counter = 0;
    int totalTime = 0;
    for (int i=0; i<traces.size(); i++) {
      TdiTraceDB trace = (TdiTraceDB) traces.get(i);
      if (last.equalsIgnoreCase(trace.getSql())) {
        counter = counter + 1;
        totalTime = totalTime + trace.getDuration();
      }
      else {
        if (last.length() > 0) {
          // rompe secuencia ...
          Repetition r = new Repetition();
          r.counter = counter + 1;
          r.sql = last;
          double repeatCount = (double) r.counter;
          double totalCount = (double) traces.size();
          r.percent = 100.0*repeatCount/totalCount;
          r.totalTime = totalTime;
          list.add(r);
        }
        last = trace.getSql();
        counter = 0;
        // The first trace of a new group sets its totalTime directly, so its duration is counted
        // once.
        totalTime = trace.getDuration();
      }
    }
    // añade la última secuencia
    if (last.length() > 0) {
      Repetition r = new Repetition();
      r.counter = counter + 1;
      r.sql = last;
      double repeatCount = (double) r.counter;
      double totalCount = (double) traces.size();
      r.percent = 100.0*repeatCount/totalCount;
      r.totalTime = totalTime;
      list.add(r);
    }
    Collections.sort(list);
    return list;
  }

  /**
   *
   * @param pw PrintWriter
   */
  public void printRepetitions(PrintWriter pw) {
    pw.println("====================================================");
    pw.println("REPETICIONES");
    pw.println("====================================================");
    ArrayList list = getRepetitions();
    for (int i=0; i<list.size(); i++) {
      pw.println(list.get(i));
    }
    // The number of repetitions is the number of paired traces minus the number of distinct SQL
    // groups.
    pw.println("TOTAL " + list.size() + " SQLs diferentes de " + traces.size());
    pw.println("REPETICIONES " + (traces.size()-list.size()));
  }

  /**
   *
   * @param table String
   * @return int
   */
  public int getQueriesToTable(String table) {
    int c=0;
    for (int i=0; i<traces.size(); i++) {
      TdiTraceDB trace = (TdiTraceDB) traces.get(i);
      // A trace counts when "FROM " plus the table name appears before any "(SELECT", so a table
      // named only inside a subquery is not counted. The match is a case-sensitive substring test,
      // so "FROM T" also matches "FROM T2".
      int fromIndex = trace.getSql().indexOf("FROM " + table);
      int subqueryIndex = trace.getSql().indexOf("(SELECT");
      if (fromIndex >= 0 && (subqueryIndex < 0 || fromIndex < subqueryIndex)) {
        c = c + 1;
      }
    }
    return c;
  }

  /**
   *
   * @param tokens String[]
   * @return TdiTraceDB
   */
  private TdiTraceDB parseTime(String[] tokens) {
    // The integer after the marker; anything after it (" --> frame" with showfunction) is
    // ignored.
    String delayStr = tokens[2].substring(tokens[2].indexOf(TIME_INDICATOR) + TIME_INDICATOR.length());
    // For example, "TIME: 120 --> frame" gives "120". Text that is not an integer makes parseInt
    // throw NumberFormatException, which leaves the constructor.
    if (delayStr.indexOf(' ') >= 0) delayStr = delayStr.substring(0, delayStr.indexOf(' '));
    int delay = Integer.parseInt(delayStr);
    return new TdiTraceDB(
        new TdiQuickInstant(tokens[0]),
        tokens[1],
        "",
        delay
        );
  }

  /**
   *
   * @param tokens String[]
   * @return TdiTraceDB
   */
  private TdiTraceDB parseSQL(String[] tokens) {
    // The whole payload is kept as the SQL text, with duration 0 until a TIME line sets it.
    return new TdiTraceDB(
        new TdiQuickInstant(tokens[0]),
        tokens[1],
        tokens[2],
        0
        );
  }

  /**
   *
   * @param msg String
   * @return String
   * @throws IOException
   */
  private static String leerLinea(String msg) throws IOException {
    // The prompt is flushed so it appears before the blocking read. The method returns null when
    // standard input has ended.
    System.out.print(msg);
    System.out.flush();
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    return br.readLine();
  }

  /**
   * @param args String[]
   */
  public static void main(String[] args) {
    try {
      // Any failure, including a missing file, is caught below and its stack trace is printed.
      String fichero = leerLinea("Fichero:");
      TdiTraceDBReader reader = new TdiTraceDBReader(fichero);
      reader.sortByDuration();
      reader.print(new PrintWriter(System.out, true));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
