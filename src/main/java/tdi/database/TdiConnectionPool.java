/*
 * Contract for a pool of JDBC connections: lock takes one, unlock returns it, and release closes
 * them all.
 */
package tdi.database;

import java.sql.Connection;

public interface TdiConnectionPool {

  public void release() throws Exception;

  public Connection lock() throws Exception;

  public void unlock(Connection con) throws Exception;

  public int getPoolSize();

  public int getAvailableConnections();

  public Connection reconnect(Connection c) throws Exception;

}
