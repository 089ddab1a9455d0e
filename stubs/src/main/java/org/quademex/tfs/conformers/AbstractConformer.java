/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

/** A value that a template writes as value() and tests as asBoolean(). */
public abstract class AbstractConformer {
    public abstract Object value();

    public abstract boolean asBoolean();
}
