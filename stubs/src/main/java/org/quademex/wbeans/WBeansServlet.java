/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The host: serves one root bean, one request at a time. The position is the servlet path, the
 * target the path info (bean names from the root separated by '/'), the method the parameter
 * "method".
 */
public class WBeansServlet extends HttpServlet {
    private final WBean root;
    private final Map facilities;

    public WBeansServlet(WBean root, Map facilities) {
        this.root = root;
        this.facilities = facilities == null ? new HashMap() : facilities;
    }

    public void init() throws ServletException {
        root.initialize();
    }

    protected synchronized void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setContentType("text/html; charset=UTF-8");
        Context ctx = new Context(req, resp, facilities);
        try {
            root.burden(ctx);
            if (ctx.getAddress().getTarget() != null) {
                root.dispatch(ctx, 0);
            }
            if (!ctx.redirected) {
                WBean renderer = root.electRenderer(ctx);
                (renderer == null ? root : renderer).render(ctx, new HashMap());
            }
        } catch (IOException | ServletException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            root.relieve(ctx);
        }
    }
}
