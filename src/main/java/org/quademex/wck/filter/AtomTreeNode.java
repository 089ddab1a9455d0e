/*
 * Catalogue entry; getAtomKey feeds the DataDomain factory methods.
 */
package org.quademex.wck.filter;

public interface AtomTreeNode {
  public String getAtomKey();
  public String getId();
  public AtomTreeNode[] getChildren();
  public AtomTreeNode getParent();
  public Object getUserData();
}
