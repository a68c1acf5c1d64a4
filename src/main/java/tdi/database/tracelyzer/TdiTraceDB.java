package tdi.database.tracelyzer;

import tdi.time.TdiQuickInstant;

/**
 * One SQL trace of the pool's performance log: when it ran, on which thread, the statement and
 * its duration in milliseconds.
 */
public class TdiTraceDB {

  private TdiQuickInstant datetime;
  private String thread;
  private String sql;
  private int duration;

  public TdiTraceDB(TdiQuickInstant datetime, String thread, String sql, int duration) {
    this.datetime = datetime;
    this.thread = thread;
    this.sql = sql;
    this.duration = duration;
  }

  public TdiQuickInstant getDatetime() {
    return datetime;
  }

  public String getThread() {
    return thread;
  }

  public String getSql() {
    return sql;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  /**
   * "datetime::thread::duration::sql", as the report prints it.
   */
  public String toString() {
    return datetime.toISO8601() + "::" + thread + "::" + duration + "::" + sql;
  }
}
