/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

public class IntegerConformer extends AbstractConformer {
    private Integer value;

    public IntegerConformer() {
    }

    public IntegerConformer(Integer value) {
        this.value = value;
    }

    public void set(Integer value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }

    public boolean asBoolean() {
        return value != null && value.intValue() != 0;
    }
}
