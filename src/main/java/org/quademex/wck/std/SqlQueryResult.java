/*
 * Prepares a JDBC statement from the sql property on the connection that the context finds under
 * the databaseFacility name. It then exposes that statement to template evaluation as the value
 * "sql" and closes it when the environment is finished.
 */
package org.quademex.wck.std;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

public class SqlQueryResult extends AbstractWBean {

	protected String sql;
	protected String databaseFacility = "org.quademex.wbeans.facility.default_db_connection";

	/**
	 * Created in prepareEnviroment and closed in finishEnvironment, so both steps work on this one
	 * statement.
	 */
	protected PreparedStatement stmt;

    protected void finishEnvironment(Context ctx,WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) {
        // A failed close is ignored, so the parent's finishing step still runs.
        if (stmt != null) {
            try { stmt.close(); } catch (SQLException e) {}
        }
        super.finishEnvironment(ctx,env, parameters, tpl, part);      
	}
    
	protected void prepareEnviroment( Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) throws Exception {
		super.prepareEnviroment(ctx, env, parameters, tpl, part);
		
        Connection con = (Connection)ctx.findFacility(databaseFacility);
        stmt = con.prepareStatement(sql);
        ((EvaluationEnvironment) env).pushValue("sql", stmt);
	}

}
