/*
 * STAND-IN for the store's SQL Server, which the app reaches over JDBC (utils.ConnectionProvider,
 * AppUtils.QueryTask / SqlExecuteTask, LoginActivity.QueryTask). No SQL Server runs here, so this JDBC
 * driver (URL jdbc:standin:sqlserver:<name>) hands every statement on to an in-memory H2 database in its
 * MSSQLServer mode (case-insensitive like SQL Server's default collation), kept for the JVM's life and
 * given the schema of StandInSchema when it is first opened. The app's T-SQL is run as given; only the
 * forms H2 does not run are rewritten first, with the meaning SQL Server gives them:
 *  - a batch of several statements without ';' is split and run statement by statement; its results
 *    (update counts, result sets) come back in order through execute / getResultSet / getUpdateCount /
 *    getMoreResults, as SQL Server returns them;
 *  - DECLARE @v TYPE [= x] becomes an H2 session variable (SET @v = CAST(x AS TYPE)), read as @v;
 *  - the select-list alias form [a] = expr becomes expr AS [a];
 *  - CONVERT(date, x) takes '' as 1900-01-01 and keeps the date part a datetimeoffset shows;
 *  - SYSDATETIMEOFFSET() and SWITCHOFFSET(dto, '+hh:mm'), missing in H2, are added as functions.
 */
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every jdbc:standin:sqlserver: URL from an in-memory H2 database named by the URL.
 * Connections and statements are wrapped in proxies that rewrite T-SQL batches before H2 runs
 * them, so anything outside the rewritten forms behaves as H2 runs it, not as SQL Server does.
 */
public final class StandInDriver implements Driver {
    static final String PREFIX = "jdbc:standin:sqlserver:";
    static final Set<String> OPENED = new HashSet<>();

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // Unlike SQL Server, no login is checked: the user and password in info and every URL
        // property after the first ';' are ignored.
        String name = url.substring(PREFIX.length()).split(";")[0];
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
                + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1", new Properties());
        synchronized (OPENED) {
            if (!OPENED.contains(name)) {
                try (Statement s = h2.createStatement()) {
                    s.execute("CREATE ALIAS IF NOT EXISTS SYSDATETIMEOFFSET FOR 'standin.sqlserver.StandInDriver.sysDateTimeOffset';"
                            + "CREATE ALIAS IF NOT EXISTS SWITCHOFFSET FOR 'standin.sqlserver.StandInDriver.switchOffset';"
                            + "CREATE ALIAS IF NOT EXISTS STANDIN_CONVERT_DATE FOR 'standin.sqlserver.StandInDriver.convertDate';"
                            + StandInSchema.SQL);
                }
                OPENED.add(name);
            }
        }
        return (Connection) proxy(Connection.class, new Conn(h2));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    // ---- SQL Server functions H2 lacks (H2 aliases) ----

    public static OffsetDateTime sysDateTimeOffset() {
        return OffsetDateTime.now();
    }

    /**
     * Takes the offset only as a '+hh:mm' style string; SQL Server's SWITCHOFFSET also accepts an
     * integer count of minutes, which is not read as minutes here.
     */
    public static OffsetDateTime switchOffset(OffsetDateTime value, String offset) {
        return value == null ? null : value.withOffsetSameInstant(ZoneOffset.of(offset.trim()));
    }

    static final Pattern DATE = Pattern.compile("\\s*(\\d{4})[-/.]?(\\d{1,2})[-/.]?(\\d{1,2})([ T].*)?");

    /** CONVERT(date, x): '' is 1900-01-01; a date/datetime/datetimeoffset keeps the date it shows. */
    public static LocalDate convertDate(String value) throws SQLException {
        if (value == null) return null;
        if (value.trim().isEmpty()) return LocalDate.of(1900, 1, 1);
        // Reads only year-first strings, such as 2024-03-05, 2024/3/5 or 20240305, and skips
        // whatever follows a space or 'T' unchecked, so '2024-03-05 23:30:00 -05:00' gives
        // 2024-03-05. Forms SQL Server also accepts, such as '03/05/2024' or month names, end in
        // error 241 here.
        Matcher m = DATE.matcher(value);
        try {
            if (m.matches())
                return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) {
            // falls through to SQL Server's error
        }
        throw new SQLException("Conversion failed when converting date and/or time from character string.", "22007", 241);
    }

    // ---- the JDBC wrappers ----

    static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    static Object call(Method m, Object target, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    static final class Conn implements InvocationHandler {
        final Connection h2;

        Conn(Connection h2) {
            this.h2 = h2;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "createStatement":
                    return proxy(Statement.class, new Stmt(h2, (Connection) proxy, m, a, null));
                case "prepareStatement":
                    return proxy(PreparedStatement.class, new Stmt(h2, (Connection) proxy, m, a, (String) a[0]));
                case "equals":
                    return proxy == a[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return call(m, h2, a);
            }
        }
    }

    /** A Statement or PreparedStatement whose SQL may be a T-SQL batch: one H2 statement per part. */
    static final class Stmt implements InvocationHandler {
        final Connection h2, conn;
        final Method make;
        final Object[] makeArgs;
        final String sql;
        final Statement base;
        final Map<Integer, Object[]> params = new TreeMap<>();
        final List<Object[]> settings = new ArrayList<>();
        final List<Statement> parts = new ArrayList<>();
        final List<Object> results = new ArrayList<>();
        int at;
        boolean closed;

        Stmt(Connection h2, Connection conn, Method make, Object[] makeArgs, String sql) throws Throwable {
            this.h2 = h2;
            this.conn = conn;
            this.make = make;
            this.makeArgs = makeArgs == null ? new Object[0] : makeArgs;
            this.sql = sql;
            // holds the statement settings; each part of a batch runs on a statement of its own
            base = sql == null ? (Statement) call(make, h2, makeArgs) : makeArgs.length >= 3
                    ? h2.createStatement((Integer) makeArgs[1], (Integer) makeArgs[2]) : h2.createStatement();
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            switch (n) {
                case "execute":
                case "executeQuery":
                case "executeUpdate":
                case "executeLargeUpdate":
                    run(a != null && a.length > 0 ? (String) a[0] : sql);
                    if (n.equals("execute")) return !results.isEmpty() && results.get(0) instanceof ResultSet;
                    if (n.equals("executeQuery")) {
                        for (at = 0; at < results.size(); at++)
                            if (results.get(at) instanceof ResultSet) return results.get(at);
                        throw new SQLException("The executeQuery method must return a result set.");
                    }
                    int count = 0; // the last update count, as the jTDS driver gives it (lastUpdateCount=true)
                    for (Object r : results) if (r instanceof Integer) count = (Integer) r;
                    return n.equals("executeUpdate") ? (Object) count : (Object) (long) count;
                case "getResultSet":
                    return current() instanceof ResultSet ? current() : null;
                case "getUpdateCount":
                    return current() instanceof Integer ? current() : (Object) (-1);
                case "getLargeUpdateCount":
                    return current() instanceof Integer ? (long) (Integer) current() : -1L;
                case "getMoreResults":
                    if (current() instanceof ResultSet && (a == null || (Integer) a[0] != Statement.KEEP_CURRENT_RESULT))
                        ((ResultSet) current()).close();
                    if (at < results.size()) at++;
                    return current() instanceof ResultSet;
                case "close":
                    closeParts();
                    base.close();
                    closed = true;
                    return null;
                case "isClosed":
                    return closed;
                case "getConnection":
                    return conn;
                case "clearParameters":
                    params.clear();
                    return null;
                case "equals":
                    return proxy == a[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
            }
            if (sql != null && n.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
                params.put((Integer) a[0], new Object[]{m, a});
                return null;
            }
            if (n.startsWith("set") && a != null && a.length == 1)
                settings.add(new Object[]{m, a});
            return call(m, base, a);
        }

        Object current() {
            return at < results.size() ? results.get(at) : null;
        }

        void closeParts() throws SQLException {
            for (Statement s : parts) s.close();
            parts.clear();
            results.clear();
            at = 0;
        }

        void run(String text) throws Throwable {
            closeParts();
            int bound = 0;
            synchronized (h2) { // one batch at a time per connection, as SQL Server runs them (its variables stay its own)
                for (Part p : translate(text)) {
                    Object[] args = makeArgs.clone();
                    if (sql != null) args[0] = p.sql;
                    Statement s = (Statement) call(make, h2, args);
                    parts.add(s);
                    for (Object[] set : settings) call((Method) set[0], s, (Object[]) set[1]);
                    boolean rows;
                    if (sql == null) {
                        rows = s.execute(p.sql);
                    } else {
                        for (int i = 1; i <= p.params; i++) {
                            Object[] set = params.get(bound + i);
                            if (set == null) throw new SQLException("The value is not set for the parameter number " + (bound + i) + ".");
                            Object[] setArgs = ((Object[]) set[1]).clone();
                            setArgs[0] = i;
                            call((Method) set[0], s, setArgs);
                        }
                        bound += p.params;
                        rows = ((PreparedStatement) s).execute();
                    }
                    if (!p.silent) results.add(rows ? s.getResultSet() : (Object) s.getUpdateCount());
                }
            }
        }
    }

    // ---- T-SQL text -> statements H2 runs ----

    static final class Part {
        final String sql;
        final boolean silent;
        final int params;

        Part(String sql, boolean silent) {
            this.sql = sql;
            this.silent = silent;
            int q = 0;
            for (String t : tokens(sql)) if (t.equals("?")) q++;
            params = q;
        }
    }

    static List<Part> translate(String sql) {
        List<Part> parts = new ArrayList<>();
        for (List<String> st : statements(tokens(sql))) {
            int h = next(st, -1);
            if (h == st.size()) continue;
            String head = st.get(h).toUpperCase(Locale.ROOT);
            int v = next(st, h);
            if (head.equals("DECLARE")) {
                declare(st.subList(h + 1, st.size()), parts);
            } else if (head.equals("SET") && v < st.size() && st.get(v).startsWith("@")) {
                parts.add(new Part(String.join("", rewrite(st)), true));
            } else {
                parts.add(new Part(String.join("", rewrite(st)), false));
            }
        }
        return parts;
    }

    static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
    }

    /** Tokens: whitespace/comments, 'strings', [names] / "names", words, single punctuation characters. */
    static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                while (j < n && Character.isWhitespace(s.charAt(j))) j++;
            } else if (s.startsWith("--", i)) {
                while (j < n && s.charAt(j) != '\n') j++;
            } else if (s.startsWith("/*", i)) {
                int e = s.indexOf("*/", i + 2);
                j = e < 0 ? n : e + 2;
            } else if (c == '\'' || c == '"' || c == '[') {
                char close = c == '[' ? ']' : c;
                while (j < n) {
                    if (s.charAt(j++) != close) continue;
                    if (j < n && s.charAt(j) == close) j++;
                    else break;
                }
            } else if (isWordChar(c)) {
                while (j < n && isWordChar(s.charAt(j))) j++;
            }
            out.add(s.substring(i, j));
            i = j;
        }
        return out;
    }

    static boolean sig(String t) {
        return !Character.isWhitespace(t.charAt(0)) && !t.startsWith("--") && !t.startsWith("/*");
    }

    /** Index of the next significant token after i (t.size() if none). */
    static int next(List<String> t, int i) {
        for (i++; i < t.size(); i++) if (sig(t.get(i))) return i;
        return t.size();
    }

    static final Set<String> CONTINUES = Set.of("UNION", "ALL", "EXCEPT", "INTERSECT", "AS", "THEN", "ON", "FOR");

    /** Splits a batch where SQL Server sees a new statement: at ';' or a statement keyword outside brackets. */
    static List<List<String>> statements(List<String> tokens) {
        List<List<String>> out = new ArrayList<>();
        List<String> cur = new ArrayList<>();
        String first = null, prev = "";
        int depth = 0;
        boolean values = false, select = false;
        for (String t : tokens) {
            if (!sig(t)) {
                cur.add(t);
                continue;
            }
            String u = t.toUpperCase(Locale.ROOT);
            boolean starts = !CONTINUES.contains(prev) && (u.equals("INSERT") || u.equals("UPDATE") || u.equals("DELETE")
                    || u.equals("DECLARE") || u.equals("SET") && !"UPDATE".equals(first)
                    || u.equals("SELECT") && !(("INSERT".equals(first) || "WITH".equals(first)) && !values && !select));
            if (depth == 0 && (u.equals(";") || first != null && starts)) {
                out.add(cur);
                cur = new ArrayList<>();
                first = null;
                prev = "";
                values = select = false;
                if (u.equals(";")) continue;
            }
            if (first == null) first = u;
            if (u.equals("(")) depth++;
            else if (u.equals(")")) depth--;
            else if (depth == 0 && u.equals("VALUES")) values = true;
            else if (depth == 0 && u.equals("SELECT")) select = true;
            cur.add(t);
            prev = u;
        }
        out.add(cur);
        return out;
    }

    static final Pattern DECLARATION = Pattern.compile("(?s)\\s*(@[\\w@#$]+)\\s+(?:AS\\s+)?([^=]+?)\\s*(?:=(.*))?",
            Pattern.CASE_INSENSITIVE);

    /** DECLARE @a TYPE [= x] [, ...] -> SET @a = CAST(x AS TYPE) per variable (NULL when no value). */
    static void declare(List<String> rest, List<Part> parts) {
        List<String> decls = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        for (String t : rest) {
            if (t.equals("(")) depth++;
            else if (t.equals(")")) depth--;
            if (depth == 0 && t.equals(",")) {
                decls.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(t);
            }
        }
        decls.add(cur.toString());
        for (String d : decls) {
            Matcher m = DECLARATION.matcher(d);
            if (!m.matches()) {
                parts.add(new Part("DECLARE " + d, false));
                continue;
            }
            String value = m.group(3) == null ? "NULL" : String.join("", rewrite(tokens(m.group(3).trim())));
            // The variable becomes an H2 session variable that outlives the batch: in SQL Server
            // @v is gone once its batch ends, but here a later batch on the same connection still
            // reads the last value set.
            parts.add(new Part("SET " + m.group(1) + " = CAST(" + value + " AS " + m.group(2) + ")", true));
        }
    }

    static final Set<String> LIST_ENDS = Set.of("FROM", "INTO", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "EXCEPT",
            "INTERSECT", "OPTION", "FOR");

    /** CONVERT(date, x) -> STANDIN_CONVERT_DATE(x); select-list item [a] = expr -> expr AS [a]. */
    static List<String> rewrite(List<String> statement) {
        List<String> t = new ArrayList<>(statement);
        for (int i = 0; i < t.size(); i++) {
            if (!t.get(i).equalsIgnoreCase("CONVERT")) continue;
            int a = next(t, i), b = next(t, a), c = next(t, b);
            if (c < t.size() && t.get(a).equals("(") && t.get(b).equalsIgnoreCase("DATE") && t.get(c).equals(",")) {
                t.set(i, "STANDIN_CONVERT_DATE");
                t.subList(a + 1, c + 1).clear();
            }
        }
        List<boolean[]> levels = new ArrayList<>(); // per bracket level: {in a select list, at the start of an item}
        levels.add(new boolean[2]);
        for (int i = 0; i < t.size(); i++) {
            String tok = t.get(i);
            if (!sig(tok)) continue;
            String u = tok.toUpperCase(Locale.ROOT);
            boolean[] level = levels.get(levels.size() - 1);
            if (level[1]) {
                if (u.equals("DISTINCT") || u.equals("ALL") || u.equals("PERCENT") || u.equals("WITH") || u.equals("TIES"))
                    continue;
                if (u.equals("TOP")) {
                    i = next(t, i);
                    if (i < t.size() && t.get(i).equals("(")) i = closing(t, i);
                    continue;
                }
                int eq = next(t, i);
                char c = tok.charAt(0);
                if (eq < t.size() && t.get(eq).equals("=") && c != '@' && !Character.isDigit(c)) {
                    int start = next(t, eq), end = eq;
                    for (int k = start, d = 0; k < t.size(); k = next(t, k)) {
                        String v = t.get(k).toUpperCase(Locale.ROOT);
                        if (v.equals("(")) d++;
                        else if (v.equals(")") && d-- == 0) break;
                        else if (d == 0 && (v.equals(",") || LIST_ENDS.contains(v))) break;
                        end = k;
                    }
                    String alias = c == '\'' ? "[" + tok.substring(1, tok.length() - 1).replace("''", "'") + "]" : tok;
                    List<String> moved = new ArrayList<>(end >= start ? t.subList(start, end + 1) : List.of());
                    moved.addAll(List.of(" ", "AS", " ", alias));
                    t.subList(i, end + 1).clear();
                    t.addAll(i, moved);
                    i--;
                    level[1] = false;
                    continue;
                }
            }
            level[1] = false;
            if (u.equals("(")) {
                levels.add(new boolean[2]);
            } else if (u.equals(")")) {
                if (levels.size() > 1) levels.remove(levels.size() - 1);
            } else if (u.equals("SELECT")) {
                level[0] = level[1] = true;
            } else if (level[0] && u.equals(",")) {
                level[1] = true;
            } else if (LIST_ENDS.contains(u)) {
                level[0] = false;
            }
        }
        return t;
    }

    static int closing(List<String> t, int open) {
        int d = 0;
        for (int k = open; k < t.size(); k++) {
            if (t.get(k).equals("(")) d++;
            else if (t.get(k).equals(")") && --d == 0) return k;
        }
        return t.size();
    }
}
