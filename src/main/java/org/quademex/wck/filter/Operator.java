/*
 * Atom with an arity, nested under a compound operator.
 */
package org.quademex.wck.filter;

public interface Operator extends Atom {
  int  arity();
  CompoundOperator getParent();
}
