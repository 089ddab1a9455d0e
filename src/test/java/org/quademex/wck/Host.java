package org.quademex.wck;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;
import org.quademex.wbeans.WBeansServlet;

/**
 * A root bean served by the host at /app in Jetty on 127.0.0.1 (port: wck.test.port, default a
 * free one), and a client that keeps its session.
 */
public class Host implements AutoCloseable {
    /**
     * A system property wins over the environment variable, which wins over the local default.
     */
    public static final String JDBC_URL = System.getProperty("wck.jdbc.url",
            System.getenv().getOrDefault("WCK_JDBC_URL", "jdbc:mariadb://localhost:3306/wck?user=wck&password=wck"));

    private final Server server;
    /**
     * Accepting every cookie keeps the session cookie, so state such as a logged-in user carries
     * from one request to the next.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();
    private final String base;

    public Host(WBean root, Map facilities, FilterHolder filter) throws Exception {
        server = new Server(new InetSocketAddress("127.0.0.1", Integer.getInteger("wck.test.port", 0)));
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(new ServletHolder(new WBeansServlet(root, facilities)), "/app/*");
        if (filter != null) {
            handler.addFilter(filter, "/app/*", EnumSet.of(DispatcherType.REQUEST));
        }
        server.setHandler(handler);
        server.start();
        // Read after start, because with port 0 the real port is known only once the connector is
        // bound.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public Host(WBean root) throws Exception {
        this(root, null, null);
    }

    /** A GET of a path below the server, such as /app/page?method=x. */
    public HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The body of a GET that must answer 200. */
    public String page(String path) throws Exception {
        HttpResponse<String> r = get(path);
        if (r.statusCode() != 200) {
            throw new AssertionError(path + " answered " + r.statusCode() + ": " + r.body());
        }
        return r.body();
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection(JDBC_URL);
    }

    /** Runs one statement, its values as parameters. */
    public static void exec(Connection con, String sql, Object... values) throws Exception {
        // Parameters are numbered from 1, so values[0] binds the first placeholder.
        try (java.sql.PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            st.execute();
        }
    }

    /** Makes a table anew from its columns and rows. */
    public static void table(Connection con, String name, String columns, Object[]... rows) throws Exception {
        exec(con, "drop table if exists " + name);
        exec(con, "create table " + name + " (" + columns + ")");
        for (Object[] row : rows) {
            // One placeholder plus one more for each extra value: a three-value row gives (?, ?,
            // ?). A row must hold at least one value, since repeat rejects the negative count that
            // an empty row would give.
            exec(con, "insert into " + name + " values (?" + ", ?".repeat(row.length - 1) + ")", row);
        }
    }

    /** The facilities of a host whose default connection is the test database. */
    public static Map db(Connection con) {
        Map m = new HashMap();
        m.put(Context.DEFAULT_DB_CONNECTION, con);
        return m;
    }

    public void close() throws Exception {
        server.stop();
    }
}
