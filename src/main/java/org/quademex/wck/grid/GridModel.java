/*
 * Row source for DataGrid. Ordering is set first, start opens a window of rows, next moves a
 * cursor whose current row getItemId, getItem and getCell read, and finish releases the window.
 */
package org.quademex.wck.grid;

import org.quademex.wbeans.Context;

public interface GridModel {

    /**
     * Returned by getItemCount when the total is not known; DataGrid then leaves _count null.
     */
    static final int UNKNOWN = -1;

    int getColumnCount() throws Exception;

    String getColumnName(String columnId) throws Exception;

    String[] getColumnIds() throws Exception;

    void start(Context ctx, int start, int maxSize) throws Exception;

    Object getCell(String columnId) throws Exception;

    String getItemId() throws Exception;

    Object getItem() throws Exception;

    boolean next() throws Exception;

    void finish(Context ctx) throws Exception;

    int getItemCount(Context ctx) throws Exception;

    void clearOrdering();

    void addOrdering(String columnId, boolean descend);

    boolean isOrderingSupported();

    boolean isOrderable(String columnId) throws Exception;
}
