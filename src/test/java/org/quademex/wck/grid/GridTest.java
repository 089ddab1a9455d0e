/*
 * Renders DataGrid through a live Host over a 30-row table with names n01 to n30. tpl/grid.tfs
 * prints the row count, each column with its ordering state, the page's rows as position.name, and
 * the first, previous, next and last page links. Each assertion therefore checks paging and
 * ordering at once. items builds the expected row text, and the page size is 10 unless a test
 * changes it.
 */
package org.quademex.wck.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wck.Host;

class GridTest {
    static Connection con;

    @BeforeAll
    static void table() throws Exception {
        con = Host.connect();
        Object[][] rows = new Object[30][];
        for (int i = 1; i <= 30; i++) {
            // Two-digit names sort in the same order as their IDs, so ordering by NAME can be
            // checked against the IDs.
            rows[i - 1] = new Object[] { i, String.format("n%02d", i) };
        }
        Host.table(con, "GRID_ITEM", "ID int primary key, NAME varchar(20)", rows);
    }

    @AfterAll
    static void close() throws Exception {
        con.close();
    }

    static DataGrid grid(GridModel model) {
        DataGrid grid = new DataGrid();
        grid.setName("grid");
        grid.setPage(10);
        grid.setTemplate("tpl/grid.tfs");
        grid.setModel(model);
        return grid;
    }

    static MySqlModel mySqlModel() {
        MySqlModel m = new MySqlModel();
        m.setSelectCommand("select ID, NAME from GRID_ITEM");
        m.setCountingCommand("select count(*) from GRID_ITEM");
        m.setOrderingSupported(true);
        return m;
    }

    static String items(int from, int to, int ord) {
        StringBuilder b = new StringBuilder();
        // Steps by the sign of to minus from, so items(10, 1, 21) yields 21.n10 down to 30.n01;
        // the bound goes one step past to so that to is included. When from equals to, the step is
        // zero and nothing is appended.
        for (int i = from; i != to + Integer.signum(to - from); i += Integer.signum(to - from)) {
            b.append(ord++).append(String.format(".n%02d ", i));
        }
        return b.toString();
    }

    @Test
    void mySqlModelPagesOrdersAndSelects() throws Exception {
        DataGrid grid = grid(mySqlModel());
        List selected = new ArrayList();
        grid.addStateChangedListener((GenericEvent e) -> selected.add(grid.getFocusedRow()));
        try (Host host = new Host(grid, Host.db(con), null)) {
            // The first page covers offsets 0 to 9; the next page starts at 10 and the last at 20,
            // the start of the final ten rows.
            assertEquals("count=30 cols=ID0 NAME0 |" + items(1, 10, 1) + "|first=yes previous= next=10 last=20",
                    host.page("/app/grid"));
            assertEquals("count=30 cols=ID0 NAME0 |" + items(21, 30, 21) + "|first= previous=10 next= last=here",
                    host.page("/app/grid?method=gotoItem&pos=20"));
            // Ordering keeps the position at 20. NAME1 and then NAME2 mark ascending and
            // descending, so the last page of the descending order shows n10 down to n01.
            assertEquals("count=30 cols=ID0 NAME1 |" + items(21, 30, 21) + "|first= previous=10 next= last=here",
                    host.page("/app/grid?method=toggleOrdering&colId=NAME"));
            assertEquals("count=30 cols=ID0 NAME2 |" + items(10, 1, 21) + "|first= previous=10 next= last=here",
                    host.page("/app/grid?method=toggleOrdering&colId=NAME"));
            host.page("/app/grid?method=select&id=5");
            // Selecting row 5 fires a state change with that row focused.
            assertEquals(Arrays.asList("5"), selected);
        }
    }

    @Test
    void lastPageOffsetAndPreviousClamp() throws Exception {
        MySqlModel model = mySqlModel();
        model.setWhereClause("ID <= 25");
        try (Host host = new Host(grid(model), Host.db(con), null)) {
            // With 25 rows and pages of 10, the last page starts at 20.
            assertTrue(host.page("/app/grid").startsWith("count=25 ") && host.page("/app/grid").endsWith(" last=20"));
            // From position 5 the previous page would start at -5, so it is clamped to 0.
            assertTrue(host.page("/app/grid?method=gotoItem&pos=5").endsWith("|first= previous=0 next=15 last=20"));
        }
    }

    @Test
    void pageSizeZeroShowsEveryRowAsTheLastPage() throws Exception {
        DataGrid grid = grid(mySqlModel());
        grid.setPage(0);
        try (Host host = new Host(grid, Host.db(con), null)) {
            // Size 0 puts every row on one page, which is both the first and the last page.
            assertEquals("count=30 cols=ID0 NAME0 |" + items(1, 30, 1) + "|first=yes previous= next= last=here",
                    host.page("/app/grid"));
        }
    }

    @Test
    void orderingToggles() throws Exception {
        DataGrid grid = grid(mySqlModel());
        try (Host host = new Host(grid, Host.db(con), null)) {
            String toggle = "/app/grid?method=toggleOrdering&colId=";
            host.page(toggle + "NAME");
            // A plain toggle cycles one column through ascending, descending and none. With
            // append, the column is added after the existing ordering and cycles without
            // disturbing it.
            assertEquals(Arrays.asList("A:NAME"), grid.getOrdering());
            host.page(toggle + "NAME");
            assertEquals(Arrays.asList("D:NAME"), grid.getOrdering());
            host.page(toggle + "NAME");
            assertEquals(Collections.emptyList(), grid.getOrdering());
            host.page(toggle + "NAME");
            host.page(toggle + "ID&append=true");
            assertEquals(Arrays.asList("A:NAME", "A:ID"), grid.getOrdering());
            host.page(toggle + "ID&append=true");
            assertEquals(Arrays.asList("A:NAME", "D:ID"), grid.getOrdering());
            host.page(toggle + "ID&append=true");
            assertEquals(Arrays.asList("A:NAME"), grid.getOrdering());
            host.page("/app/grid?method=clearOrdering");
            assertEquals(Collections.emptyList(), grid.getOrdering());
        }
    }

    @Test
    void templateWithoutMandatoryPartIsRefused() throws Exception {
        DataGrid grid = grid(mySqlModel());
        grid.setTemplate("tpl/badgrid.tfs");
        try (Host host = new Host(grid, Host.db(con), null)) {
            HttpResponse<String> r = host.get("/app/grid");
            assertEquals(500, r.statusCode());
            // The template must supply every mandatory grid part; without one, rendering answers
            // 500 and the body says so.
            assertTrue(r.body().contains("at least one of mandatory grid* parts are missing"), r.body());
        }
    }

    @Test
    void resultSetModelShowsTheApplicationsRows() throws Exception {
        ResultSetModel model = new ResultSetModel();
        DataGrid grid = grid(model);
        grid.setPage(3);
        try (Host host = new Host(grid, Host.db(con), null)) {
            // Scrollable so the test can rewind it: the first render reads the rows, and
            // beforeFirst lets the next request read them again.
            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("select ID, NAME from GRID_ITEM where ID > 20 order by ID");
            model.setResultSet(rs);
            // The model gives no count, and with pages of 3, IDs 21 to 23 take positions 1 to 3.
            assertEquals("count= cols=ID0 NAME0 |" + items(21, 23, 1) + "|first=yes previous= next=3 last=here",
                    host.page("/app/grid"));
            rs.beforeFirst();
            // Position 4 shows IDs 25 to 27 as 5 to 7, with previous at 1 and next at 7.
            assertEquals("count= cols=ID0 NAME0 |" + items(25, 27, 5) + "|first= previous=1 next=7 last=here",
                    host.page("/app/grid?method=gotoItem&pos=4"));
        }
    }
}
