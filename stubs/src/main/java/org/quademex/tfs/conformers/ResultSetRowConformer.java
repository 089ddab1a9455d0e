/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

import java.sql.ResultSet;
import java.sql.SQLException;

/** The current row's columns by name. */
public class ResultSetRowConformer extends AbstractConformStructure {
    private ResultSet resultSet;

    public void set(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public Object subvalue(String name) {
        try {
            return resultSet.getObject(name);
        } catch (SQLException e) {
            return null;
        }
    }

    public Object value() {
        return this;
    }

    public boolean asBoolean() {
        return resultSet != null;
    }
}
