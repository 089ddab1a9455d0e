/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

public interface Configurator {
}
