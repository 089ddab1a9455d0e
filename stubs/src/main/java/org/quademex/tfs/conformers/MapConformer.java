/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

import java.util.Map;

public class MapConformer extends AbstractConformStructure {
    private final Map map;

    public MapConformer(Map map) {
        this.map = map;
    }

    public Object subvalue(String name) {
        return map.get(name);
    }

    public Object value() {
        return map;
    }

    public boolean asBoolean() {
        return !map.isEmpty();
    }
}
