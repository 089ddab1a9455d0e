/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

public class WBeans {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
