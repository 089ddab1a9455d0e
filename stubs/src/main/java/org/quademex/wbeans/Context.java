/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.quademex.wbeans.tfs.WBeanEnvironment;

/** One request as the beans see it. */
public class Context {
    public static final String DEFAULT_DB_CONNECTION = "org.quademex.wbeans.facility.default_db_connection";

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final Map facilities;
    private final Address address;
    private final ArgumentSource arguments;
    private final MementoManager mementoManager;
    private final WBeanEnvironment environment;
    boolean redirected;

    Context(HttpServletRequest request, HttpServletResponse response, Map facilities) throws IOException {
        this.request = request;
        this.response = response;
        this.facilities = facilities;
        String path = request.getPathInfo();
        String target = path == null || path.length() <= 1 ? null : path.substring(1).replace('/', '.');
        address = new Address(request.getServletPath(), null, target, request.getParameter("method"), request.getParameterMap());
        arguments = new ArgumentSource(request);
        mementoManager = new MementoManager(request.getSession());
        environment = new WBeanEnvironment(this, response.getWriter());
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        return request.getSession();
    }

    public ServletContext getServletContext() {
        return request.getServletContext();
    }

    public ArgumentSource getArgumentSource() {
        return arguments;
    }

    public Address getAddress() {
        return address;
    }

    /** The URL of an address: the context path, its position and its target path. */
    public String getURL(Address address) {
        String target = address.getTarget();
        return request.getContextPath() + address.getPosition() + (target == null ? "" : "/" + target.replace('.', '/'));
    }

    public void redirect(Address address, String suffix) throws IOException {
        redirected = true;
        response.sendRedirect(getURL(address) + suffix);
    }

    public Object findFacility(String name) {
        return facilities.get(name);
    }

    public Connection getDefaultConnection() {
        return (Connection) findFacility(DEFAULT_DB_CONNECTION);
    }

    public Object getLogger() {
        return Logger.getLogger(WBeansServlet.class);
    }

    public WBeanEnvironment getEnvironment() {
        return environment;
    }

    public MementoManager getMementoManager() {
        return mementoManager;
    }
}
