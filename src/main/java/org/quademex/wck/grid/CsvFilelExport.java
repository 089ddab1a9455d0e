/*
 * Holds a DataGrid reference and a content type as plain bean properties; both lifecycle hooks are
 * empty, so nothing is saved to or restored from a memento.
 */
package org.quademex.wck.grid;

import org.quademex.wbeans.Context;
import org.quademex.wbeans.impl.AbstractWBean;

public class CsvFilelExport extends AbstractWBean {

    protected org.quademex.wck.grid.DataGrid gridBean;

    protected String contentType;

    /**
     * Intentionally a no-op, unlike DataGrid, which restores its paging and ordering here.
     */
    public void burden(Context ctx) {
    }

    public org.quademex.wck.grid.DataGrid getGridBean() {
        return gridBean;
    }

    public void setGridBean(org.quademex.wck.grid.DataGrid gridBean) {
        this.gridBean = gridBean;
    }

    public void relieve(Context ctx) {
    }

    public String getContentType() {
        return contentType;
    }

    /** Content type of file. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
