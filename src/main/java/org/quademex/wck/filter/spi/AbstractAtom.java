package org.quademex.wck.filter.spi;

import org.quademex.wck.filter.Atom;
import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.Visitor;

/**
 * Basis for all objects in the filters tree
 */
public abstract class AbstractAtom implements Atom
{
   /**
    * The key is what DataDomain.createOperator resolves back to a class when a serialized filter
    * is parsed.
    */
   protected String key;
   /**
    * Assigned by DefaultFilter from its counter, and used as the lookup key in its atoms map.
    */
   protected String id;


   public AbstractAtom(String key)
   {
      this.key = key;
   }

   public String getKey()
   {
      return key;
   }

   public String getId()
   {
      return id;
   }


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
    * Set the internal id of this node. This should be unique in the tree.
    */
   void setId(String id)
   {
      this.id = id;
   }


   public abstract Object evaluate(Object data) throws Exception;
   public abstract void validate(MessageSink sink, Object userData) throws Exception;
   public abstract void visit(Visitor visitor) throws Exception;
}
