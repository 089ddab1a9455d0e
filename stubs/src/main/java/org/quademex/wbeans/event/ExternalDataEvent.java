/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.event;

import java.util.EventObject;

import org.quademex.wbeans.Context;

/** Asks the listeners for a named value (retrieve) or hands one back to them. */
public class ExternalDataEvent extends EventObject {
    final Context ctx;
    final String name;
    final boolean retrieve;
    final Object data;
    private Object value;

    public ExternalDataEvent(Object source, Context ctx, String name, boolean retrieve, Object data, Object value) {
        super(source);
        this.ctx = ctx;
        this.name = name;
        this.retrieve = retrieve;
        this.data = data;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
