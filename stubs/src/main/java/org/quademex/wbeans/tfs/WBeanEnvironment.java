/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.tfs;

import java.io.Writer;
import java.util.HashMap;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;

/** Writes to the response and renders beans for render statements. */
public class WBeanEnvironment extends EvaluationEnvironment {
    private final Context ctx;

    public WBeanEnvironment(Context ctx, Writer out) {
        super(out);
        this.ctx = ctx;
    }

    public void render(Object bean) throws Exception {
        ((WBean) bean).render(ctx, new HashMap());
    }
}
