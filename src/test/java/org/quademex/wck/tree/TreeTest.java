/*
 * Drives a TreeView over a SqlTreeModel through Host requests and compares each rendered page with
 * an expected string. The tables live on one connection that is opened before all tests and closed
 * after them. Each test builds its own tree with tree(). Within a test every request goes to the
 * same host, so expand, select and focus state carries from one request to the next.
 */
package org.quademex.wck.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wck.Host;

class TreeTest {
    static Connection con;

    /** root; a, b below it; a1 below a; b1 below b; b11 below b1. */
    @BeforeAll
    static void table() throws Exception {
        con = Host.connect();
        // Row 1 alone has a null PARENT_ID, and the expected pages show it as the root.
        Host.table(con, "TREE_NODE", "ID int primary key, PARENT_ID int, NAME varchar(20)", new Object[][] { { 1, null, "root" },
                { 2, 1, "a" }, { 3, 1, "b" }, { 4, 2, "a1" }, { 5, 3, "b1" }, { 6, 5, "b11" } });
    }

    @AfterAll
    static void close() throws Exception {
        con.close();
    }

    final List focused = new ArrayList();

    TreeView tree() {
        SqlTreeModel model = new SqlTreeModel();
        model.setSql("select ID, PARENT_ID, NAME from TREE_NODE order by ID");
        TreeView tree = new TreeView();
        tree.setName("tree");
        tree.setTemplate("tpl/tree.tfs");
        tree.setNodeNamingLimit(1);
        tree.setShowRoot(true);
        tree.setModel(model);
        // Reads getFocused() when the event fires, so the list records the node focused by each
        // request.
        tree.addItemFocusedListener((GenericEvent e) -> focused.add(tree.getFocused()));
        return tree;
    }

    @Test
    void treeViewExpandsCollapsesSelectsAndFocuses() throws Exception {
        try (Host host = new Host(tree(), Host.db(con), null)) {
            // A fresh tree shows only the root, with nothing listed between its brackets.
            assertEquals("{root[]}", host.page("/app/tree"));
            assertEquals("{root[ a(3) b(2)]}", host.page("/app/tree?method=expand&id=1"));
            assertEquals("{root[ a(3) a1(12) b(2)]}", host.page("/app/tree?method=expand&id=2"));
            assertEquals("{root[ a(3) b(2)]}", host.page("/app/tree?method=collapse&id=2"));
            assertEquals("{root[ a(3) b(2)+]}", host.page("/app/tree?method=select&id=3"));
            assertEquals("{root[ a(3) b(2)]}", host.page("/app/tree?method=unselect&id=3"));
            // selectAll marks the root with "+" as well as a and b.
            assertEquals("{root+[ a(3)+ b(2)+]}", host.page("/app/tree?method=selectAll"));
            assertEquals("{root[ a(3) b(2)]}", host.page("/app/tree?method=unselectAll"));
            // toggle=true on focus gives a both "*" and "+".
            assertEquals("{root[ a(3)*+ b(2)]}", host.page("/app/tree?method=focus&id=2&toggle=true"));
            // After collapseAll only a, which is focused, stays listed under the root, and b is
            // gone.
            assertEquals("{root[ a(3)*+]}", host.page("/app/tree?method=collapseAll"));
        }
    }

    @Test
    void descendantsOfALastChildHaveNoContinuingSpace() throws Exception {
        try (Host host = new Host(tree(), Host.db(con), null)) {
            // a1 under a gets 12, while b1 and b11 under the last child b start with 0, as the
            // test name states.
            assertEquals("{root[ a(3) a1(12) b(2) b1(02) b11(002)]}", host.page("/app/tree?method=expandAll"));
        }
    }

    @Test
    void focusFiresItsEventAndShowsThePathThroughCollapsedParents() throws Exception {
        try (Host host = new Host(tree(), Host.db(con), null)) {
            // The fresh tree shows only the root, yet focusing b11 lists b and b1 on the way to it
            // and leaves a out.
            assertEquals("{root[ b(2) b1(02) b11(002)*]}", host.page("/app/tree?method=focus&id=6"));
            // One focus request gives one event. The element must equal the String "6" for List
            // equality to hold.
            assertEquals(List.of("6"), focused);
        }
    }

    @Test
    void renderInvisibleMarksNodesUnderCollapsedParents() throws Exception {
        TreeView tree = tree();
        tree.setRenderInvisible(true);
        try (Host host = new Host(tree, Host.db(con), null)) {
            // With no node expanded, every node below the root is still written, each marked "~".
            assertEquals("{root[ a(3)~ a1(12)~ b(2)~ b1(02)~ b11(002)~]}", host.page("/app/tree"));
        }
    }

    @Test
    void failedLoadIsNotKeptAndIsRetried() throws Exception {
        Host.table(con, "TREE_LATE", "ID int, NAME varchar(20)", new Object[][] { { 1, "root" } });
        TreeView tree = tree();
        ((SqlTreeModel) tree.getModel()).setSql("select * from TREE_LATE");
        try (Host host = new Host(tree, Host.db(con), null)) {
            // TREE_LATE has no PARENT_ID column yet, so loading fails and the page answers 500.
            assertEquals(500, host.get("/app/tree").statusCode());
            Host.exec(con, "alter table TREE_LATE add PARENT_ID int");
            // The second request on the same host succeeds once the column exists, so the failed
            // load was not kept.
            assertEquals("{root[]}", host.page("/app/tree"));
        }
    }
}
