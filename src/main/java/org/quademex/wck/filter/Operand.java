/*
 * Atom placed in a leaf operator's slot, optionally carrying a parameter.
 */
package org.quademex.wck.filter;

public interface Operand extends Atom {
  boolean isParametrized();
  LeafOperator getParent();
  String getParameter();
}
