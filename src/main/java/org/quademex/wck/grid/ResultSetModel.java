/*
 * Adapts a JDBC ResultSet to the grid model. setResultSet must be called first: it caches the
 * metadata and wraps the result set in a row conformer, and until then the other methods return 0,
 * null or false. start moves the cursor past skipped rows, next advances it, and getCell reads the
 * current row by column label. Ordering is not supported, and the item count is reported as
 * unknown.
 */
package org.quademex.wck.grid;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.quademex.tfs.conformers.ResultSetRowConformer;
import org.quademex.wbeans.Context;

/**
 * An  implementation of GridModel interface backed by ResultSet.
 *
 */
public class  ResultSetModel implements GridModel
{
    protected ResultSet resultSet;
    /**
     * Stays null until setResultSet, which makes getColumnCount return 0.
     */
    protected ResultSetMetaData rsm = null;
    /**
     * Wraps the same result set, so getItem's object follows the cursor; next returns false while
     * it is null.
     */
    protected ResultSetRowConformer row;
    
    public int getColumnCount() throws Exception
    {
        if (rsm == null)
            return 0;
        return rsm.getColumnCount();
    }
    
    public String [] getColumnIds() throws Exception
    {
        int count = getColumnCount();
        // No columns yields null rather than an empty array.
        if (count == 0)
            return null;
        String ret[] = new String[count];
        
        // JDBC columns count from 1, so with 3 columns ret[0..2] hold the names of columns 1..3.
        for (int i = 0; i < count; i ++)
            ret[i] = rsm.getColumnName(i+1);
        
        return ret;
    }
    
    public Object getCell(String id) throws Exception
    {
        if (resultSet == null)
            return null;
        return resultSet.getObject(id);
    }
    
    public boolean next() throws Exception
    {
        if (row == null)
            return false;
        return resultSet.next();
    }
    
    public int getItemCount(Context ctx) throws Exception
    {
        // -1 reports the total as unknown.
        return -1;
    }
    
    public void clearOrdering()
    {
        // There is never an ordering to clear; DataGrid clears it before every render.
    }
    
    public void addOrdering(String id, boolean descend)
    {
        throw new UnsupportedOperationException("Ordering is not supported by ResultSet model");
    }
    
    public boolean isOrderingSupported()
    {
        return false;
    }
    
    public boolean isOrderable(String id) throws Exception
    {
        if (resultSet == null)
            return false;
        // findColumn maps the label to its 1-based index, which the metadata needs.
        int i = resultSet.findColumn(id);
        return rsm.isSearchable(i);
    }
    
    public Object getItem()
    {
        return row;
    }
    
    public String getColumnName(String id) throws Exception
    {
        return id;
    }
    
    public ResultSet getResultSet()
    {
        return resultSet;
    }
    
    public void setResultSet(ResultSet resultSet) throws SQLException
    {
        this.resultSet = resultSet;
        rsm = resultSet.getMetaData();
        row = new ResultSetRowConformer();
        row.set(resultSet);
    }
    
    public void start(Context ctx, int start, int maxSize)  throws Exception
    {
        if (resultSet == null)
            return;
        // From before the first row, relative(10) lands on row 10, so the next call to next()
        // reads row 11 and skips the first ten.
        if (start > 0)
            resultSet.relative(start);
    }
    public void finish(Context ctx)  throws Exception
    {
    }
    
    public String getItemId()  throws Exception
    {
        if (resultSet == null)
            return null;
        // The value of the first column, as text, serves as the row's id.
        return resultSet.getObject(1).toString();
    }
}
