package org.quademex.wck.filter;

import java.util.Map;

/**
 * Adapts filter atoms and tree nodes into objects used by the filter
 * components' templates.
 *
 * @see FilterEdit
 * @see FilterTreeModel
 * @see AtomTreeModel
 */

public interface UIAdapter {
  /**
   * Editor kinds, probably what operandEditor returns for the template.
   */
  public static final String UI_INPUT  = "input";
  public static final String UI_SELECT = "select";
  
  Object adaptOperator(MessageSink messageSink, Operator op, boolean selected);
  Map operandParameters(Operand operand);
  String operandEditor(Operand operand);
  Object adaptOperatorNode(AtomTreeNode operatorNode);
  Object adaptOperandNode(AtomTreeNode operandNode);
  Object adaptOperand(MessageSink messageSink, LeafOperator onto, int position, boolean selected);
}
