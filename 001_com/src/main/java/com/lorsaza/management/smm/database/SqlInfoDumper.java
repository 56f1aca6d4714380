/*
 * Writes HTML diagnostic dumps of a database connection to a PrintWriter, and reports SQL warnings
 * and exceptions. dumpTimesTenInfo drives the dump: it reads DatabaseMetaData and renders a
 * general table and a table listing through HTMLBuffer, then runs SELECT queries on several tables
 * and renders their rows. Each dump method catches its own SQLException, prints a short note plus
 * the exception chain through reportSQLException, and closes its statement and result set with
 * safeClose, so one failing section does not stop the next. Every reportSQLWarning and
 * reportSQLException overload ends in a four-argument form that walks the chained warnings or
 * exceptions and sends each to a log4j Logger, the writer and, optionally, SmmMbean's critical
 * error list.
 */
package com.lorsaza.management.smm.database;

import com.lorsaza.management.common.HTMLBuffer;
import com.lorsaza.management.smm.SmmMbean;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

class SqlInfoDumper {

    /**
     * Runs the sections in a fixed order: the metadata summary, the list of all tables, selected
     * columns of TABLES, sys.monitor as label/value pairs, and then the full contents of a
     * fixed-named table with SYS-prefixed columns dropped.
     */
    public static void dumpTimesTenInfo(PrintWriter out, Connection con)  {
        try {
            DatabaseMetaData dbmd = con.getMetaData();
            // Each metadata section has its own try block, so a failure in the first one still
            // lets the tables list and the table dumps run.
            try {
                out.println(getGeneralInfoTable(dbmd));
            } catch (SQLException e) {
                out.println("error while dumping general db info table");
                SqlInfoDumper.reportSQLException(e, null, out);
            }
            try {
                out.println(getTablesInfo(dbmd));
            } catch (SQLException e) {
                out.println("error while dumping tables info");
                SqlInfoDumper.reportSQLException(e, null, out);
            }
            dumpTable("TABLES", new String[]{"TBLNAME", "TBLOWNER", "NUMCOLS",
                            "LENGTH", "NUMTUPS", "MAXTUPS"}, out, con);
            dumpSingleLinesTable("sys.monitor", out, con, true);
            dumpTable("lorsaza", out, con, true);

        } catch (SQLException e) {
            // Reached only when getMetaData itself fails, and then no section is written. The
            // dumpTable calls catch their own errors, and both metadata sections are wrapped
            // above.
            SqlInfoDumper.reportSQLException(e, null, out);
        }
    }

    /**
     * Builds a two-column name/value HTML table of the product, the driver, the URL and SQL
     * grammar support. String concatenation turns the boolean results into "true" or "false". Any
     * metadata call that throws aborts the whole table.
     */
    public static String getGeneralInfoTable(DatabaseMetaData dbmd) throws SQLException {
        HTMLBuffer buf = new HTMLBuffer();
        buf.startTable("Database Meta Data", true);
        buf.addToTable("Product", dbmd.getDatabaseProductName());
        buf.addToTable("Product version", dbmd.getDatabaseProductVersion());
        buf.addToTable("JDBC driver name", dbmd.getDriverName());
        buf.addToTable("JDBC driver version", dbmd.getDriverVersion() + " (" +
                dbmd.getDriverMajorVersion() + "." + dbmd.getDriverMinorVersion() + ")");

        buf.addToTable("URL", dbmd.getURL());

        buf.addToTable("SupportsMinimumSQLGrammar", dbmd.supportsMinimumSQLGrammar() + "");
        buf.addToTable("SupportsCoreSQLGrammar", dbmd.supportsCoreSQLGrammar() + "");
        buf.addToTable("SupportsExtendedSQLGrammar", dbmd.supportsExtendedSQLGrammar() + "");

        buf.finishTable();
        return buf.getHTMLString();
    }


    /**
     * Lists every table the metadata returns. A null catalog and a null type array apply no
     * filter, and "%" matches any schema and any table name. A header row comes first, then one
     * row per table.
     */
    public static String getTablesInfo(DatabaseMetaData dbmd) throws SQLException {
        HTMLBuffer buf = new HTMLBuffer();
        buf.startTable("Tables Info", true);
        ResultSet tables = dbmd.getTables(null, "%", "%", null);
        tables.getMetaData();
        buf.addToTable(new Object[] {"TABLE_NAME", "TABLE_CAT", "TABLE_SCHEM", "TABLE_TYPE", "REMARKS"});
        while (tables.next()) {
            String name = tables.getString("TABLE_NAME");
            buf.addToTable(new Object[] {name, tables.getString("TABLE_CAT"), tables.getString("TABLE_SCHEM"),
                    tables.getString("TABLE_TYPE"), tables.getString("REMARKS")});
        }
        buf.finishTable();
        tables.close();
        return buf.getHTMLString();

    }

    /**
     * Dumps every row of tableName as an HTML table. tableName becomes part of the statement text
     * exactly as given, so it must name a readable table or view.
     */
    public static void dumpTable(String tableName, PrintWriter out, Connection con, boolean ignoreSys) {
        Statement st = null;
        ResultSet rs = null;
        HTMLBuffer buf = new HTMLBuffer();
        try {
            st = con.createStatement();
            rs = st.executeQuery("SELECT * FROM " + tableName);
            buf.startTable("Content of " + tableName, true);
            ResultSetMetaData rsmd = rs.getMetaData();
            int n = rsmd.getColumnCount();
            ArrayList colsList = new ArrayList();
            // Indexed by JDBC's 1-based column number, so slot 0 is unused; true marks a column
            // that is kept in the output.
            boolean enableColumn[] = new boolean[n+1];
            int cnt = 0;
            for (int i = 1; i <=n; i++) {
                String label = rsmd.getColumnLabel(i);
                // Falls back to the column name when the driver gives no label, so the SYS test
                // below has a name to check.
                if ((label == null) || label.equals("")) {
                    label = rsmd.getColumnName(i);
                }
                // With ignoreSys, any column whose label starts with SYS is left out of both the
                // header and the rows.
                if (ignoreSys && label.startsWith("SYS")) continue;
                colsList.add(label);
                enableColumn[i] = true;
            }
            // The header array is reused as the row buffer. Its length equals the number of kept
            // columns, and each row overwrites it in place.
            String[] cols = (String[]) colsList.toArray(new String[colsList.size()]);
            buf.addToTable(cols);
            while (rs.next()) {
                cnt = 0;
                // cnt packs the kept columns to the front. For columns A, SYSX, B with ignoreSys,
                // enableColumn is [-, true, false, true], so a row's A and B values go to cols[0]
                // and cols[1].
                for (int i = 0; i < n; i++) {
                    if (enableColumn[i+1]) {
                        cols[cnt ++] = rs.getString(i+1);
                    }
                }
                buf.addToTable(cols);

            }
            buf.finishTable();
            out.println(buf.getHTMLString());
        } catch (SQLException e) {
            out.println("table dump of " + tableName + " error");
            reportSQLException(e, null, out);
        } finally {
            // Runs on both success and failure. rs and st may still be null if createStatement or
            // executeQuery threw.
            safeClose(rs, st);
        }
    }


    /**
     * Selects only the named fields. For fields {"TBLNAME","NUMCOLS"} and table TABLES, the query
     * is SELECT TBLNAME,NUMCOLS FROM TABLES. The fields array doubles as the header row, and
     * values are read by position, so the columns line up with the select list.
     */
    public static void dumpTable(String tableName, String[] fields, PrintWriter out, Connection con) {
        Statement st = null;
        ResultSet rs = null;
        HTMLBuffer buf = new HTMLBuffer();
        try {
            st = con.createStatement();
            String selectStr = "SELECT ";
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) selectStr += ",";
                selectStr += fields[i];
            }
            rs = st.executeQuery(selectStr + " FROM " + tableName);
            buf.startTable("Content of " + tableName, true);
            rs.getMetaData();
            buf.addToTable(fields);
            // One buffer, sized to the field count, is reused and overwritten for every row.
            String[] cols = new String[fields.length];
            while (rs.next()) {
                for (int i = 0; i < fields.length; i++) {
                    cols[i] = rs.getString(i+1);
                }
                buf.addToTable(cols);
            }
            buf.finishTable();
            out.println(buf.getHTMLString());
        } catch (SQLException e) {
            out.println("table dump of " + tableName + " error");
            reportSQLException(e, null, out);
        } finally {
            safeClose(rs, st);
        }
    }


    /**
     * Renders the table vertically as Label/Value rows, one pair per column. Every row the query
     * returns appends its own set of pairs, so the output stays compact only for tables holding a
     * single record.
     */
    public static void dumpSingleLinesTable(String tableName, PrintWriter out, Connection con, boolean ignoreSys) {
        Statement st = null;
        ResultSet rs = null;
        HTMLBuffer buf = new HTMLBuffer();
        try {
            st = con.createStatement();
            rs = st.executeQuery("SELECT * FROM " + tableName);
            buf.startTable("Content of " + tableName + " (first record)", true);
            ResultSetMetaData rsmd = rs.getMetaData();
            buf.addToTable("Label", "Value");
            int n = rsmd.getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <=n; i++) {
                    String label = rsmd.getColumnLabel(i);
                    String v;
                    if ((label == null) || label.equals("")) {
                        label = rsmd.getColumnName(i);
                    }
                    // Applies the same SYS-prefix filter as dumpTable, checked again for each
                    // column of each row.
                    if (!(ignoreSys && label.startsWith("SYS"))) {
                        v = rs.getString(i);
                        buf.addToTable(label, v);
                    }
                }
            }
            buf.finishTable();
            out.println(buf.getHTMLString());
        } catch (SQLException e) {
            out.println("table dump of " + tableName + " error");
            reportSQLException(e, null, out);
        } finally {
            safeClose(rs, st);
        }
    }


    /**
     * Logs through the class logger only, with no writer and no critical-error entry.
     */
    public static void reportSQLWarning(SQLWarning ex) {
        reportSQLWarning(ex, logcat, null, false);
    }

    public static void reportSQLWarning(SQLWarning ex, Logger logcat, boolean addToSysErrors) {
        reportSQLWarning(ex, logcat, null, addToSysErrors);

    }
    public static void reportSQLWarning(SQLWarning ex, Logger logcat, PrintWriter out) {
        reportSQLWarning(ex, logcat, out, false);
    }

    /**
     * Walks the chain from ex through getNextWarning; a null ex does nothing. Only the first
     * warning is logged and printed with its stack trace and passed to SmmMbean together with the
     * exception. Later warnings become one-line entries numbered from 2, so a chain of three gives
     * the full first report, then "warn 2: ..." and "warn 3: ...".
     */
    public static void reportSQLWarning(SQLWarning ex, Logger logcat, PrintWriter out, boolean addToSysErrors) {
        int warnCount = 0;
        while (ex != null) {
            String msg = ex.getMessage() + ", sqlState: " + ex.getSQLState() + ", errorCode: " + ex.getErrorCode();
            // Truncation warnings add the index, whether it was a parameter, and the read,
            // expected and transferred sizes.
            if (ex instanceof DataTruncation) {
                DataTruncation dte = (DataTruncation)ex;
                msg = "Data Truncation Message: " + msg + ", getIndex=" + dte.getIndex() + ", getParameter=" + dte.getParameter()
                        + ", getRead=" + dte.getRead() + ", getDataSize=" + dte.getDataSize() + ", getTransferSize=" + dte.getTransferSize();
            }
            if (warnCount == 0) {
                if (logcat != null) {
                    logcat.warn(msg, ex);
                }
                if (out != null) {
                    out.println("Warning: " + msg);
                    ex.printStackTrace(out);
                }
                if (addToSysErrors) {
                    SmmMbean.addCriticalError("Warning: " + msg, ex);
                }
            } else {
                if (logcat != null) {
                    logcat.warn("warn " + (warnCount + 1) + ": " + msg);
                }
                if (out != null) {
                    out.println("warn " + (warnCount + 1) + ": " + msg);
                }
                if (addToSysErrors) {
                    SmmMbean.addCriticalError("Warning: " + msg, null);
                }
            }
            ex = ex.getNextWarning();
            warnCount ++;
        }
    }

    /**
     * Short form that only logs, using the class logger.
     */
    public static void reportSQLException(SQLException ex) {
        reportSQLException(ex, logcat, null, false);
    }

    public static void reportSQLException(SQLException ex, Logger logcat, PrintWriter out) {
        reportSQLException(ex, logcat, out, false);
    }

    public static void reportSQLException(SQLException ex, Logger logcat, boolean addToSysErrors) {
        reportSQLException(ex, logcat, null, addToSysErrors);
    }

    /**
     * Mirrors the warning reporter for getNextException chains. The first exception is logged at
     * error level with its stack trace, while later chained ones are logged at warn level and
     * numbered from 2, as in "error 2: ...". A null ex writes nothing.
     */
    public static void reportSQLException(SQLException ex, Logger logcat, PrintWriter out, boolean addToSysErrors) {
        int errCount = 0;
        while (ex != null) {
            String msg = ex.getMessage() + ", sqlState: " + ex.getSQLState() + ", errorCode: " + ex.getErrorCode();
            if (errCount == 0) {
                if (logcat != null) {
                    logcat.error(msg, ex);
                }
                if (out != null) {
                    out.println("Error: " + msg);
                    ex.printStackTrace(out);
                }
                if (addToSysErrors) {
                    SmmMbean.addCriticalError("Error: " + msg, ex);
                }
            } else {
                if (logcat != null) {
                    logcat.warn("error " + (errCount + 1) + ": " + msg);
                }
                if (out != null) {
                    out.println("error " + (errCount + 1) + ": " + msg);
                }
                if (addToSysErrors) {
                    SmmMbean.addCriticalError("Error: " + msg, null);
                }
            }
            ex = ex.getNextException();
            errCount ++;
        }
    }

    /**
     * Closes the result set before its statement, and either may be null. A failed close is only
     * logged at debug level, so no SQLException escapes, and the statement close still runs after
     * a failed result set close.
     */
    public static void safeClose(ResultSet rs, Statement stmnt) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                logcat.debug("error while closing result set", e);
            }
        }
        if (stmnt != null) {
            try {
                stmnt.close();
            } catch (SQLException e) {
                logcat.debug("error while closing statement", e);
            }
        }
    }


    /**
     * Shared logger for the short report overloads and safeClose; the longer overloads take their
     * own Logger parameter under the same name.
     */
    private static Logger logcat = Logger.getLogger(SqlInfoDumper.class);

}
