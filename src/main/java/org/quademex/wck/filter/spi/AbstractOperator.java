/*
 * Adds to the atom base a link to the compound operator that holds this one, and leaves the arity
 * to subclasses.
 */
package org.quademex.wck.filter.spi;

import org.quademex.wck.filter.CompoundOperator;
import org.quademex.wck.filter.Operator;

abstract public class AbstractOperator extends AbstractAtom implements Operator
{


   protected CompoundOperator parent;
   public AbstractOperator(String key)
   {
      super(key);
   }

   public CompoundOperator getParent()
   {
      return parent;
   }





   public abstract int arity();
}
