/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

/** A value a template loops over. */
public abstract class AbstractConformSequence extends AbstractConformer {
    public abstract void start() throws Exception;

    public abstract boolean hasNext() throws Exception;

    public abstract Object next() throws Exception;

    public abstract void finish() throws Exception;
}
