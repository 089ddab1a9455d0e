/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.parser;

import org.quademex.tfs.EvaluationEnvironment;

/** One piece of a parsed template. */
public abstract class Statement {
    public abstract void run(EvaluationEnvironment env) throws Exception;
}
