/*
 * Base for operators that keep an ordered list of child operators and expose it to callers only
 * through a read-only view. A visitor is shown this node first and then walks into each child in
 * list order.
 */
package org.quademex.wck.filter.spi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quademex.wck.filter.Atom;
import org.quademex.wck.filter.CompoundOperator;
import org.quademex.wck.filter.Visitor;

abstract public class AbstractCompoundOperator extends AbstractOperator implements CompoundOperator
{
   int arity;


   protected ArrayList operators = new ArrayList();
   private List roops = Collections.unmodifiableList(operators);


   public AbstractCompoundOperator(String key, int arity)
   {
      super(key);
      this.arity = arity;
   }

   public int arity()
   {
      return arity;
   }

   public List getOperators()
   {
      return roops;
   }


   public void visit(Visitor visitor) throws Exception
   {
      boolean ret = visitor.visit(this);
      // A false answer from the visitor stops the walk below this node, which the serializing
      // visitor relies on after writing the children itself.
      if (!ret)
      {
         return;
      }
      for (int i=0; ret && i<operators.size(); i++)
      {
         ((Atom)(operators.get(i))).visit(visitor);
      }
   }


}
