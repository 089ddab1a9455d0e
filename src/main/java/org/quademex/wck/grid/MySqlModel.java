/*
 * Supplies grid rows from a SQL query on a JDBC connection taken from a context facility, handing
 * the result set to ResultSetModel for cursor access. start builds the query from selectCommand,
 * an optional where clause, the accumulated ordering and a limit clause, and keeps the statement
 * open until finish closes it with its result set. When countingCommand is set, getItemCount runs
 * a separate counting query with the same where clause. Ordering entries use the same 'A:' and
 * 'D:' prefix form that DataGrid stores.
 */
package org.quademex.wck.grid;

import org.quademex.wbeans.Context;

public class MySqlModel extends ResultSetModel {

    /**
     * Name under which the Connection is looked up with ctx.findFacility.
     */
    protected String databaseFacility = "org.quademex.wbeans.facility.default_db_connection";

    protected String selectCommand;

    protected String whereClause;

    protected String[] columnNames;

    protected String[] orderableColumns;

    /**
     * Entries such as 'A:col' or 'D:col' in priority order, read by assembleSql.
     */
    protected java.util.ArrayList actualOrdering = new java.util.ArrayList();

    /**
     * While false, ordering requests are passed to ResultSetModel instead of going into the SQL.
     */
    protected boolean orderingSupported = false;

    /**
     * Null or empty means the count comes from ResultSetModel.
     */
    protected String countingCommand = "";
    /**
     * Statement of the open page query, held from start until finish.
     */
    protected java.sql.PreparedStatement stmt;

    public void clearOrdering() {
        actualOrdering.clear();
    }

    /**
     * Example: select 'select * from t', where 'a=1', ordering ['D:x','A:y'], start 20 and maxSize
     * 12 give 'select * from t where a=1 order by x DESC,y ASC limit 20,12'.
     */
    protected String assembleSql(int start, int maxSize) {
        String ret = selectCommand;
        if (whereClause != null && whereClause.length() > 0) {
            ret += (" where " + whereClause);
        }
        String ord = "";
        int cnt = actualOrdering.size();
        for (int i = 0; i < cnt; i++) {
            String s = (String) actualOrdering.get(i);
            if (ord.length() > 0) {
                ord += ",";
            }
            ord += s.substring(2) + (s.charAt(0) == 'D' ? " DESC" : " ASC");
        }
        if (ord.length() > 0) {
            ret += " order by " + ord;
        }

        // start 5 with maxSize 0 gives 'limit 5,-1'; when both are 0, no limit is added.
        if (start > 0 || maxSize > 0) {
            ret += (" limit " + start + "," + (maxSize <= 0 ? "-1" : "" + maxSize));
        }

        return ret;
    }

    /**
     * Returns the object registered under databaseFacility, cast to Connection.
     */
    protected java.sql.Connection getConnection(Context ctx) {
        return (java.sql.Connection) ctx.findFacility(databaseFacility);
    }

    public void start(Context ctx, int start, int maxSize) throws Exception {
        java.sql.Connection con = getConnection(ctx);
        String sql = assembleSql(start, maxSize);
        stmt = con.prepareStatement(sql);
        try {
            setResultSet(stmt.executeQuery());
            // Offset and size are already in the SQL limit, so the superclass reads the result set
            // from its first row with no limit.
            super.start(ctx, 0, 0);
        } catch (Exception e) {
            // The caller can't finish a model whose start failed, so the statement is closed here.
            stmt.close();
            throw e;
        }
    }

    /**
     * Closes the result set before its statement, then lets the superclass finish.
     */
    public void finish(Context ctx) throws Exception {
        resultSet.close();
        stmt.close();
        super.finish(ctx);
    }

    /**
     * Without a configured list the superclass decides; otherwise only ids in the list, compared
     * exactly, are orderable.
     */
    public boolean isOrderable(String id) throws Exception {
        if (orderableColumns == null) {
            return super.isOrderable(id);
        }
        for (int i = 0; i < orderableColumns.length; i++) {
            if (id.equals(orderableColumns[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isOrderingSupported() {
        return orderingSupported;
    }

    public void addOrdering(String id, boolean descend) {
        if (!isOrderingSupported()) {
            super.addOrdering(id, descend);
            return;
        }
        // the id is written into the SQL, so only plain column names are accepted
        if (id == null || !id.matches("[A-Za-z0-9_.]+")) {
            return;
        }
        actualOrdering.add((descend ? 'D' : 'A') + ":" + id);
    }

    public void setOrderingSupported(boolean orderingSupported) {
        this.orderingSupported = orderingSupported;
    }

    public String getDatabaseFacility() {
        return databaseFacility;
    }

    public String getSelectCommand() {
        return selectCommand;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setDatabaseFacility(String databaseFacility) {
        this.databaseFacility = databaseFacility;
    }

    public void setSelectCommand(String selectCommand) {
        this.selectCommand = selectCommand;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public String getCountingCommand() {
        return countingCommand;
    }

    public void setCountingCommand(String countingCommand) {
        this.countingCommand = countingCommand;
    }

    /**
     * Uses a local statement, so the page statement held in the field stays open while the count
     * runs. It returns UNKNOWN when the count query yields no row, and otherwise the first column
     * of the first row.
     */
    public int getItemCount(Context ctx)
            throws Exception {
        if (countingCommand == null || countingCommand.length() == 0) {
            return super.getItemCount(ctx);
        }
        String sql = countingCommand;
        if (whereClause != null && whereClause.length() > 0) {
            sql += (" where " + whereClause);
        }
        java.sql.PreparedStatement stmt = getConnection(ctx).prepareStatement(sql);
        try {
            java.sql.ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                return GridModel.UNKNOWN;
            }
            return rs.getInt(1);
        } finally {
            stmt.close();
        }
    }
}
