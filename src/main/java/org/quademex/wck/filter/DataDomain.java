/*
 * Supplies the catalogue of addable operators and operands, creates atoms by key, and decides
 * whether one may be added.
 */
package org.quademex.wck.filter;

import java.util.Map;

public interface DataDomain {
  Map availableOperators(CompoundOperator onto);
  Map availableOperands(LeafOperator onto, int position);
  Operator createOperator(String key);
  Operand createOperand(String key);
  boolean canAddOperator(CompoundOperator onto, String key);
  boolean canAddOperand(LeafOperator onto, String key);
}
