/*
 * Serves the catalogue of operators (operators true) or operands (false) that the filter's
 * DataDomain offers for the current selection, as a TreeModel. Every accessor first calls
 * fillNodes, which refetches the map of AtomTreeNode by id, so the tree follows the filter's
 * actual compound or leaf operator. Node data comes from the filter's UIAdapter.
 */
package org.quademex.wck.filter;

import java.util.Map;

import org.quademex.wbeans.Context;
import org.quademex.wck.tree.TreeModel;

public class AtomTreeModel implements TreeModel {
  Map nodes;
  boolean operators;
  Filter filter;
  /**
   * Operand slot of the actual leaf operator that candidates are listed for; a negative value
   * stops fillNodes from refetching operands.
   */
  int position;

  public AtomTreeModel(boolean operators) {
    this.operators = operators;
  }

  public String getRoot(Context ctx) throws Exception {
    fillNodes();
    if (nodes == null)
      return null;

    // Fixed root id, returned whenever a catalogue map exists.
    return "";
  }

  public int getChildCount(Context ctx, String id) throws Exception {
    fillNodes();
    if (nodes == null)
      return 0;
    AtomTreeNode n = (AtomTreeNode)nodes.get(id);
    return n.getChildren().length;
  }

  public String getChild(Context ctx, String id, int index) throws Exception {
    fillNodes();
    if (nodes == null)
      return null;
    AtomTreeNode n = (AtomTreeNode)nodes.get(id);
    return n.getChildren()[index].getId();
  }

  public Object getData(Context ctx, String id) throws Exception {
    fillNodes();
    if (filter == null)
      return null;
    AtomTreeNode n = (AtomTreeNode)nodes.get(id);
    if (operators)
      return filter.getAdapter().adaptOperatorNode(n);
    else
      return filter.getAdapter().adaptOperandNode(n);
  }

  public String getParent(Context ctx, String id) throws Exception {
    fillNodes();
    if (nodes == null)
      return null;
    AtomTreeNode n = (AtomTreeNode)nodes.get(id);
    if (n != null)
      n = n.getParent();
    return n == null ? null : n.getId();
  }

  public Map getNodes() {
    fillNodes();
    return nodes;
  }

  private void fillNodes() {
    if (filter == null)
      return;
    if (operators)
      nodes = filter.getDomain().availableOperators(filter.getActualCompoundOperator());
    else {
      // Without an open slot the previous map is left as it is.
      if (position >= 0)
        nodes = filter.getDomain().availableOperands(filter.getActualLeafOperator(), position);
    }
  }

  /**
   * Only drops the map; the next accessor refills it while a filter is set.
   */
  public void clear() {
    nodes = null;
  }

  public Filter getFilter() {
    return filter;
  }

  public void setFilter(Filter filter) {
    this.filter = filter;
  }

  public void setOperand(int actualOperand) {
    this.position = actualOperand;
  }
}
