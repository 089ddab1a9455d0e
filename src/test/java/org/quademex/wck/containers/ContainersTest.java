package org.quademex.wck.containers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;
import org.quademex.wbeans.event.ExternalDataEvent;
import org.quademex.wck.Host;
import org.quademex.wck.std.TemplateView;

/**
 * Drives containers through a live Host and checks the exact text they render. Most children are
 * TemplateViews on tpl/text.tfs, which render their name in brackets, so each string shows which
 * children were drawn and in what order. Hello records the phases that ran in its log. This lets
 * the proxy tests see that the real bean was both initialized and burdened before it rendered.
 */
class ContainersTest {

    static TemplateView text(String name) {
        TemplateView v = new TemplateView();
        v.setName(name);
        v.setTemplate("tpl/text.tfs");
        return v;
    }

    /** The application's bean: tells which phases ran. */
    public static class Hello extends TemplateView {
        /**
         * Grows as initComponents and then burden run, so a rendered log of init burden proves
         * both phases ran, in that order.
         */
        public String log = "";
        String greeting = "hello";

        public Hello() {
            setDefaultTemplate("tpl/hello.tfs");
        }

        protected void initComponents() {
            log += "init ";
        }

        public void burden(Context ctx) {
            log += "burden";
        }

        public String getGreeting() {
            return greeting;
        }

        public void setGreeting(String greeting) {
            this.greeting = greeting;
        }
    }

    public interface Greeter extends WBean {
        void setGreeting(String greeting);

        String getGreeting();
    }

    public static class GreeterBean extends Hello implements Greeter {
    }

    @Test
    void compositeRendersItsMainChildOrAllOrNothing() throws Exception {
        Composite page = new Composite();
        page.setName("page");
        page.addChild(text("a"));
        page.addChild(text("b"));
        try (Host host = new Host(page)) {
            // With no main child, every child renders in order; a main child limits the output to
            // that child, and a name that matches no child gives an empty body.
            assertEquals("[a][b]", host.page("/app/page"));
            page.setMainChild("b");
            assertEquals("[b]", host.page("/app/page"));
            page.setMainChild("nobody");
            assertEquals("", host.page("/app/page"));
        }
    }

    @Test
    void subwindowCapturesRenderingWithPageData() throws Exception {
        Composite page = new Composite();
        page.setName("page");
        page.addChild(text("top"));
        Subwindow win = new Subwindow();
        win.setName("win");
        win.setVisible(false);
        win.setTemplate("tpl/window.tfs");
        win.addChild(text("inner"));
        List handedBack = new ArrayList();
        // The listener is called twice. The first call has a null value, which it answers with the
        // window's data; the second hands that value back, and the listener records it.
        win.addExternalDataListener((ExternalDataEvent e) -> {
            if (e.getValue() == null) {
                e.setValue(Collections.singletonMap("title", "T"));
            } else {
                handedBack.add(e.getValue());
            }
        });
        page.addChild(win);
        Subwindow other = new Subwindow();
        other.setName("other");
        other.addChild(text("o"));
        page.addChild(other);
        try (Host host = new Host(page)) {
            assertEquals("[top][o]", host.page("/app/page"));
            // Addressing the hidden window captures the response: only the window's template
            // renders, with the title taken from the listener's data.
            assertEquals("window T [inner]", host.page("/app/page/win"));
            assertEquals(Collections.singletonList(Collections.singletonMap("title", "T")), handedBack);
            // Addressing a plain child does not capture, so the whole page still renders.
            assertEquals("[top][o]", host.page("/app/page/top"));
            win.setNeverCapture(true);
            assertEquals("[top][o]", host.page("/app/page/win"));
            other.setAlwaysCapture(true);
            // An always-capturing subwindow takes over even the page's own path.
            assertEquals("[o]", host.page("/app/page"));
        }
    }

    @Test
    void proxyCreatesTheRealBeanWhenRendered() throws Exception {
        Composite page = new Composite();
        page.setName("page");
        WBeanProxy proxy = new WBeanProxy();
        proxy.setName("p");
        proxy.setRealClass(Hello.class);
        page.addChild(proxy);
        try (Host host = new Host(page)) {
            // The real bean does not exist until the first render creates it and places it under
            // the proxy's parent.
            assertNull(proxy.getRealInstance());
            assertEquals("hello p: init burden", host.page("/app/page"));
            assertSame(page, proxy.getRealInstance().getParent());
        }
    }

    @Test
    void proxyWithoutRealClassFails() throws Exception {
        WBeanProxy proxy = new WBeanProxy();
        // A class that is not a bean is refused, so the proxy has no real class and rendering it
        // answers 500.
        assertThrows(IllegalArgumentException.class, () -> proxy.setRealClass(String.class));
        Composite page = new Composite();
        page.setName("page");
        proxy.setName("p");
        page.addChild(proxy);
        try (Host host = new Host(page)) {
            assertEquals(500, host.get("/app/page/p").statusCode());
        }
    }

    @Test
    void dynamicProxyKeepsPropertiesUntilDispatch() throws Exception {
        // Only bean interfaces can be proxied, so Runnable is refused.
        assertThrows(IllegalArgumentException.class, () -> WBeanProxy.createDynamicProxy(getClass().getClassLoader(), Runnable.class));
        Proxying proxy = WBeanProxy.createDynamicProxy(getClass().getClassLoader(), Greeter.class);
        proxy.setRealClass(GreeterBean.class);
        Greeter g = (Greeter) proxy;
        g.setName("g");
        g.setGreeting("hi");
        assertEquals(GreeterBean.class, proxy.getRealClass());
        // The proxy holds properties set before the real bean exists and answers reads from them.
        // It passes them on when the request reaches the bean, as the rendered hi shows.
        assertEquals("hi", g.getGreeting());
        Composite page = new Composite();
        page.setName("page");
        page.addChild(g);
        try (Host host = new Host(page)) {
            assertNull(proxy.getRealInstance());
            assertEquals("hi g: init burden", host.page("/app/page/g"));
            assertTrue(proxy.getRealInstance() instanceof GreeterBean);
        }
    }
}
