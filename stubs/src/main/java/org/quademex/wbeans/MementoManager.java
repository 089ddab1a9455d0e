/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import javax.servlet.http.HttpSession;

/** One memento per position and target, kept in the HTTP session. */
public class MementoManager {
    private final HttpSession session;

    public MementoManager(HttpSession session) {
        this.session = session;
    }

    public Memento getMemento(Address address) {
        String key = "org.quademex.wbeans.memento:" + address.getPosition() + ":" + address.getTarget();
        Memento m = (Memento) session.getAttribute(key);
        if (m == null) {
            m = new Memento();
            session.setAttribute(key, m);
        }
        return m;
    }
}
