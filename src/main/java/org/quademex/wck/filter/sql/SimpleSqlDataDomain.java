/*
 * Supplies the operand and operator catalogues for SQL filters and builds the matching operator
 * and operand objects. initialize must run first. It reads the column metadata of each listed
 * table into a tree of table nodes holding "table.column" nodes that carry the JDBC type. It then
 * indexes that tree and a fixed operator tree by node id. availableOperands later filters the
 * stored tree by the type of the preceding operand, and createOperand reads the stored type back
 * when a column is chosen.
 */
package org.quademex.wck.filter.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quademex.wck.filter.AtomTreeNode;
import org.quademex.wck.filter.CompoundOperator;
import org.quademex.wck.filter.DataDomain;
import org.quademex.wck.filter.LeafOperator;
import org.quademex.wck.filter.Operand;
import org.quademex.wck.filter.Operator;
import org.quademex.wck.filter.spi.DefaultAtomTreeNode;

public class SimpleSqlDataDomain implements DataDomain
  {
  List tables;
  /**
   * Both maps are keyed by node id, with the root under "". They stay null until initialize runs,
   * so the methods that read them fail with NullPointerException before that.
   */
  Map operands, operators;

  protected DefaultAtomTreeNode initOperators()
    {
    // Two group nodes: STD for the binary comparisons and COMP for NOT, AND and OR. The visitor,
    // the evaluators and createOperator recognise the same keys.
    DefaultAtomTreeNode node = new DefaultAtomTreeNode(new DefaultAtomTreeNode[] { new DefaultAtomTreeNode("STD", null, new DefaultAtomTreeNode[] { new DefaultAtomTreeNode("GT", null, null), new DefaultAtomTreeNode("GTE", null, null),
        new DefaultAtomTreeNode("LT", null, null), new DefaultAtomTreeNode("LTE", null, null), new DefaultAtomTreeNode("EQ", null, null), new DefaultAtomTreeNode("NEQ", null, null),
        new DefaultAtomTreeNode("LIKE", null, null), }), new DefaultAtomTreeNode("COMP", null, new DefaultAtomTreeNode[] { new DefaultAtomTreeNode("NOT", null, null),
        new DefaultAtomTreeNode("AND", null, null), new DefaultAtomTreeNode("OR", null, null), }) });
    return node;
    }

  private void makeHash(Map map, AtomTreeNode n)
    {
    // A null id, as on the roots, is stored under "", which is how availableOperands finds the
    // operand root; an id that repeats overwrites the earlier node.
    String i = n.getId();
    if (i == null)
      i = "";
    map.put(i, n);
    AtomTreeNode[] ns = n.getChildren();
    for (int j = 0; j < ns.length; j++)
      makeHash(map, ns[j]);
    }

  public void initialize(Connection con, List tables) throws SQLException
    {
    DefaultAtomTreeNode operandRoot = new DefaultAtomTreeNode(null);
    ArrayList tbls = new ArrayList();
    ArrayList cols = new ArrayList();
    for (int i = 0; i < tables.size(); i++)
      {
      DefaultAtomTreeNode t =
        new DefaultAtomTreeNode(
          (String) tables.get(i),
          null,
          null);
      tbls.add(t);
      // In the metadata rows, column 4 is COLUMN_NAME and column 5 is DATA_TYPE, a java.sql.Types
      // code.
      ResultSet set = con.getMetaData().getColumns(null, null, (String) tables.get(i), null);
      // The list is reused for each table; toArray copies its current nodes into the table's own
      // array before the next clear.
      cols.clear();
      try
        {
        while (set.next())
          {
          String cn = set.getString(4);
          int type = set.getInt(5);
          DefaultAtomTreeNode c =
            new DefaultAtomTreeNode(tables.get(i) + "." + cn, new Integer(type), null);
          cols.add(c);
          }
        }
      finally
        {
        // Closed even when reading a row throws.
        set.close();
        }
      t.setChildren((DefaultAtomTreeNode[]) cols.toArray(DefaultAtomTreeNode.EMTPY_NODE_ARRAY));
      }
    operandRoot.setChildren((DefaultAtomTreeNode[]) tbls.toArray(DefaultAtomTreeNode.EMTPY_NODE_ARRAY));
    operands = new HashMap();
    makeHash(operands, operandRoot);
    DefaultAtomTreeNode operatorRoot = initOperators();
    operators = new HashMap();
    makeHash(operators, operatorRoot);
    }

  public Map availableOperators(CompoundOperator parent)
    {
    return operators;
    }

  public Map availableOperands(LeafOperator operator, int pos)
    {
    DefaultAtomTreeNode operandRoot = new DefaultAtomTreeNode(null);
    DefaultAtomTreeNode src = (DefaultAtomTreeNode) operands.get("");

    ArrayList tbls = new ArrayList();
    ArrayList cols = new ArrayList();
    SqlOperand oper = null;
    // Only the operand just before pos decides the filter. At position 0, with no operator, or
    // while that operand is still null, every column is offered and no literal entry.
    if (operator != null)
      oper = pos > 0 ? (SqlOperand) operator.getOperands().get(pos - 1) : null;

    // Example: if the first operand is INTEGER column T.QTY, position 1 offers "L:NUM" plus only
    // INTEGER columns. The column check below needs the exact type, so a BIGINT column is left out
    // even though L:NUM is offered.
    if (oper != null && (oper.type == Types.VARCHAR || oper.type == Types.CHAR))
      tbls.add(new DefaultAtomTreeNode("L:STR", new Integer(Types.VARCHAR), null));
    if (oper != null
      && (oper.type == Types.INTEGER
        || oper.type == Types.SMALLINT
        || oper.type == Types.TINYINT
        || oper.type == Types.BIGINT))
      tbls.add(new DefaultAtomTreeNode("L:NUM", new Integer(Types.INTEGER), null));

    for (int i = 0; i < src.getChildren().length; i++)
      {
      DefaultAtomTreeNode t = (DefaultAtomTreeNode) src.getChildren()[i];
      DefaultAtomTreeNode tc =
        new DefaultAtomTreeNode(
          t.getAtomKey(),
          null,
          null);

      cols.clear();
      for (int j = 0; j < t.getChildren().length; j++)
        {
        DefaultAtomTreeNode c = (DefaultAtomTreeNode) t.getChildren()[j];
        int type = ((Integer) c.getUserData()).intValue();
        if (oper == null || oper.type == type)
          cols.add(c);
        }
      // Tables with no matching column are dropped, so the tree never holds an empty table branch.
      if (cols.size() > 0)
        {
        tc.setChildren((DefaultAtomTreeNode[]) cols.toArray(DefaultAtomTreeNode.EMTPY_NODE_ARRAY));
        tbls.add(tc);
        }
      }
    operandRoot.setChildren((DefaultAtomTreeNode[]) tbls.toArray(DefaultAtomTreeNode.EMTPY_NODE_ARRAY));
    Map map = new HashMap();
    makeHash(map, operandRoot);
    return map;
    }

  /**
   * NOT gets arity 1 and AND/OR get arity 0; every other key, known or not, becomes a two-operand
   * leaf.
   */
  public Operator createOperator(String key)
    {
    if ("NOT".equals(key))
      return new SqlCompoundOperator(key, 1);
    if ("AND".equals(key) || "OR".equals(key))
      return new SqlCompoundOperator(key, 0);
    return new SqlLeafOperator(key);
    }

  public Operand createOperand(String key)
    {
    if ("L:NUM".equals(key))
      return new SqlOperand(key, Types.INTEGER);
    if ("L:STR".equals(key))
      return new SqlOperand(key, Types.VARCHAR);
    // A key that is not in the operand map gives a null node and then a NullPointerException.
    DefaultAtomTreeNode n = (DefaultAtomTreeNode) operands.get(key);

    return new SqlOperand(key, ((Integer) n.getUserData()).intValue());
    }

  /**
   * Returns true for every parent and key.
   */
  public boolean canAddOperator(CompoundOperator parent, String key)
    {
    if (parent != null)
      if (parent == null)
        return false;
    return true;
    }

  public boolean canAddOperand(LeafOperator leaf, String key)
    {
    // Accepts literal keys such as "L:NUM" and column keys such as "T.QTY", and rejects a table
    // key such as "T" and the root.
    if (key.indexOf(':') < 0 && key.indexOf('.') < 0)
      return false;
    return true;
    }
  }
