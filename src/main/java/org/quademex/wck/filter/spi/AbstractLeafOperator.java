/*
 * Base for operators with a fixed number of operand slots, sized from the arity in the
 * constructor. The slots start empty, and getOperands exposes them as a read-only list whose size
 * is the arity, so it can hold nulls.
 */
package org.quademex.wck.filter.spi;

import java.util.AbstractList;
import java.util.List;

import org.quademex.wck.filter.LeafOperator;
import org.quademex.wck.filter.Operand;
import org.quademex.wck.filter.Visitor;

public abstract class AbstractLeafOperator extends AbstractOperator implements LeafOperator
{
   public AbstractLeafOperator(String key, int arity)
   {
      super(key);
      this.arity = arity;
      operands = new Operand[arity];
   }

   int arity;


   public int arity()
   {
      return arity;
   }





   public void visit(Visitor visitor) throws Exception
   {
      if (visitor.visit(this))
      {
         for (int i=0; i<operands.length; i++)
         {
            // Unfilled slots stay null until an operand is set, so they are skipped rather than
            // visited.
            if (operands[i] != null)
            {
               operands[i].visit(visitor);
            }
         }
      }
   }

   protected Operand[] operands;


   /**
    * Reads go straight to the operands array, so operands set later show up without rebuilding the
    * list, while AbstractList refuses set, add and remove.
    */
   private List roopers = new AbstractList()
   {
      public Object get(int i)
      {
         return operands[i];
      }

      public int size()
      {
         return arity;
      }
   };

   public List getOperands()
   {
      return roopers;
   }
}
