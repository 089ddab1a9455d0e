/*
 * Exercises the filter kit against a real table: FilterEdit driven by web methods, the serialized
 * text form, validation and SQL assembly. The table and the domain are built once for all tests,
 * and the domain is initialized with the table's name only after the table exists. ids checks each
 * filter twice. Java's evaluate runs over every row, and the database runs the assembled WHERE
 * text; the check fails unless both pick the same ids.
 */
package org.quademex.wck.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quademex.wbeans.Context;
import org.quademex.wck.Host;
import org.quademex.wck.filter.spi.DefaultFilter;
import org.quademex.wck.filter.sql.AssembleSqlQueryVisitor;
import org.quademex.wck.filter.sql.SimpleSqlDataDomain;
import org.quademex.wck.filter.sql.SqlUIAdapter;

class FilterTest {
    static Connection con;
    /**
     * Static, so the single initialization in table serves every test and the editor.
     */
    static SimpleSqlDataDomain domain = new SimpleSqlDataDomain();

    @BeforeAll
    static void table() throws Exception {
        con = Host.connect();
        // Ages 20, 35, 40 and 30 for ids 1 to 4; the name with a quote tests escaping in the WHERE
        // text.
        Host.table(con, "FILTER_ROW", "ID bigint primary key, AGE int, NAME varchar(20)", new Object[][] { { 1, 20, "ann" },
                { 2, 35, "bob" }, { 3, 40, "o'neil" }, { 4, 30, "cy" } });
        domain.initialize(con, Arrays.asList("FILTER_ROW"));
    }

    @AfterAll
    static void close() throws Exception {
        con.close();
    }

    /** The application hands its filter in after burden. */
    static class Editor extends FilterEdit {
        public void burden(Context ctx) throws Exception {
            super.burden(ctx);
            // Only the first request finds no filter, so later requests keep editing the same
            // instance that the test reads through getFilter.
            if (filter == null) {
                setFilter(new DefaultFilter(domain, new SqlUIAdapter(null, "img")));
            }
        }
    }

    static DefaultFilter filter(String text) throws Exception {
        DefaultFilter f = new DefaultFilter(domain, new SqlUIAdapter(null, "img"));
        f.deserialize(text);
        return f;
    }

    static String where(Filter f) throws Exception {
        AssembleSqlQueryVisitor v = new AssembleSqlQueryVisitor();
        f.visit(v);
        return v.getQuery();
    }

    /** The ids of the rows that evaluate() accepts, checked against the rows the WHERE text selects. */
    static List ids(Filter f) throws Exception {
        List evaluated = new ArrayList(), selected = new ArrayList();
        ResultSet rs = con.createStatement().executeQuery("select * from FILTER_ROW order by ID");
        while (rs.next()) {
            // A null result and a FALSE result both count as rejected.
            if (Boolean.TRUE.equals(f.getRoot().evaluate(rs))) {
                evaluated.add(rs.getInt("ID"));
            }
        }
        // The same filter as SQL; both lists are ordered by ID, so equal lists mean the same rows.
        rs = con.createStatement().executeQuery("select ID from FILTER_ROW where " + where(f) + " order by ID");
        while (rs.next()) {
            selected.add(rs.getInt(1));
        }
        assertEquals(selected, evaluated);
        return evaluated;
    }

    static List errors(Filter f) throws Exception {
        List l = new ArrayList();
        for (MessageSink.Message m : f.validate(null).getMessages()) {
            l.add(m.error);
        }
        return l;
    }

    @Test
    void filterEditBuildsAFilterFromRequests() throws Exception {
        Editor edit = new Editor();
        edit.setName("edit");
        try (Host host = new Host(edit, Host.db(con), null)) {
            host.page("/app/edit/operatorView?method=focus&id=AND");
            Filter f = edit.getFilter();
            // In the serialized text each token carries its length before the dot and its text
            // after it: C3.AND is a compound named by the three letters AND, and E closes it.
            assertEquals("C3.ANDE", f.serialize());
            host.page("/app/edit/filterView?method=focus&id=1");
            String page = host.page("/app/edit/operatorView?method=focus&id=GT");
            // Focusing the root, id 1, before choosing GT puts the new leaf inside it, and the
            // page warns that the leaf still lacks operands.
            assertEquals("C3.ANDL2.GTE", f.serialize());
            assertTrue(page.contains("An operand is missing."), page);
            // editOperand picks operator 2 and operand slot 0, and the next focus fills that slot
            // with the column.
            host.page("/app/edit?method=editOperand&operatorId=2&pos=0");
            host.page("/app/edit/operandView?method=focus&id=FILTER_ROW.AGE");
            host.page("/app/edit?method=editOperand&operatorId=2&pos=1");
            page = host.page("/app/edit/operandView?method=focus&id=L:NUM");
            assertTrue(page.contains("name=\"parameter\""), page);
            page = host.page("/app/edit?method=parametrize&id=4&parameter=30");
            // O14.FILTER_ROW.AGE is the column, 14 being the length of its name; P5.L:NUM2.30 is a
            // parameter of type L:NUM that holds the two-character value 30.
            assertEquals("C3.ANDL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30E", f.serialize());
            assertTrue(!page.contains("class=\"error\""), page);
            assertEquals("(  FILTER_ROW.AGE > 30)", where(f));
            // Ages above 30 are 35 and 40, which are ids 2 and 3.
            assertEquals(Arrays.asList(2, 3), ids(f));
            host.page("/app/edit/filterView?method=focus&id=1");
            page = host.page("/app/edit?method=editOperand&operatorId=2&pos=1");
            assertTrue(page.contains("<b>greater than</b>"), page);

            host.page("/app/edit/filterView?method=focus&id=1");
            host.page("/app/edit/operatorView?method=focus&id=EQ");
            assertEquals("C3.ANDL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30L2.EQE", f.serialize());
            // moveUp and moveDown shift the new EQ leaf among its siblings, and cut then removes
            // it, which leaves the GT leaf alone.
            host.page("/app/edit?method=moveUp");
            assertEquals("C3.ANDL2.EQL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30E", f.serialize());
            host.page("/app/edit?method=moveDown");
            host.page("/app/edit?method=cut");
            assertEquals("C3.ANDL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30E", f.serialize());
            host.page("/app/edit/filterView?method=focus&id=2");
            host.page("/app/edit?method=copy");
            host.page("/app/edit/filterView?method=focus&id=1");
            // Pasting with the root focused appends the copied leaf to it, so the WHERE text
            // repeats the comparison, joined by AND.
            host.page("/app/edit?method=paste");
            assertEquals("C3.ANDL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30L2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30E", f.serialize());
            assertEquals("(  FILTER_ROW.AGE > 30 AND FILTER_ROW.AGE > 30)", where(f));
            host.page("/app/edit/filterView?method=focus&id=2");
            host.page("/app/edit?method=remove");
            assertEquals("C3.ANDL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30E", f.serialize());
            assertEquals(Arrays.asList(2, 3), ids(f));
        }
    }

    @Test
    void serializedFormRoundTripsAndBadTextIsRefused() throws Exception {
        String text = "C2.ORL2.EQO15.FILTER_ROW.NAMEP5.L:STR3.annC3.ANDEE";
        assertEquals(text, filter(text).serialize());
        // Bounded in time, so bad text must be refused promptly and cannot be parsed without end.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            Exception e = assertThrows(Exception.class, () -> filter("C3.ANDX"));
            assertTrue(e.getMessage().startsWith("Invalid serialized form"));
        });
        // A GT leaf needs exactly two operands, so one or three operands are both refused.
        Exception e = assertThrows(Exception.class, () -> filter("L2.GTO14.FILTER_ROW.AGE"));
        assertTrue(e.getMessage().endsWith("operand count doesn't match"));
        e = assertThrows(Exception.class, () -> filter("L2.GTO14.FILTER_ROW.AGEO14.FILTER_ROW.AGEO14.FILTER_ROW.AGE"));
        assertTrue(e.getMessage().endsWith("operand count doesn't match"));
    }

    @Test
    void validationNamesEachFault() throws Exception {
        assertEquals(Arrays.asList("MSG.EMPTY_COMPOUND"), errors(filter("C3.ANDE")));
        String eq = "L2.EQO14.FILTER_ROW.AGEO14.FILTER_ROW.AGE";
        // A NOT compound that holds two leaves reports too many. The literal x for a NUM parameter
        // is not a number. A GT leaf newly made by the domain has no operands.
        assertEquals(Arrays.asList("MSG.NOT_COMPOUND_TOO_MANY"), errors(filter("C3.NOT" + eq + eq + "E")));
        assertEquals(Arrays.asList("MSG.OPERAND_NOT_A_NUMBER"), errors(filter("L2.GTO14.FILTER_ROW.AGEP5.L:NUM1.x")));
        DefaultFilter f = filter(eq);
        f.setRoot(domain.createOperator("GT"));
        assertEquals(Arrays.asList("MSG.NULL_OPERAND"), errors(f));
    }

    @Test
    void sqlFilterEvaluatesNotAndOrAsItsWhereText() throws Exception {
        DefaultFilter f = filter("C3.NOTC2.ORL2.GTO14.FILTER_ROW.AGEP5.L:NUM2.30L2.EQO15.FILTER_ROW.NAMEP5.L:STR3.annEE");
        // NOT of (age above 30 OR name ann) leaves only id 4, whose age is 30.
        assertEquals(" NOT(  (  FILTER_ROW.AGE > 30 OR FILTER_ROW.NAME = 'ann'))", where(f));
        assertEquals(Arrays.asList(4), ids(f));
        f = filter("C3.ANDL3.GTEO14.FILTER_ROW.AGEP5.L:NUM2.30L3.NEQO15.FILTER_ROW.NAMEP5.L:STR6.o'neilE");
        // The quote in the value is doubled inside the SQL literal.
        assertEquals("(  FILTER_ROW.AGE >= 30 AND FILTER_ROW.NAME != 'o''neil')", where(f));
        assertEquals(Arrays.asList(2, 4), ids(f));
        assertEquals(Arrays.asList(3), ids(filter("L2.EQO15.FILTER_ROW.NAMEP5.L:STR6.o'neil")));
        // LIKE %o% matches ids 2 and 3, and a_n matches id 1, so OR gives 1, 2 and 3.
        assertEquals(Arrays.asList(1, 2, 3), ids(filter("C2.ORL4.LIKEO15.FILTER_ROW.NAMEP5.L:STR3.%o%L4.LIKEO15.FILTER_ROW.NAMEP5.L:STR3.a_nE")));
        assertEquals(Arrays.asList(1, 4), ids(filter("C2.ORL2.EQO13.FILTER_ROW.IDP5.L:NUM1.1L2.GTO13.FILTER_ROW.IDP5.L:NUM1.3E")));
    }

    @Test
    void pastedRootKeepsItsAtomsFindable() throws Exception {
        DefaultFilter f = filter("C3.ANDE");
        // With no target, the pasted text becomes the root, so its first operator is the EQ leaf,
        // and lookup by id still finds the leaf and its operands.
        assertTrue(f.pasteOperator(null, "C2.ORL2.EQO14.FILTER_ROW.AGEP5.L:NUM2.20E"));
        LeafOperator eq = (LeafOperator) ((CompoundOperator) f.getRoot()).getOperators().get(0);
        assertEquals(eq, f.findOperator(eq.getId()));
        Operand age = (Operand) eq.getOperands().get(0);
        assertEquals(age, f.findOperand(age.getId()));
    }
}
