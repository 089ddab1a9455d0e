/*
 * Visitor callbacks, one per atom kind: operand, leaf operator and compound operator.
 */
package org.quademex.wck.filter;

public interface Visitor {
  public boolean visit(Operand operand) throws Exception;
  public boolean visit(LeafOperator operator) throws Exception;
  public boolean visit(CompoundOperator operator) throws Exception;
}
