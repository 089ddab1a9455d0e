/*
 * Presents a Filter's operator hierarchy to a TreeView, using operator ids as node ids and
 * resolving each one through findOperator on every call, so the model holds no copy of the tree.
 * Compound operators expose their operators as children in list order; every other operator is a
 * leaf. getData adapts nodes through the filter's UIAdapter against the MessageSink that
 * FilterEdit sets before rendering.
 */
package org.quademex.wck.filter;

import org.quademex.wbeans.Context;
import org.quademex.wck.tree.TreeModel;

public class FilterTreeModel implements TreeModel {
  Filter filter;
  MessageSink messageSink;
  
  public void setFilter(Filter filter) {
    this.filter = filter;
  }

  public String getRoot(Context ctx) throws Exception {
    if (filter == null || filter.getRoot() == null)
      return null;
    return filter.getRoot().getId();
  }
  
  public int getChildCount(Context ctx, String id) throws Exception {
    if (filter == null)
      return 0;
    
    Operator o = filter.findOperator(id);
    if (o == null)
      return 0;
    
    if (o instanceof CompoundOperator) {
      return ((CompoundOperator)o).getOperators().size();
    }
    else {
      return 0;
    }
  }

  public String getChild(Context ctx, String id, int index) throws Exception {
    if (filter == null)
      return null;
    
    Operator o = filter.findOperator(id);
    if (o == null)
      return null;
    
    if (o instanceof CompoundOperator) {
      // Children are read by index: index 2 of a compound with three operators returns the third
      // one's id.
      return ((Atom)((CompoundOperator)o).getOperators().get(index)).getId();
    }
    else {
      return null;
    }
  }

  /**
   * Template row: the adapted operator plus, for a leaf operator, one adapted operand per arity
   * slot.
   */
  static public class FilterItem {
    public Object operator;
    public Object[] operands;
  }
  
  public Object getData(Context ctx, String id) throws Exception {
    if (filter == null)
      return null;
    
    FilterItem i = new FilterItem();
    Operator o = filter.findOperator(id);
    i.operator = filter.getAdapter().adaptOperator(messageSink, o, false);
    if (o instanceof LeafOperator) {
      LeafOperator lo = (LeafOperator)o;
      // Array length follows arity(): arity 2 gives adapted operands for positions 0 and 1.
      i.operands = new Object[lo.arity()];
      for(int j = 0; j < lo.arity(); j++)
        i.operands[j] = filter.getAdapter().adaptOperand(messageSink, lo, j, false);
    }
    
    // An id that matches no operator yields null.
    if (o == null)
      return null;
    return i;
  }

  public String getParent(Context ctx, String id) throws Exception {
    if (filter == null)
      return null;
    Operator o = filter.findOperator(id);
    if (o != null)
      o = o.getParent();
    return o == null ? null : o.getId();
  }

  /**
   * Nothing is cached, so there is nothing to clear.
   */
  public void clear() {
  }

  public Filter getFilter() {
    return filter;
  }

  public MessageSink getMessageSink() {
    return messageSink;
  }

  public void setMessageSink(MessageSink messageSink) {
    this.messageSink = messageSink;
  }
  
}
