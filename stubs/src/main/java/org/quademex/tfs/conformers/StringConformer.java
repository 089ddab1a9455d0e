/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

public class StringConformer extends AbstractConformer {
    private String value;

    public StringConformer(String value) {
        this.value = value;
    }

    public void set(String value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }

    public boolean asBoolean() {
        return value != null && value.length() > 0;
    }
}
