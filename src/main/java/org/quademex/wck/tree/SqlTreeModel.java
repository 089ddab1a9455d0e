package org.quademex.wck.tree;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.quademex.wbeans.Context;

public class SqlTreeModel implements TreeModel {

    protected static class TreeNode {
        String id;
        String parentId;
        ArrayList children = new ArrayList();
        HashMap data = new HashMap();
    }


    protected static class Tree {
        HashMap nodes = new HashMap();
        TreeNode root;
    }

    /**
     * Database connection handle
     *
     */

    protected String databaseFacility = "org.quademex.wbeans.facility.default_db_connection";

    /**
     * ID field for tree
     *
     */
    protected String idField = "ID";

    /**
     * Parent field for TreeNode
     *
     */
    protected String parentField = "PARENT_ID";
    protected String sql = "";

    private Tree tree;

    /**
     * Loads the whole result once and caches it until clear() or a setter resets it, so the query
     * runs once per cached tree.
     */
    protected Tree getTree( Context ctx) throws Exception {
        if (tree != null) {
            return tree;
        }

        // Without a context or connection an empty tree is returned, and nothing is cached.
        if (ctx == null) {
            return new Tree();
        }

        Connection con = (Connection) ctx.findFacility(databaseFacility);
        if (con == null) {
            ((Category) ctx.getLogger()).error("Null database connection for SQLTreeModel");
            return new Tree();
        }

        Statement stmt = con.createStatement();
        try {
            // The result must contain idField and parentField columns, or rs.getString by name throws.
            ResultSet rs = stmt.executeQuery(sql);

            tree = new Tree();
            ResultSetMetaData rsm = rs.getMetaData();
            int cnt = rsm.getColumnCount();

            String[] names = new String[cnt];

            // id and parent columns are not copied into the node data
            for (int i = 0; i < cnt; i++) {
                names[i] = rsm.getColumnName(i + 1);

                // Column names match case-insensitively here, so "id" and "ID" are both dropped from
                // the node data.
                if (names[i].equalsIgnoreCase(idField) || names[i].equalsIgnoreCase(parentField)) {
                    names[i] = null;
                }
            }

            ArrayList nodes = new ArrayList();

            while (rs.next()) {
                String id = rs.getString(idField);

                String parentId = rs.getString(parentField);

                TreeNode node = new TreeNode();
                node.id = id;
                node.parentId = parentId;
                // A repeated id replaces the earlier map entry, but both nodes stay in the list used
                // for linking.
                tree.nodes.put(id, node);
                nodes.add(node);

                for (int i = 0; i < cnt; i++) {
                    if (names[i] != null) {
                        // Data keys are lower-cased, so getData callers look up "name", not "NAME".
                        node.data.put(names[i].toLowerCase(), rs.getObject(i + 1));
                    }
                }
            }

            establishParents(nodes);
        } catch (Exception e) {
            // A partly built tree isn't cached, so the next call runs the query again.
            clear();
            throw e;
        } finally {
            // Closing the statement closes its result set too.
            stmt.close();
        }

        return tree;
    }

    /**
     * Links each node to its parent in query order, so children keep the row order of the result.
     */
    private void establishParents(List nodes) {
        TreeNode p;
        TreeNode tn;
        Iterator iter = nodes.iterator();

        while (iter.hasNext()) {
            tn = (TreeNode) iter.next();
            p = (TreeNode) tree.nodes.get(tn.parentId);

            // a node without a known parent becomes the root
            if (p == null) {
                tn.parentId = null;
                tree.root = tn;

                continue;
            }

            p.children.add(tn);
        }
    }

    /**
     * Return id of root node in tree
     *
     * @return Root Node id
     */
    public String getRoot( Context ctx) throws Exception {
        Tree tree = getTree(ctx);

        // An empty result gives a tree with no root, so null is returned rather than an id.
        if (tree.root == null) {
            return null;
        }

        return tree.root.id;
    }

    /**
     * Return number of children of a node, or 0 if the node is unknown
     */
    public int getChildCount( Context ctx, String id) throws Exception {
        Tree tree = getTree(ctx);

        TreeNode node = (TreeNode) tree.nodes.get(id);

        if (node == null) {
            return 0;
        }

        return node.children.size();
    }

    /**
     * Return child
     *
     */
    public String getChild( Context ctx, String id, int index) throws Exception {
        Tree tree = getTree(ctx);

        TreeNode node = (TreeNode) tree.nodes.get(id);

        if (node != null) {
            // A negative index is not checked and makes the list throw.
            if (index < node.children.size()) {
                return ((TreeNode) node.children.get(index)).id;
            }
        }

        return null;
    }

    /**
     * Return TreeNode data object or null
     *
     */
    public Object getData( Context ctx, String id) throws Exception {
        Tree tree = getTree(ctx);

        TreeNode node = (TreeNode) tree.nodes.get(id);

        if (node == null) {
            return null;
        }

        // Returns the live map of the node, so changes by the caller show in later calls.
        return node.data;
    }

    /**
     * Return TreeNode parent or null
     */
    public String getParent( Context ctx, String id) throws Exception {
        Tree tree = getTree(ctx);

        TreeNode node = (TreeNode) tree.nodes.get(id);

        if (node == null) {
            return null;
        }

        return node.parentId;
    }

    /** Getter for property databaseFacility.
     * @return Value of property databaseFacility.
     */
    public String getDatabaseFacility() {
        return databaseFacility;
    }

    /** Getter for property idField.
     * @return Value of property idField.
     */
    public String getIdField() {
        return idField;
    }

    /** Getter for property parentField.
     * @return Value of property parentField.
     */
    public String getParentField() {
        return parentField;
    }

    /** Getter for property sql.
     * @return Value of property sql.
     */
    public String getSql() {
        return sql;
    }

    /** Setter for property databaseFacility.
     * @param databaseFacility New value of property databaseFacility.
     */
    public void setDatabaseFacility(String databaseFacility) {
        this.databaseFacility = databaseFacility;
        // Any change to the query or its columns discards the cached tree so the next call reloads
        // it.
        clear();
    }

    /** Setter for property idField.
     * @param idField New value of property idField.
     */
    public void setIdField(String idField) {
        this.idField = idField;
        clear();
    }

    /** Setter for property parentField.
     * @param parentField New value of property parentField.
     */
    public void setParentField(String parentField) {
        this.parentField = parentField;
        clear();
    }

    /** Setter for property sql.
     * @param sql New value of property sql.
     */
    public void setSql(String sql) {
        this.sql = sql;
        clear();
    }

    public void TreeViewModel() {
    }

    /**
     * clear cached data
     *
     */
    public void clear() {
        if (tree != null) {
            tree.nodes.clear();
            tree.root = null;
            tree = null;
        }
    }
}
