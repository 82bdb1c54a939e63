/*
 * Stand-in for the host content server: the request context (the one ICS implementation). SQL and the
 * catalog commands run on the current thread's connection to the host database (standin.Host), so a
 * TransactionBlock on that thread covers them. Variables, session variables, objects and result lists
 * belong to each CS; errno is the failure channel.
 */
package COM.FutureTense.Common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IFTRequest;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import standin.Host;
import standin.RowList;

public class CS implements ICS {

    /** A database statement failed. */
    public static final int ERR_DB = -100;

    /** updaterow found no row with that id. */
    public static final int ERR_NO_ROW = -101;

    /** An unknown catalog command or a missing argument. */
    public static final int ERR_BAD_ARGS = -102;

    /** login with a wrong user name or password. */
    public static final int ERR_LOGIN = -103;

    private static final Log log = LogFactory.getLog(CS.class);

    private final Map<String, String> vars = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private final Map<String, String> ssvars = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private final Map<String, Object> objects = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    private final Map<String, IList> lists = Collections.synchronizedMap(new LinkedHashMap<String, IList>());

    private final Manager manager = new Manager(new Request());

    private int errno;

    /** The holder of the request this context came from. */
    public static class Manager {
        public IFTRequest iRequestObject;

        Manager(IFTRequest request) {
            this.iRequestObject = request;
        }
    }

    /** The request: http on 127.0.0.1, at the port of the stand-in's search service (setting search.port). */
    public static class Request implements IFTRequest {
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        @Override
        public String getScheme() {
            return "http";
        }

        @Override
        public String getServerName() {
            return "127.0.0.1";
        }

        @Override
        public int getServerPort() {
            String port = Host.setting("search.port");
            return port == null ? 0 : Integer.parseInt(port.trim());
        }

        @Override
        public Enumeration getHeaderNames() {
            return Collections.enumeration(new ArrayList<String>(headers.keySet()));
        }

        @Override
        public String getHeader(String name) {
            return headers.get(name);
        }
    }

    public Manager getManager() {
        return manager;
    }

    /**
     * The cache flag is ignored here and the statement always runs, unlike the content server,
     * which may answer a cached query from its result cache.
     */
    @Override
    public IList SQL(PreparedStmt stmt, StatementParam param, boolean cache) {
        try (PreparedStatement ps = Host.connection().prepareStatement(stmt.getSQL())) {
            if (param != null) {
                param.bind(ps);
            }
            boolean query = ps.execute();
            errno = 0;
            if (query) {
                try (ResultSet rs = ps.getResultSet()) {
                    return RowList.read(null, rs);
                }
            }
            return null;
        } catch (SQLException e) {
            fail(ERR_DB, stmt.getSQL() + ": " + e.getMessage(), null);
            return null;
        }
    }

    /**
     * The cache flag and table are ignored here, so each call queries the database afresh, unlike
     * the content server, which caches results under the table name when the flag is set.
     */
    @Override
    public IList SQL(String table, String sql, String listName, int limit, boolean cache, StringBuffer errText) {
        try (Statement st = Host.connection().createStatement()) {
            if (limit > 0) {
                st.setMaxRows(limit);
            }
            IList result;
            if (st.execute(sql)) {
                try (ResultSet rs = st.getResultSet()) {
                    result = RowList.read(listName, rs);
                }
            } else {
                result = new RowList(listName);
            }
            errno = 0;
            if (listName != null) {
                lists.put(listName, result);
            }
            return result;
        } catch (SQLException e) {
            fail(ERR_DB, sql + ": " + e.getMessage(), errText);
            return null;
        }
    }

    @Override
    public boolean CatalogManager(FTValList cmd) {
        String ftcmd = cmd.getValString("ftcmd");
        try {
            if ("login".equals(ftcmd)) {
                return login(cmd.getValString("username"), cmd.getValString("password"));
            }
            String table = cmd.getValString("tablename");
            if (table == null || table.isEmpty()) {
                return fail(ERR_BAD_ARGS, "CatalogManager " + ftcmd + ": no tablename", null);
            }
            if ("createtable".equals(ftcmd)) {
                return createTable(table, cmd);
            } else if ("creteIndex".equals(ftcmd)) {
                return createIndex(table, cmd);
            } else if ("addrow".equals(ftcmd)) {
                return addRow(table, cmd);
            } else if ("updaterow".equals(ftcmd)) {
                return updateRow(table, cmd);
            }
            return fail(ERR_BAD_ARGS, "CatalogManager: unknown command " + ftcmd, null);
        } catch (SQLException e) {
            return fail(ERR_DB, "CatalogManager " + ftcmd + " on " + cmd.getValString("tablename") + ": " + e.getMessage(), null);
        }
    }

    private boolean login(String username, String password) {
        if (username != null && username.equals(Host.setting("xcelerate.batchuser"))
                && password != null && password.equals(Host.setting("xcelerate.batchpass"))) {
            errno = 0;
            SetSSVar("username", username);
            return true;
        }
        return fail(ERR_LOGIN, "login refused for user " + username, null);
    }

    private boolean createTable(String table, FTValList cmd) throws SQLException {
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; cmd.getValString("colname" + i) != null; i++) {
            if (i > 0) {
                ddl.append(", ");
            }
            ddl.append(cmd.getValString("colname" + i)).append(' ').append(cmd.getValString("colvalue" + i));
        }
        ddl.append(')');
        Connection c = Host.connection();
        try (Statement st = c.createStatement()) {
            st.execute(ddl.toString());
        }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO SystemInfo (tblname, systable, defdir) VALUES (?,?,?)")) {
            ps.setString(1, table);
            ps.setString(2, cmd.getValString("systable"));
            ps.setString(3, cmd.getValString("uploadDir"));
            ps.executeUpdate();
        }
        errno = 0;
        return true;
    }

    private boolean createIndex(String table, FTValList cmd) throws SQLException {
        List<String> cols = new ArrayList<String>();
        for (int i = 0; cmd.getValString("colname" + i) != null; i++) {
            cols.add(cmd.getValString("colname" + i));
        }
        if (cols.isEmpty()) {
            return fail(ERR_BAD_ARGS, "creteIndex on " + table + ": no colname0", null);
        }
        String name = table + "_" + String.join("_", cols) + "_idx";
        try (Statement st = Host.connection().createStatement()) {
            st.execute("CREATE INDEX IF NOT EXISTS " + name + " ON " + table + " (" + String.join(", ", cols) + ")");
        }
        errno = 0;
        return true;
    }

    private boolean addRow(String table, FTValList cmd) throws SQLException {
        Connection c = Host.connection();
        Table t = Table.of(c, table);
        Map<String, Object> values = t.values(cmd);
        if (t.types.containsKey("id") && isNullId(values.get("id"))) {
            String id = genID(true);
            values.put("id", id);
            SetVar("newid", id);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String col : values.keySet()) {
            names.append(names.length() == 0 ? "" : ", ").append(t.quoted(col));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = "INSERT INTO " + t.quotedName + " (" + names + ") VALUES (" + marks + ")";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            int i = 1;
            for (Map.Entry<String, Object> e : values.entrySet()) {
                bind(ps, i++, t.types.get(e.getKey()), e.getValue());
            }
            ps.executeUpdate();
        }
        errno = 0;
        return true;
    }

    private boolean updateRow(String table, FTValList cmd) throws SQLException {
        Connection c = Host.connection();
        Table t = Table.of(c, table);
        Map<String, Object> values = t.values(cmd);
        Object id = values.remove("id");
        if (isNullId(id)) {
            return fail(ERR_BAD_ARGS, "updaterow on " + table + ": no id", null);
        }
        if (values.isEmpty()) {
            errno = 0;
            return true;
        }
        StringBuilder sets = new StringBuilder();
        for (String col : values.keySet()) {
            sets.append(sets.length() == 0 ? "" : ", ").append(t.quoted(col)).append("=?");
        }
        String sql = "UPDATE " + t.quotedName + " SET " + sets + " WHERE " + t.quoted("id") + "=?";
        int count;
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            int i = 1;
            for (Map.Entry<String, Object> e : values.entrySet()) {
                bind(ps, i++, t.types.get(e.getKey()), e.getValue());
            }
            bind(ps, i, t.types.get("id"), id);
            count = ps.executeUpdate();
        }
        if (count == 0) {
            return fail(ERR_NO_ROW, "updaterow on " + table + ": no row with id " + id, null);
        }
        errno = 0;
        return true;
    }

    private static boolean isNullId(Object id) {
        return id == null || "null".equals(id) || "".equals(id);
    }

    /** Binds a catalog value (text, or an object set with setVal) as the column's type wants it. */
    private static void bind(PreparedStatement ps, int i, int type, Object v) throws SQLException {
        if (v instanceof FTVAL) {
            ps.setBytes(i, ((FTVAL) v).getBlob());
            return;
        }
        if (v == null) {
            ps.setNull(i, type);
            return;
        }
        if (!(v instanceof String)) {
            ps.setObject(i, v);
            return;
        }
        String s = (String) v;
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.CLOB:
                ps.setString(i, s);
                return;
            default:
                break;
        }
        if (s.trim().isEmpty()) {
            ps.setNull(i, type);
            return;
        }
        switch (type) {
            case Types.TIMESTAMP:
            case Types.DATE:
                ps.setTimestamp(i, new Timestamp(Util.parseJdbcDate(s.trim()).getTime()));
                return;
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                ps.setBytes(i, s.getBytes(StandardCharsets.UTF_8));
                return;
            default:
                ps.setString(i, s.trim());
        }
    }

    /** A table's columns (lower-case name -> JDBC type), as the database reports them. */
    private static final class Table {
        final String quotedName;
        final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
        final Map<String, String> names = new LinkedHashMap<String, String>();

        private Table(String quotedName) {
            this.quotedName = quotedName;
        }

        static Table of(Connection c, String table) throws SQLException {
            DatabaseMetaData md = c.getMetaData();
            for (String candidate : new String[] {table.toUpperCase(Locale.ROOT), table}) {
                try (ResultSet rs = md.getColumns(null, "PUBLIC", candidate, null)) {
                    Table t = new Table("\"" + candidate + "\"");
                    while (rs.next()) {
                        String name = rs.getString("COLUMN_NAME");
                        t.types.put(name.toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
                        t.names.put(name.toLowerCase(Locale.ROOT), name);
                    }
                    if (!t.types.isEmpty()) {
                        return t;
                    }
                }
            }
            throw new SQLException("no table " + table);
        }

        /** The command's values for this table's columns, by lower-case column name; other keys are left out. */
        Map<String, Object> values(FTValList cmd) {
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (Map.Entry<Object, Object> e : cmd.entrySet()) {
                String key = String.valueOf(e.getKey()).toLowerCase(Locale.ROOT);
                if (types.containsKey(key) && !"ftcmd".equals(key) && !"tablename".equals(key)) {
                    values.put(key, e.getValue());
                }
            }
            return values;
        }

        String quoted(String column) {
            return "\"" + names.get(column) + "\"";
        }
    }

    private boolean fail(int code, String message, StringBuffer errText) {
        errno = code;
        if (errText != null) {
            errText.append(message);
        }
        log.warn("errno " + code + ": " + message);
        return false;
    }

    @Override
    public void ClearErrno() {
        errno = 0;
    }

    @Override
    public int GetErrno() {
        return errno;
    }

    /**
     * This stub does nothing and reports success, since nothing is cached, whereas the content
     * server clears the table's cached results.
     */
    @Override
    public boolean FlushCatalog(String table) {
        return true;
    }

    @Override
    public String genID(boolean b) {
        return Host.nextId();
    }

    @Override
    public boolean RegisterList(String name, IList list) {
        if (list == null) {
            lists.remove(name);
        } else {
            lists.put(name, list);
        }
        return true;
    }

    @Override
    public String GetVar(String name) {
        return vars.get(name);
    }

    @Override
    public void SetVar(String name, String value) {
        if (value == null) {
            vars.remove(name);
        } else {
            vars.put(name, value);
        }
    }

    @Override
    public String GetSSVar(String name) {
        return ssvars.get(name);
    }

    @Override
    public void SetSSVar(String name, String value) {
        if (value == null) {
            ssvars.remove(name);
        } else {
            ssvars.put(name, value);
        }
    }

    @Override
    public Object GetObj(String name) {
        return objects.get(name);
    }

    @Override
    public boolean SetObj(String name, Object value) {
        if (value == null) {
            objects.remove(name);
        } else {
            objects.put(name, value);
        }
        return true;
    }

    @Override
    public String GetProperty(String name) {
        return Host.setting(name);
    }

    @Override
    public Enumeration GetVars() {
        return Collections.enumeration(new ArrayList<String>(vars.keySet()));
    }

    /** This context serves no page, so there is no page URL. */
    @Override
    public String pageURL() {
        return null;
    }

    /** Drops the lists and objects and gives back the thread's connection (outside a transaction). */
    @Override
    public void close() {
        lists.clear();
        objects.clear();
        Host.releaseConnection();
    }
}
