package org.quademex.wck.filter.spi;

import org.quademex.wck.filter.LeafOperator;
import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.Operand;
import org.quademex.wck.filter.Visitor;

public abstract class AbstractOperand implements Operand
{
    public AbstractOperand(String key)
   {
      this.key = key;
   }

   /* unique id in a filter tree */
   String id;

   /* the key needs to be resolved to an operand class */
   String key;
   /* the operator that this operand belongs to */
   LeafOperator parent;

   /**
    * Optional parameter of the operand.
    */
   String parameter;


   public String getId()
   {
      return id;
   }
   public String getKey()
   {
      return key;
   }

    public LeafOperator getParent()
   {
      return parent;
   }

    public abstract boolean isParametrized();

    /**
     * If this atom is not a leaf operator or operand an identifier
     * of it's type can be returned
     * This is useful if you want to define a Filter so that no nodes of
     * a certain type can occur at a specific position.
     * By default all operators and operands return null.
     * (=Type unknown)
     */
    public String getType()
    {
        return null;
    }


   /**
    * The visitor's return value is ignored because an operand has no children to descend into.
    */
   public void visit(Visitor visitor) throws Exception
   {
      visitor.visit(this);
   }

   public String getParameter()
   {
      return parameter;
   }

    public abstract Object evaluate(Object data) throws Exception;

   public abstract void validate(MessageSink sink, Object sdata) throws Exception;
}
