/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import javax.servlet.http.HttpServletRequest;

/** The request parameters; index counts repeated values, a missing one gives the default. */
public class ArgumentSource {
    private final HttpServletRequest request;

    public ArgumentSource(HttpServletRequest request) {
        this.request = request;
    }

    public String getString(String name) {
        return getString(name, null, 0);
    }

    public String getString(String name, String def, int index) {
        String[] values = request.getParameterValues(name);
        return values == null || index >= values.length ? def : values[index];
    }

    public int getInt(String name) {
        return getInt(name, null, 0);
    }

    public int getInt(String name, Integer def, int index) {
        String v = getString(name, null, index);
        return v != null ? Integer.parseInt(v.trim()) : def == null ? 0 : def.intValue();
    }

    public boolean getBool(String name, Boolean def, int index) {
        String v = getString(name, null, index);
        return v != null ? Boolean.parseBoolean(v.trim()) : def != null && def.booleanValue();
    }
}
