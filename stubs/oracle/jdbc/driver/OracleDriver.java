/*
 * STAND-IN, not Oracle's driver. No Oracle server can be had here, so this JDBC driver, under the
 * class name the code loads, accepts jdbc:oracle:... URLs and hands each connection on to H2 in
 * Oracle mode: one named in-memory database per SID (the last ':' or '/' part after '@'), kept
 * while the JVM runs. User and password go on to H2, which checks them once the database exists.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return DriverManager.getConnection(toH2(url), info);
    }

    /**
     * jdbc:oracle:thin:@host:port:SID, jdbc:oracle:thin:@//host:port/SID or jdbc:oracle:oci8:@SID
     * to jdbc:h2:mem:SID in Oracle mode.
     */
    static String toH2(String url) throws SQLException {
        int at = url.indexOf('@');
        if (at < 0) {
            throw new SQLException("No SID in " + url);
        }
        String rest = url.substring(at + 1);
        String sid = rest.substring(Math.max(rest.lastIndexOf(':'), rest.lastIndexOf('/')) + 1);
        if (sid.length() == 0) {
            throw new SQLException("No SID in " + url);
        }
        return "jdbc:h2:mem:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
