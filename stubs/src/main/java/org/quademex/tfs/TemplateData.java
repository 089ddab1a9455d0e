/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs;

import org.quademex.tfs.parser.PartStatement;

/** A parsed template; its whole text is the part named after the template. */
public class TemplateData {
    public final PartStatement template;

    public TemplateData(PartStatement template) {
        this.template = template;
    }
}
