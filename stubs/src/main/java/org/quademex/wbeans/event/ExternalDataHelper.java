/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.event;

import java.util.ArrayList;

import org.quademex.wbeans.Context;

public class ExternalDataHelper {
    private final ArrayList listeners = new ArrayList();

    public void addListener(ExternalDataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExternalDataListener listener) {
        listeners.remove(listener);
    }

    public ExternalDataListener[] getListeners() {
        return (ExternalDataListener[]) listeners.toArray(new ExternalDataListener[0]);
    }

    public void fireEvent(ExternalDataEvent event) throws Exception {
        ExternalDataListener[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            l[i].dataExchanged(event);
        }
    }

    /** Returns the value that the listeners set, null when none does. */
    public Object fireRetrieveEvent(Object source, Context ctx, String name, Object data) throws Exception {
        ExternalDataEvent event = new ExternalDataEvent(source, ctx, name, true, data, null);
        fireEvent(event);
        return event.getValue();
    }
}
