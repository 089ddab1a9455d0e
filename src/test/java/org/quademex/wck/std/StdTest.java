/*
 * Checks two standard beans end to end through Host. One is a SqlQueryResult subclass whose SQL
 * the template reads. The other case is three different bean kinds that render one text template
 * as children of a Composite.
 */
package org.quademex.wck.std;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wck.Host;
import org.quademex.wck.containers.Composite;
import org.quademex.wck.grid.CsvFilelExport;
import org.quademex.wck.uf.FormView;

class StdTest {

    /** The application's query. */
    static class Names extends SqlQueryResult {
        Names() {
            // Setting these in the constructor puts the statement and template in place before the
            // bean is hosted.
            sql = "select NAME from STD_NAME order by NAME";
            setTemplate("tpl/sql.tfs");
        }
    }

    @Test
    void sqlQueryResultGivesItsStatementToTheTemplate() throws Exception {
        try (Connection con = Host.connect()) {
            // Rows are inserted as y then x. The expected "x,y," shows that the output follows the
            // query's order by NAME, not insertion order.
            Host.table(con, "STD_NAME", "NAME varchar(20)", new Object[][] { { "y" }, { "x" } });
            Names names = new Names();
            names.setName("names");
            try (Host host = new Host(names, Host.db(con), null)) {
                assertEquals("x,y,", host.page("/app/names"));
            }
        }
    }

    @Test
    void beansRenderTheirTemplates() throws Exception {
        Composite page = new Composite();
        page.setName("page");
        AbstractWBean[] beans = { new TemplateView(), new FormView(), new CsvFilelExport() };
        for (int i = 0; i < beans.length; i++) {
            // The expected "[b0][b1][b2]" shows each child rendered once, in the order addChild
            // was called.
            beans[i].setName("b" + i);
            beans[i].setTemplate("tpl/text.tfs");
            page.addChild(beans[i]);
        }
        try (Host host = new Host(page)) {
            assertEquals("[b0][b1][b2]", host.page("/app/page"));
        }
    }
}
