/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

public class BooleanConformer extends AbstractConformer {
    private Boolean value;

    public BooleanConformer(Boolean value) {
        this.value = value;
    }

    public void set(Boolean value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }

    public boolean asBoolean() {
        return value != null && value.booleanValue();
    }
}
