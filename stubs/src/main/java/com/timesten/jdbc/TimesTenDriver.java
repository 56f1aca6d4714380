// Stand-in (com.timesten.jdbc): the SM's subscriber database server, a host that is not rebuilt. This JDBC driver
// takes the SM's URLs (jdbc:timesten:direct:<DSN>, the "Data Repository" settings timesten_driver_url + main_dsn /
// local_dsn) and serves them from the served H2 engine, in this process:
//   <DSN> = mem:NAME -> an in-memory data store; tcp://HOST:PORT/PATH, file:PATH, ./PATH or /PATH -> that H2 database;
//   any other name -> the file data store ./NAME in the working directory.
// The SM's SQL is kept as written; what only the server's dialect has is taken here: TINYINT is unsigned (0-255),
// each table has a ROWID, "UNIQUE HASH ON (...) PAGES=n" and "ALTER TABLE t USE HASH INDEX PAGES=n" only size hash
// indexes, SELECT/UPDATE/DELETE FIRST n, seq.NEXTVAL FROM SYS.DUAL, a & b, outer joins written t.col(+) = s.col, and the
// built-in procedures called with {CALL tt...}.
package com.timesten.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimesTenDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:timesten:";

    private static final String[] PROCEDURES = {"ttLockLevel", "ttLockWait", "ttWarnOnLowMemory", "ttOptSetFlag",
        "ttOptUseIndex", "ttCompactTS", "ttXactIdGet"};

    static {
        try {
            DriverManager.registerDriver(new TimesTenDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection con = new org.h2.Driver().connect(h2Url(url), info == null ? new Properties() : info);
        Statement stmt = con.createStatement();
        try {
            // the data store belongs to the user lorsaza, whose schema the SM's tables are created in
            stmt.execute("CREATE SCHEMA IF NOT EXISTS LORSAZA");
            for (int i = 0; i < PROCEDURES.length; i++) {
                stmt.execute("CREATE ALIAS IF NOT EXISTS " + PROCEDURES[i].toUpperCase() + " FOR \""
                        + TimesTenDriver.class.getName() + "." + PROCEDURES[i] + "\"");
            }
        } finally {
            stmt.close();
        }
        return (Connection) wrap(con, Connection.class, null);
    }

    /** The H2 URL of a TimesTen URL: jdbc:timesten:direct:DSN or jdbc:timesten:client:DSN. */
    static String h2Url(String url) {
        String dsn = url.substring(URL_PREFIX.length());
        int colon = dsn.indexOf(':');
        if (dsn.startsWith("direct:") || dsn.startsWith("client:")) {
            dsn = dsn.substring(colon + 1);
        }
        // VALUE is a column name here, a keyword in H2
        String settings = ";NON_KEYWORDS=VALUE";
        if (dsn.startsWith("mem:")) {
            return "jdbc:h2:" + dsn + ";DB_CLOSE_DELAY=-1" + settings;
        }
        if (dsn.startsWith("tcp:") || dsn.startsWith("file:") || dsn.startsWith("./") || dsn.startsWith("/")) {
            return "jdbc:h2:" + dsn + settings;
        }
        return "jdbc:h2:./" + dsn + settings;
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

    // ---------------------------------------------------------------- the connection and its statements

    private static Object wrap(final Object target, Class type, final Object connection) {
        return Proxy.newProxyInstance(TimesTenDriver.class.getClassLoader(), new Class[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        String name = m.getName();
                        if (name.equals("getConnection") && connection != null) {
                            return connection;
                        }
                        if (args != null && args.length > 0 && args[0] instanceof String
                                && (name.startsWith("prepare") || name.startsWith("execute")
                                    || name.equals("addBatch") || name.equals("nativeSQL"))) {
                            String sql = translate((String) args[0]);
                            if (sql == null) {
                                // only sizes a hash index: nothing to do here
                                return m.getReturnType() == boolean.class ? (Object) Boolean.FALSE
                                        : m.getReturnType() == long.class ? (Object) Long.valueOf(0) : Integer.valueOf(0);
                            }
                            args = args.clone();
                            args[0] = sql;
                        }
                        Object result;
                        try {
                            result = m.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        if (target instanceof Connection && result instanceof Statement) {
                            Class t = result instanceof CallableStatement ? CallableStatement.class
                                    : result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
                            return wrap(result, t, proxy);
                        }
                        return result;
                    }
                });
    }

    // ---------------------------------------------------------------- the dialect

    private static final Pattern HASH_PAGES = Pattern.compile(
            "^\\s*ALTER\\s+TABLE\\s+\\S+\\s+USE\\s+HASH\\s+INDEX\\s+PAGES\\s*=\\s*\\d+\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern UNIQUE_HASH = Pattern.compile(
            "\\s*UNIQUE\\s+HASH\\s+ON\\s*\\([^)]*\\)\\s*PAGES\\s*=\\s*\\d+\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_TABLE = Pattern.compile("^\\s*CREATE\\s+TABLE\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern TINYINT = Pattern.compile("\\bTINYINT\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SELECT_FIRST = Pattern.compile("\\bSELECT\\s+FIRST\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHANGE_FIRST = Pattern.compile(
            "^\\s*(DELETE|UPDATE)\\s+FIRST\\s+(\\d+)\\s+(.*?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CALL_NO_ARGUMENTS = Pattern.compile(
            "^\\s*\\{\\s*CALL\\s+(\\w+)\\s*\\}\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern BIT_AND = Pattern.compile("([\\w.]+)\\s*&\\s*(\\(\\?\\)|\\?|[\\w.]+)");
    private static final Pattern NEXTVAL = Pattern.compile(
            "([\\w.]+)\\.NEXTVAL\\s+FROM\\s+(SYS\\.)?DUAL\\b", Pattern.CASE_INSENSITIVE);

    /** The statement in H2's dialect, or null for one that has nothing to do here. */
    static String translate(String sql) {
        if (HASH_PAGES.matcher(sql).matches()) {
            return null;
        }
        String s = sql.trim();
        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1);
        }
        if (CREATE_TABLE.matcher(s).find()) {
            s = UNIQUE_HASH.matcher(s).replaceFirst("");
            // TimesTen's TINYINT holds only 0 to 255 and rejects anything else. SMALLINT keeps
            // every such value but, unlike TimesTen, also stores negatives and numbers up to
            // 32767.
            s = TINYINT.matcher(s).replaceAll("SMALLINT");
            int close = s.lastIndexOf(')');
            s = s.substring(0, close) + ", ROWID BINARY(16) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS BINARY(16)) NOT NULL"
                    + s.substring(close);
            return s;
        }
        s = CALL_NO_ARGUMENTS.matcher(s).replaceFirst("{CALL $1()}");
        s = SELECT_FIRST.matcher(s).replaceAll("SELECT TOP");
        Matcher m = CHANGE_FIRST.matcher(s);
        if (m.matches()) {
            s = m.group(1) + " " + m.group(3) + " LIMIT " + m.group(2);
        }
        s = NEXTVAL.matcher(s).replaceAll("NEXT VALUE FOR $1");
        Matcher and = BIT_AND.matcher(s);
        StringBuffer anded = new StringBuffer();
        while (and.find()) {
            // a parameter takes the type of the integer it is and-ed with
            String operand = and.group(2).indexOf('?') >= 0 ? "CAST(" + and.group(2) + " AS BIGINT)" : and.group(2);
            and.appendReplacement(anded, Matcher.quoteReplacement("BITAND(" + and.group(1) + ", " + operand + ")"));
        }
        s = and.appendTail(anded).toString();
        if (s.indexOf("(+)") >= 0) {
            s = outerJoins(s);
        }
        return s;
    }

    /**
     * FROM a S, b X WHERE X.k(+) = S.k AND ... becomes FROM a S LEFT JOIN b X ON X.k = S.k WHERE ...
     * (the tables joined by (+) follow the others, which are joined by CROSS JOIN).
     */
    static String outerJoins(String s) {
        String upper = s.toUpperCase();
        int from = keyword(upper, "FROM", 0);
        int where = keyword(upper, "WHERE", from);
        if (from < 0 || where < 0) {
            return s;
        }
        int end = s.length();
        for (String k : new String[] {"ORDER BY", "GROUP BY"}) {
            int i = keyword(upper, k, where);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        Map<String, String> tables = new LinkedHashMap<String, String>();
        for (String item : split(s.substring(from + 4, where), ",")) {
            String[] words = item.trim().split("\\s+");
            String alias = words[words.length - 1];
            alias = alias.substring(alias.lastIndexOf('.') + 1);
            tables.put(alias.toUpperCase(), item.trim());
        }
        Map<String, List<String>> joins = new LinkedHashMap<String, List<String>>();
        List<String> rest = new ArrayList<String>();
        for (String cond : split(s.substring(where + 5, end), " AND ")) {
            int p = cond.indexOf("(+)");
            if (p < 0) {
                rest.add(cond.trim());
                continue;
            }
            String ref = cond.substring(0, p).trim();
            ref = ref.substring(Math.max(ref.lastIndexOf('='), ref.lastIndexOf(' ')) + 1).trim();
            String alias = ref.substring(0, ref.lastIndexOf('.')).toUpperCase();
            alias = alias.substring(alias.lastIndexOf('.') + 1);
            List<String> on = joins.get(alias);
            if (on == null) {
                joins.put(alias, on = new ArrayList<String>());
            }
            on.add(cond.replace("(+)", "").trim());
        }
        StringBuilder out = new StringBuilder(s.substring(0, from + 4)).append(' ');
        String sep = "";
        for (Map.Entry<String, String> t : tables.entrySet()) {
            if (!joins.containsKey(t.getKey())) {
                out.append(sep).append(t.getValue());
                sep = " CROSS JOIN ";
            }
        }
        for (Map.Entry<String, List<String>> j : joins.entrySet()) {
            out.append(" LEFT JOIN ").append(tables.get(j.getKey())).append(" ON ");
            for (int i = 0; i < j.getValue().size(); i++) {
                out.append(i == 0 ? "" : " AND ").append(j.getValue().get(i));
            }
        }
        if (!rest.isEmpty()) {
            out.append(" WHERE ");
            for (int i = 0; i < rest.size(); i++) {
                out.append(i == 0 ? "" : " AND ").append(rest.get(i));
            }
        }
        return out.append(' ').append(s.substring(end)).toString();
    }

    /** The index of a keyword outside parentheses and quotes, from start on, or -1. */
    private static int keyword(String upper, String word, int start) {
        int depth = 0;
        boolean quoted = false;
        for (int i = Math.max(start, 0); i < upper.length(); i++) {
            char c = upper.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && upper.startsWith(word, i)
                    && (i == 0 || !Character.isLetterOrDigit(upper.charAt(i - 1)))
                    && (i + word.length() == upper.length()
                        || !Character.isLetterOrDigit(upper.charAt(i + word.length())))) {
                return i;
            }
        }
        return -1;
    }

    /** Splits at a separator found outside parentheses and quotes (matched ignoring case). */
    private static List<String> split(String s, String separator) {
        List<String> parts = new ArrayList<String>();
        String upper = s.toUpperCase();
        int depth = 0;
        int last = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && upper.startsWith(separator, i)) {
                parts.add(s.substring(last, i));
                last = i + separator.length();
                i = last - 1;
            }
        }
        parts.add(s.substring(last));
        return parts;
    }

    // ---------------------------------------------------------------- the built-in procedures

    /** Row or whole data store locking: H2 locks rows, so either level is kept as it is. */
    public static void ttLockLevel(String level) {
    }

    /** Seconds a statement waits for a lock. */
    public static void ttLockWait(Connection con, int seconds) throws SQLException {
        Statement stmt = con.createStatement();
        try {
            stmt.execute("SET LOCK_TIMEOUT " + (seconds * 1000L));
        } finally {
            stmt.close();
        }
    }

    /** Warnings when the data store runs low on memory: H2 grows as needed, so there are none to give. */
    public static void ttWarnOnLowMemory(int permanent, int temporary) {
    }

    /** Optimizer flag (plan generation): H2 plans every statement itself. */
    public static void ttOptSetFlag(String flag, int value) {
    }

    /** Optimizer index hints: H2 picks its indexes itself. */
    public static void ttOptUseIndex() {
    }

    public static void ttOptUseIndex(String hints) {
    }

    /** Compacts data blocks: H2's store compacts itself. */
    public static void ttCompactTS(int blocks) {
    }

    /** The current transaction id as two columns: the session id and the transaction id in it. */
    public static ResultSet ttXactIdGet(Connection con) throws SQLException {
        return con.createStatement().executeQuery("SELECT SESSION_ID(), TRANSACTION_ID()");
    }
}
