/*
 * Simple tree node holding a key, user data and child nodes. Setting the children makes each child
 * point back to this node as its parent, and getId returns the same key as getAtomKey.
 */
package org.quademex.wck.filter.spi;

import org.quademex.wck.filter.AtomTreeNode;

/**
 * Basic implementation of AtomTreeNode
 */
public class DefaultAtomTreeNode implements AtomTreeNode
{
   public static final DefaultAtomTreeNode [] EMTPY_NODE_ARRAY = new DefaultAtomTreeNode[0];
   /** key of the Operator or Operand */
   protected String key;
   /** some user Data */
   protected Object userData;
   protected DefaultAtomTreeNode [] children;
   protected DefaultAtomTreeNode parent;

   public DefaultAtomTreeNode(
      String key, Object userData, DefaultAtomTreeNode [] nodes)
   {
      this.key = key;
      this.userData = userData;
      setChildren(nodes);
   }


   public void setChildren(DefaultAtomTreeNode[] nodes)
   {
      // A null array becomes the shared empty array, so getChildren returns an empty array instead
      // of null.
      if (nodes == null)
      {
         nodes = EMTPY_NODE_ARRAY;
      }
      this.children = nodes;
      if (nodes == null)
         return;
      for (int i = 0; i < nodes.length; i++)
      {
         // A node given to two parents keeps only the later one as its parent, though both arrays
         // still hold it.
         nodes[i].parent = this;
      }
   }


   /**
    * Builds a node with a null key and null user data around the given children.
    */
   public DefaultAtomTreeNode(DefaultAtomTreeNode [] nodes)
   {
      this(null,null,nodes);
   }


   public String getAtomKey()
   {
      return key;
   }

   

   public String getId()
   {
      return key;
   }


   public AtomTreeNode [] getChildren()
   {
      return children;
   }


   public AtomTreeNode getParent()
   {
      return parent;
   }

   public Object getUserData()
   {
      return userData;
   }
   
   
}
