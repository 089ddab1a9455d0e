/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

/** A value whose names a template looks into. */
public abstract class AbstractConformStructure extends AbstractConformer {
    public abstract Object subvalue(String name);
}
