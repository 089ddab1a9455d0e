package org.quademex.wck.example;

import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBeansServlet;
import org.quademex.wck.containers.Composite;
import org.quademex.wck.containers.Subwindow;
import org.quademex.wck.login.LoginForm;
import org.quademex.wck.login.LoginModel;
import org.quademex.wck.login.SimpleLoginFilter;
import org.quademex.wck.poll.AppctxPollModel;
import org.quademex.wck.poll.PollView;

/**
 * The kit in the host at http://127.0.0.1:PORT/app/page: a login page, then a poll. Settings (system
 * properties): wck.example.port (8080), wck.example.user and wck.example.password (demo, demo).
 */
public class Example {

    /** Accepts the one user of the settings. */
    static class OneUser implements LoginModel {
        /**
         * Reads the properties on every call, so a change to them takes effect without a restart;
         * the login itself is returned as the user object, and null means refused.
         */
        public Object authorize(Context ctx, String login, String password) {
            boolean ok = login.equals(System.getProperty("wck.example.user", "demo"))
                    && password.equals(System.getProperty("wck.example.password", "demo"));
            return ok ? login : null;
        }
    }

    public static void main(String[] args) throws Exception {
        Composite page = new Composite();
        page.setName("page");
        LoginForm login = new LoginForm();
        login.setName("login");
        login.setTemplate("example/login.tfs");
        login.setModel(new OneUser());
        login.setRedirectToBean("page.main");
        page.addChild(login);
        Subwindow main = new Subwindow();
        main.setName("main");
        // Hidden, so the page does not draw it inline and it is reached through its own path,
        // /app/page/main.
        main.setVisible(false);
        PollView poll = new PollView();
        poll.setName("poll");
        poll.setId("main");
        poll.setModel(new AppctxPollModel());
        main.addChild(poll);
        page.addChild(main);

        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.addServlet(new ServletHolder(new WBeansServlet(page, null)), "/app/*");
        FilterHolder filter = new FilterHolder(new SimpleLoginFilter());
        // Only the exact login path passes without a user; the $ anchor also refuses any path that
        // continues after it.
        filter.setInitParameter("anonymousUri", "^/app/page/login$");
        filter.setInitParameter("redirectUri", "/app/page/login");
        handler.addFilter(filter, "/app/*", EnumSet.of(DispatcherType.REQUEST));
        int port = Integer.getInteger("wck.example.port", 8080);
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(handler);
        server.start();
        System.out.println("Open http://127.0.0.1:" + port + "/app/page");
        server.join();
    }
}
