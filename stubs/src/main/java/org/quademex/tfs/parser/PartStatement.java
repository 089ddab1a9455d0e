/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.parser;

import java.util.ArrayList;

import org.quademex.tfs.EvaluationEnvironment;

/** A named part; running it runs its text and statements, but not the parts nested in it. */
public class PartStatement extends Statement {
    private final String name;
    final ArrayList body = new ArrayList();

    PartStatement(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    /** A part nested at any depth, or null. */
    public PartStatement subpart(String name) {
        for (int i = 0; i < body.size(); i++) {
            if (body.get(i) instanceof PartStatement) {
                PartStatement p = (PartStatement) body.get(i);
                PartStatement found = name.equals(p.name) ? p : p.subpart(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void run(EvaluationEnvironment env) throws Exception {
        Parser.runAll(body, env);
    }
}
