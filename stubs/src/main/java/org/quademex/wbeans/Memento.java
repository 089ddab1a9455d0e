/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import java.io.Serializable;
import java.util.HashMap;

/** A bean's state kept between requests. */
public class Memento implements Serializable {
    private final HashMap values = new HashMap();

    public Object get(String name, Object def) {
        return values.containsKey(name) ? values.get(name) : def;
    }

    public int getInt(String name, int def) {
        Object v = values.get(name);
        return v == null ? def : ((Integer) v).intValue();
    }

    public String getString(String name, String def) {
        return (String) get(name, def);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public void setInt(String name, int value) {
        values.put(name, Integer.valueOf(value));
    }

    public void setString(String name, String value) {
        values.put(name, value);
    }
}
