/*
 * Operator whose children are other operators, kept in list order.
 */
package org.quademex.wck.filter;

import java.util.List;

public interface CompoundOperator extends Operator {
  List getOperators();
}
