/*
 * Runs a login page and the login filter in a live Host. The page's main child starts as the login
 * form, and the test switches it to show the protected view. The listener records each successful
 * login. The flow relies on the session cookie that Host's client keeps, so login, the redirect
 * target and logout all see the same session.
 */
package org.quademex.wck.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;

import org.eclipse.jetty.servlet.FilterHolder;
import org.junit.jupiter.api.Test;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wck.Host;
import org.quademex.wck.containers.Composite;
import org.quademex.wck.std.TemplateView;

class LoginTest {

    /** The application's model: one user. */
    static class OneUser implements LoginModel {
        public Object authorize(Context ctx, String login, String password) {
            // Returns a user object only for demo with secret; null means refused.
            return "demo".equals(login) && "secret".equals(password) ? "user:" + login : null;
        }
    }

    /** The application's page offers logout as a web method. */
    static class Login extends LoginForm {
        /**
         * Handles logout itself and hands every other method to LoginForm.
         */
        protected boolean executeWebMethod(Context ctx, String method) throws Exception {
            if ("logout".equals(method)) {
                logout(ctx);
                return true;
            }
            return super.executeWebMethod(ctx, method);
        }
    }

    final List events = new ArrayList();

    Composite page() {
        Composite page = new Composite();
        page.setName("page");
        page.setMainChild("login");
        Login login = new Login();
        login.setName("login");
        login.setTemplate("tpl/login.tfs");
        login.setModel(new OneUser());
        login.setRedirectToBean("page.main");
        login.addListener((GenericEvent e) -> events.add(e.getSource()));
        page.addChild(login);
        TemplateView main = new TemplateView();
        main.setName("main");
        main.setTemplate("tpl/text.tfs");
        page.addChild(main);
        return page;
    }

    static FilterHolder filter(String anonymousUri) {
        FilterHolder f = new FilterHolder(new SimpleLoginFilter());
        f.setInitParameter("anonymousUri", anonymousUri);
        f.setInitParameter("redirectUri", "/app/page/login");
        return f;
    }

    @Test
    void loginKeepsTheUserAndRedirects() throws Exception {
        Composite page = page();
        try (Host host = new Host(page, null, filter("^/app/page/login"))) {
            assertEquals("<form action=\"/app/page/login\"><input type=\"hidden\" name=\"method\" value=\"login\"></form>",
                    host.page("/app/page/login"));
            // A wrong password renders the failure text and fires no event.
            assertTrue(host.page("/app/page/login?method=login&login=demo&password=wrong").startsWith("failed "));
            assertTrue(host.page("/app/page/login").startsWith("<form"));
            assertEquals(0, events.size());
            HttpResponse<String> r = host.get("/app/page/login?method=login&login=demo&password=secret");
            // A correct password answers 302 to the path of page.main rather than with a page.
            assertEquals(302, r.statusCode());
            assertTrue(r.headers().firstValue("Location").get().endsWith("/app/page/main"));
            page.setMainChild("main");
            assertEquals("[main]", host.page("/app/page/main"));
            assertEquals(1, events.size());
            host.page("/app/page/login?method=logout");
            // After logout, the filter again redirects the protected path.
            assertEquals(302, host.get("/app/page/main").statusCode());
            page.setMainChild("login");
            ((LoginForm) page.getChild("login")).setRedirectToBean(null);
            // With no redirect bean, a successful login renders the form itself.
            assertTrue(host.page("/app/page/login?method=login&login=demo&password=secret").startsWith("<form"));
        }
    }

    @Test
    void filterSendsAnonymousRequestsToTheLoginPage() throws Exception {
        try (Host host = new Host(page(), null, filter("^/app/page/login"))) {
            HttpResponse<String> r = host.get("/app/page/main");
            assertEquals(302, r.statusCode());
            // With no user in the session, the filter redirects to redirectUri, while the
            // anonymous login path passes.
            assertTrue(r.headers().firstValue("Location").get().endsWith("/app/page/login"));
            assertEquals(200, host.get("/app/page/login").statusCode());
        }
    }

    @Test
    void filterWithBadPatternDoesNotStart() throws Exception {
        // The pattern cannot compile, so the filter fails when the server starts and the
        // constructor throws.
        assertThrows(ServletException.class, () -> new Host(page(), null, filter("(unclosed")));
    }
}
