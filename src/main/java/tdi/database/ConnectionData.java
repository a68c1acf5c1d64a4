/*
 * Package-level record of one pooled connection and its use state.
 */
package tdi.database;

import java.sql.Connection;

class ConnectionData {
  Connection _connection = null;
  boolean _available = false;
  int _numUses = 0;
  long _lockTime;
}
