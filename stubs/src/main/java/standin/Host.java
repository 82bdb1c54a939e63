/*
 * Stand-in for the host content server: its start. start(home) reads the settings (the class path's
 * standin/host.properties, then <home>/host.properties over it; the folder settings wcsites.shared and
 * xcelerate.defaultbase are made absolute against home), serves the HSQLDB file database <home>/db/host
 * (MVCC) from an HSQLDB server on a free port of 127.0.0.1 and applies standin/schema.sql when the database
 * has no SystemInfo table yet. It also starts the search service (SearchService) on a free port of 127.0.0.1
 * and sets the setting search.port to it.
 * Every thread gets its own JDBC connection (autocommit on); connection() hands out the current thread's one.
 * Ids come from the one-row table HostIds, counted up on a connection of their own, so they are never
 * rolled back and survive a restart, a crash included.
 * A database call on an interrupted thread fails and rolls back its open transaction, as the host's do; HSQLDB runs as a server, beyond the reach of interrupts (in process, its lock waits would clear the flag and an interrupt would close an NIO data file).
 */
package standin;

import COM.FutureTense.Common.CS;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.hsqldb.server.Server;

public final class Host {

    private static final String[] FOLDER_KEYS = {"wcsites.shared", "xcelerate.defaultbase"};

    private static volatile Host current;

    private static final ThreadLocal<Bound> THREAD_CONNECTION = new ThreadLocal<Bound>();

    private final Path home;

    private final String url;

    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();

    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();

    private Connection idConnection;

    private SearchService search;

    private final Server server = new Server();

    /** A thread's connection and the host it belongs to, so a restarted host opens fresh ones. */
    private static final class Bound {
        final Host host;
        final Connection connection;

        Bound(Host host, Connection connection) {
            this.host = host;
            this.connection = connection;
        }
    }

    private Host(Path home) throws IOException {
        this.home = home;
        int port;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        this.url = "jdbc:hsqldb:hsql://127.0.0.1:" + port + "/host";
        server.setSilent(true);
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setNoSystemExit(true);
        server.setDaemon(true);
        server.setAddress("127.0.0.1");
        server.setPort(port);
        server.setDatabaseName(0, "host");
        server.setDatabasePath(0, "file:" + home.resolve("db").resolve("host") + ";hsqldb.tx=mvcc");
    }

    public static synchronized void start(Path home) throws IOException, SQLException {
        if (current != null) {
            stop();
        }
        Host host = new Host(home.toAbsolutePath().normalize());
        host.loadSettings();
        System.setProperty("hsqldb.reconfig_logging", "false");
        Files.createDirectories(host.home.resolve("db"));
        host.server.start();
        current = host;
        host.applySchemaIfEmpty();
        host.search = new SearchService(host.home.resolve("search"));
        host.settings.put("search.port", String.valueOf(host.search.port()));
    }

    public static synchronized void stop() {
        Host host = current;
        if (host == null) {
            return;
        }
        current = null;
        if (host.search != null) {
            host.search.stop();
        }
        try (Connection c = DriverManager.getConnection(host.url, "SA", ""); Statement st = c.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException e) {
            throw new IllegalStateException("Could not shut the database down", e);
        } finally {
            for (Connection c : new ArrayList<Connection>(host.connections)) {
                closeQuietly(c);
            }
            host.connections.clear();
            host.server.shutdown();
        }
    }

    public static CS newCS() {
        get();
        return new CS();
    }

    /** The stand-in's search service. */
    public static SearchService search() {
        return get().search;
    }

    public static Path home() {
        return get().home;
    }

    /** A setting, or null when it is not set. */
    public static String setting(String key) {
        return get().settings.get(key);
    }

    public static void setSetting(String key, String value) {
        if (value == null) {
            get().settings.remove(key);
        } else {
            get().settings.put(key, value);
        }
    }

    /** A new unique id. */
    public static String nextId() {
        Host host = get();
        refuseIfInterrupted();
        synchronized (host) {
            try {
                if (host.idConnection == null) {
                    host.idConnection = DriverManager.getConnection(host.url, "SA", "");
                    host.connections.add(host.idConnection);
                }
                try (Statement st = host.idConnection.createStatement()) {
                    st.executeUpdate("UPDATE HostIds SET nextid = nextid + 1");
                    try (ResultSet rs = st.executeQuery("SELECT nextid FROM HostIds")) {
                        rs.next();
                        return rs.getString(1);
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Could not allocate an id", e);
            }
        }
    }

    /** The current thread's connection to the host database, opened on first use. */
    public static Connection connection() {
        Host host = get();
        refuseIfInterrupted();
        Bound bound = THREAD_CONNECTION.get();
        try {
            if (bound == null || bound.host != host || bound.connection.isClosed()) {
                Connection c = DriverManager.getConnection(host.url, "SA", "");
                c.setAutoCommit(true);
                host.connections.add(c);
                bound = new Bound(host, c);
                THREAD_CONNECTION.set(bound);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not open the host database", e);
        }
        return bound.connection;
    }

    /** Fails a call on an interrupted thread (the flag stays set), rolling its open transaction back. */
    private static void refuseIfInterrupted() {
        if (!Thread.currentThread().isInterrupted()) {
            return;
        }
        Bound bound = THREAD_CONNECTION.get();
        try {
            if (bound != null && !bound.connection.isClosed() && !bound.connection.getAutoCommit()) {
                bound.connection.rollback();
            }
        } catch (SQLException e) {
            // nothing left to roll back
        }
        throw new IllegalStateException("The thread was interrupted: the database call is refused");
    }

    /** Closes the current thread's connection unless it is inside a transaction. */
    public static void releaseConnection() {
        Bound bound = THREAD_CONNECTION.get();
        if (bound == null) {
            return;
        }
        try {
            if (!bound.connection.isClosed() && !bound.connection.getAutoCommit()) {
                return;
            }
        } catch (SQLException e) {
            // closed below
        }
        THREAD_CONNECTION.remove();
        bound.host.connections.remove(bound.connection);
        closeQuietly(bound.connection);
    }

    private static Host get() {
        Host host = current;
        if (host == null) {
            throw new IllegalStateException("The stand-in host is not started");
        }
        return host;
    }

    private void loadSettings() throws IOException {
        Properties props = new Properties();
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("standin/host.properties")) {
            if (in == null) {
                throw new IOException("standin/host.properties is not on the class path");
            }
            props.load(in);
        }
        Path local = home.resolve("host.properties");
        if (Files.isRegularFile(local)) {
            try (Reader in = Files.newBufferedReader(local, StandardCharsets.UTF_8)) {
                props.load(in);
            }
        }
        for (String key : props.stringPropertyNames()) {
            settings.put(key, props.getProperty(key).trim());
        }
        for (String key : FOLDER_KEYS) {
            String value = settings.get(key);
            if (value != null) {
                Path folder = home.resolve(value).toAbsolutePath().normalize();
                Files.createDirectories(folder);
                settings.put(key, folder.toString());
            }
        }
    }

    private void applySchemaIfEmpty() throws IOException, SQLException {
        Connection c = connection();
        try (ResultSet rs = c.getMetaData().getTables(null, "PUBLIC", "SYSTEMINFO", null)) {
            if (rs.next()) {
                return;
            }
        }
        String schema;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("standin/schema.sql")) {
            if (in == null) {
                throw new IOException("standin/schema.sql is not on the class path");
            }
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder text = new StringBuilder();
        for (String line : schema.split("\n")) {
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }
        try (Statement st = c.createStatement()) {
            for (String sql : text.toString().split(";")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql.trim());
                }
            }
        }
    }

    private static void closeQuietly(Connection c) {
        try {
            c.close();
        } catch (SQLException e) {
            // already gone with the database
        }
    }
}
