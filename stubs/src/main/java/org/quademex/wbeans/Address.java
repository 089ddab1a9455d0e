/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import java.util.Map;

/**
 * Where a request goes: position (the servlet path), scope, target (bean names from the root joined
 * by '.'), method and arguments.
 */
public class Address {
    private final String position, scope, target, method;
    private final Map arguments;

    public Address(String position, String scope, String target, String method, Map arguments) {
        this.position = position;
        this.scope = scope;
        this.target = target;
        this.method = method;
        this.arguments = arguments;
    }

    public String getPosition() {
        return position;
    }

    public String getTarget() {
        return target;
    }

    public String getMethod() {
        return method;
    }

    /** Keeps the parts whose bits are set: 1 position, 2 scope, 4 target, 8 method, 16 arguments. */
    public Address derive(int mask) {
        return new Address((mask & 1) != 0 ? position : null, (mask & 2) != 0 ? scope : null,
                (mask & 4) != 0 ? target : null, (mask & 8) != 0 ? method : null, (mask & 16) != 0 ? arguments : null);
    }

    public Address changeTarget(WBean bean) {
        String path = bean.getName();
        for (WBean b = bean.getParent(); b != null; b = b.getParent()) {
            path = b.getName() + "." + path;
        }
        return new Address(position, scope, path, method, arguments);
    }
}
