/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.event;

import java.util.EventObject;

import org.quademex.wbeans.Context;

public class GenericEvent extends EventObject {
    public static class Type {
        private final String description;

        public Type(String description) {
            this.description = description;
        }

        public String toString() {
            return description;
        }
    }

    final Context ctx;
    final Type type;
    final Object data;

    public GenericEvent(Object source, Context ctx, Type type, Object data) {
        super(source);
        this.ctx = ctx;
        this.type = type;
        this.data = data;
    }
}
