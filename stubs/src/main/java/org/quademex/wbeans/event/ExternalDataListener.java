/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.event;

import java.util.EventListener;

public interface ExternalDataListener extends EventListener {
    void dataExchanged(ExternalDataEvent event) throws Exception;
}
