/*
 * Operator holding operands, addressed by position in the list.
 */
package org.quademex.wck.filter;

import java.util.List;

public interface LeafOperator extends Operator {
  List getOperands();
}
