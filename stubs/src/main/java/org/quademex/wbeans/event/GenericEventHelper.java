/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.event;

import java.util.ArrayList;

import org.quademex.wbeans.Context;

public class GenericEventHelper {
    private final ArrayList listeners = new ArrayList();

    public void addListener(GenericEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GenericEventListener listener) {
        listeners.remove(listener);
    }

    public GenericEventListener[] getListeners() {
        return (GenericEventListener[]) listeners.toArray(new GenericEventListener[0]);
    }

    public void fireEvent(GenericEvent event) throws Exception {
        GenericEventListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].eventOccured(event);
        }
    }

    public void fireEvent(Object source, Context ctx, GenericEvent.Type type, Object data) throws Exception {
        fireEvent(new GenericEvent(source, ctx, type, data));
    }
}
