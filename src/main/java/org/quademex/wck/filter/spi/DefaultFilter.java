package org.quademex.wck.filter.spi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.quademex.wck.filter.Atom;
import org.quademex.wck.filter.CompoundOperator;
import org.quademex.wck.filter.DataDomain;
import org.quademex.wck.filter.Filter;
import org.quademex.wck.filter.LeafOperator;
import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.Operand;
import org.quademex.wck.filter.Operator;
import org.quademex.wck.filter.UIAdapter;
import org.quademex.wck.filter.Visitor;

public class DefaultFilter implements Filter
{

   protected Operator root;

   /**
    * Maps id to operator or operand for findOperator and findOperand; every entry is added with a
    * fresh idcounter value.
    */
   protected HashMap atoms = new HashMap();

   public Operator getRoot()
   {
      return root;
   }

   public void setRoot(Operator root)
   {
      // Any non-null root that isn't an AbstractAtom causes a ClassCastException.
      AbstractAtom atom = (AbstractAtom)root;
      // Only the entries of the replaced tree are dropped, so the children of a pasted root keep
      // theirs.
      forget(this.root);
      this.root = root;
      if (atom != null)
      {
         // The counter isn't reset here, unlike in deserialize.
         atom.setId(""+(idcounter++));
         atoms.put(atom.getId(), atom);
      }
   }


   private static class SerialVisitor implements Visitor
   {
      SerialVisitor()
      {
      }

      StringBuffer b = new StringBuffer();

      /**
       * Format: 'P' key parameter for a parametrized operand, 'O' key for a plain one.
       */
      public boolean visit(Operand o) throws Exception
      {
         if (o.isParametrized())
         {
            b.append('P');
            appendStr(b, o.getKey());
            appendStr(b, o.getParameter());
         }
         else
         {
            b.append('O');
            appendStr(b, o.getKey());
         }
         return true;
      }

      /**
       * Writes length, '.', text; for example "abc" becomes "3.abc". A null string writes nothing,
       * so it can't be told apart on parsing.
       */
      private void appendStr(StringBuffer b, String string)
      {
         if (string != null)
         {
            b.append(string.length() + ".");
            b.append(string);
         }
      }


      public boolean visit(LeafOperator o) throws Exception
      {
         b.append('L');
         appendStr(b, o.getKey());
         return true;
      }

      /**
       * Writes the children itself and closes them with 'E', then returns false so the caller
       * doesn't visit the children a second time.
       */
      public boolean visit(CompoundOperator o) throws Exception
      {
         b.append('C');
         appendStr(b, o.getKey());
         List l = o.getOperators();
         for (int i = 0; i < l.size(); i++)
         {
            Operator atom = (Operator)l.get(i);
            atom.visit(this);
         }
         b.append('E');
         return false;

      }


   }

   /**
    * Serializes the filter to a string.
    *
    * @return String representation
    */
   public String serialize()
   {
      // Exceptions are swallowed, so a failure returns whatever was written up to that point.
      SerialVisitor v = new SerialVisitor();
      try
      {
         visit(v);
      }
      catch (Exception e)
      {
      }
      return v.b.toString();
   }

   private static class Pos
   {
      int i;
   }

   /**
    * Deserializes the filter from a string.
    *
    * @param text    the text form of the filter
    */
   public void deserialize(String text) throws Exception
   {
      Pos p = new Pos();
      atoms.clear();
      actualOperator = null;
      // The ids are renumbered from 1; children get their ids while parsing, and the root gets the
      // last one.
      idcounter = 1;
      AbstractOperator o = parseOperator(text, p);
      o.id =""+(idcounter++);
      atoms.put(o.id, o);
      root = o;
   }

   private AbstractOperator parseOperator(String text, Pos p) throws Exception
   {
      // Only charAt(0) is checked, which works because p.i starts at 0 on every call made here.
      if (text.charAt(0) == 'C')
      {
         return parseCompound(text,p);
      }
      else
      {
         if (text.charAt(0) == 'L')
         {
            return parseLeaf(text, p);
         }
         else
         {
            throw new Exception("Invalid serialized form of filter at "+
            p.i);
         }
      }
   }

   /**
    * p.i points at the 'C'; children are parsed until the matching 'E' is reached.
    */
   private AbstractCompoundOperator parseCompound(String text, Pos p) throws Exception
   {
      p.i++;
      String key = parseString(text, p);
      AbstractCompoundOperator c = (AbstractCompoundOperator)domain.createOperator(key);
      if (c == null)
      {
         throw new Exception("Invalid serialized form of filter at "+
         p.i+" : no operator for "+key);
      }
      while (true)
      {
         // Input that ends before 'E' is rejected instead of reading past the end.
         if (text.length() <= p.i)
         {
            throw new Exception("Invalid serialized form of filter at "+
            p.i);
         }
         switch (text.charAt(p.i))
         {
            case 'C':
               AbstractCompoundOperator v = parseCompound(text,p);
               addOperator(c,v);
               break;
            case 'L':
               AbstractLeafOperator l = parseLeaf(text,p);
               addOperator(c,l);
               break;
            case 'E':
               // consume the end marker so the enclosing compound continues after it
               p.i++;
               return c;
            // Any other character is refused, as it would never be consumed.
            default:
               throw new Exception("Invalid serialized form of filter at "+
               p.i);
         }
      }
   }

   private AbstractLeafOperator parseLeaf(String text, Pos p) throws Exception
   {
      p.i++;
      String key = parseString(text, p);
      AbstractLeafOperator l = (AbstractLeafOperator)domain.createOperator(key);
      if (l == null)
      {
         throw new Exception("Invalid serialized form of filter at "+
         p.i+" : no operator for "+key);
      }
      int i = 0;
      // The operands are read until a character that isn't 'O' or 'P', or the end of the text.
      while (text.length() > p.i &&
            ((text.charAt(p.i) == 'O') || (text.charAt(p.i) == 'P')))
      {
         AbstractOperand o = parseOperand(text, p);
         // The operand is parsed before the count is checked, so p.i already points past the extra
         // operand.
         if (i >= l.arity())
         {
            throw new Exception("Invalid serialized form of filter at "+
               p.i+" : operand count doesn't match");
         }
         changeOperand(l, i++, o);
      }
      // Fewer operands than arity are rejected as well, so every slot ends up filled.
      if  (i < l.arity())
      {
         throw new Exception("Invalid serialized form of filter at "+
            p.i+" : operand count doesn't match");
      }

      return l;
   }

   private AbstractOperand parseOperand(String text, Pos p)
   {
      boolean param = (text.charAt(p.i) == 'P');
      p.i++;
      String key = parseString(text, p);
      // A key unknown to the domain is not checked for here.
      AbstractOperand o = (AbstractOperand)domain.createOperand(key);
      if (param)
      {
         String r = parseString(text, p);
         parametrizeOperand(o,r);
      }
      return o;
   }


   /**
    * Reads the decimal length, skips the '.', and then takes that many characters; "3.abcX" yields
    * "abc" and leaves p.i on 'X'.
    */
   private String parseString(String text, Pos p)
   {
      int l = 0;
      // An empty digit run gives a length of 0, yet one character is still skipped.
      while (Character.isDigit(text.charAt(p.i)))
      {
         l = l * 10 + (text.charAt(p.i++) - '0');
      }
      p.i++;
      String ret = text.substring(p.i,p.i+l);
      p.i = p.i + l;
      return ret;
   }




   /**
    * Iterates over the complete filter. For every atom that can be
    * visited visit(Atom) will be called. If an operator is visited
    * the return value of this method determines whether the
    * iteration continues below this child
    *
    * @param visitor
    * @throws Exception
    */
   public void visit(Visitor visitor) throws Exception
   {
      if (root == null)
      {
         return;
      }
      root.visit(visitor);
   }


   /**
    * Return the operator for a given id
    *
    * @param id
    * @return
    */
   public Operator findOperator(String id)
   {
      return (Operator)atoms.get(id);
   }

   /**
    * Sets the parameter of the given operand.
    *
    * @param operand          the operand to change
    * @param parameter
    */
   public void parametrizeOperand(Operand operand, String parameter)
   {
      AbstractOperand p = (AbstractOperand)operand;
      p.parameter = parameter;
   }


   /**
    * Removes the given operator from the parent's children.
    *
    * @param parent
    * @param child
    */
   public void removeChild(CompoundOperator parent, Operator child)
   {
      AbstractAtom atom = (AbstractAtom)child;
      AbstractCompoundOperator ac = (AbstractCompoundOperator)parent;
      ac.operators.remove(atom);
      forget(atom);
   }

   /**
    * Drops the atoms entries of an atom and of all the operators and operands below it.
    */
   private void forget(Atom atom)
   {
      if (atom == null)
      {
         return;
      }
      atoms.remove(atom.getId());
      List l = atom instanceof CompoundOperator ? ((CompoundOperator)atom).getOperators() :
         atom instanceof LeafOperator ? ((LeafOperator)atom).getOperands() : Collections.EMPTY_LIST;
      for (int i = 0; i < l.size(); i++)
      {
         forget((Atom)l.get(i));
      }
   }


   /**
    * Only ever increases outside deserialize, so ids stay unique until the next deserialize.
    */
   private int idcounter=1;

   /**
    * Adds an operator as the child of the given target at given
    * index position.
    *
    * @param parent
    * @param child
    * @param index
    *
    */
   public String addChild(CompoundOperator parent, Operator child, int index)
   {
      AbstractOperator a = (AbstractOperator)child;
      AbstractCompoundOperator ac = (AbstractCompoundOperator)parent;
      // The old id is overwritten, and any earlier entry under it is left in atoms.
      a.setId(""+(idcounter++));
      // An index greater than the size throws IndexOutOfBoundsException before any state changes.
      ac.operators.add(index, a);
      a.parent = ac;
      atoms.put(a.getId(), a);
      return a.getId();
   }

   /**
    * Adds an operator as the child of the given target at last position
    * @return the id assigned to the operator
    * @param parent
    * @param child
    */
   public String addOperator(CompoundOperator parent, Operator child)
   {
      AbstractCompoundOperator ac = (AbstractCompoundOperator)parent;
      return addChild(parent, child, ac.operators.size());
   }


   protected Operator actualOperator;

   /**
    * Validates the filter represented by this object.
    *
    * @return MessageSink with the messages collected during validation
    * @param userData under this object, the data is filtered
    *
    * @throws Exception
    */
   public MessageSink validate(Object userData) throws Exception
   {
      MessageSink sink = new MessageSink();
      if (root != null)
      {
         root.validate(sink, userData);
      }

      return sink;
   }

   /**
    * Sets the actual operator in the filter which will be returned
    * by getActualOperator().
    *
    * This is useful for keeping the state of GUI-elements on
    * switching between filters without explicitly saving their
    * state outside the filter.
    *
    * @param operator
    */
   public void setActualOperator(Operator operator)
   {
      actualOperator = operator;
   }

   /**
    * Gets the actual operator of the filter.
    *
    * @return the operator {@link #setActualOperator}
    */
   public Operator getActualOperator()
   {
      return actualOperator;
   }


   /**
    * Gets the actual CompoundOperator of the filter.
    * Convenience method to save typing instanceof.
    *
    * @return the actual operator or null,if there is none or this operator is no compound operator
    *
    * @see DefaultFilter#getActualOperator
    *
    */
   public CompoundOperator getActualCompoundOperator()
   {
      return actualOperator instanceof CompoundOperator?(CompoundOperator)actualOperator:null;
   }

   /**
    * Gets the actual leaf operator of the filter.
    *
    * Convenience method to save typing instanceof.
    *
    * @return the actual operator or null,if there is none or this operator is no leaf operator
    *
    * @see DefaultFilter#getActualOperator
    *
    */
   public LeafOperator getActualLeafOperator()
   {
      return actualOperator instanceof LeafOperator?(LeafOperator)actualOperator:null;
   }

   /**
    * Set the operand at position pos. If there
    * was an operand already, it will be overwritten
    * This method returns the new id of the operand
    *
    */
   public String changeOperand(LeafOperator lo, int pos, Operand o)
   {
      AbstractLeafOperator l = (AbstractLeafOperator)lo;
      AbstractOperand p = (AbstractOperand)o;
      // The replaced operand's map entry is dropped so findOperand no longer returns it.
      if (l.operands[pos] != null)
         atoms.remove(l.operands[pos].getId());
      p.id = ""+(idcounter++);
      atoms.put(p.id, p);
      l.operands[pos] = p;
      return p.id;
   }

   /**
    * Finds an operand given by an id
    *
    */
   public Operand findOperand(String id)
   {
      return (Operand)atoms.get(id);
   }

   /**
    * Removes an operator (leaf or compound)
    * from the filter
    *
    */
   public void removeOperator(Operator so)
   {
      if (so == null)
      {
         return;
      }
      // Removal drops its atoms entries and leaves the operator's parent field unchanged.
      AbstractCompoundOperator c = (AbstractCompoundOperator)so.getParent();
      if (c == null)
      {
         setRoot(null);
      }
      else
      {
         c.operators.remove(so);
         forget(so);
      }
   }


   /**
    * Move Operator at same level up
    * in order
    */
   public void moveOperatorUp(Operator so)
   {
      if (so == null)
      {
         return;
      }
      AbstractCompoundOperator c = (AbstractCompoundOperator)so.getParent();
      if (c == null)
      {
         return;
      }
      int i = c.operators.indexOf(so);
      // Index 0 is already first, and -1 means it isn't found; both leave the list unchanged.
      if (i < 1)
         return;
      c.operators.remove(i);
      c.operators.add(i-1,so);
   }
   /**
    * Move Operator at same level down
    * in order
    */
   public void moveOperatorDown(Operator so)
   {
      if (so == null)
      {
         return;
      }
      AbstractCompoundOperator c = (AbstractCompoundOperator)so.getParent();
      if (c == null)
      {
         return;
      }
      int i = c.operators.indexOf(so);
      if (i < 0)
         return;
      // The last element can't move down any further.
      if (i+1 >= c.operators.size())
         return;
      c.operators.remove(i);
      c.operators.add(i+1,so);
   }
   /**
    * Cut out an operator, the return value
    * is the clipboard content of the removed operator
    */
   public String cutOperator(Operator so)
   {
      if (so == null)
      {
         return null;
      }
      SerialVisitor v = new DefaultFilter.SerialVisitor();
      try {
         // Serialization happens before removal so that the subtree is still complete.
         so.visit(v);
         removeOperator(so);
         }
         catch (Exception e)
      { }

      return v.b.toString();
   }
   /**
    * Copies an atom to the return value. This
    * is placed into the clipboard.
    */
   public String copyOperator(Operator so)
   {
      if (so == null)
      {
         return null;
      }
      SerialVisitor v = new DefaultFilter.SerialVisitor();
      try {
         so.visit(v);
      }
      catch (Exception e)
      { }
      return v.b.toString();
   }
   /**
    * Paste a copied atom that has been cut or copied before and
    * where the contents have been placed in the clipboard.
    * Paste the operator as last operator into the parent
    * specified. If parent is null, the root element is
    * replaced.
    * @param so the parent
    * @return true, if the paste succeeded, false, if not
    * because the operator can't be added
    */
   public boolean pasteOperator(CompoundOperator so, String clipboard) throws Exception
   {
      Pos p = new Pos();
      // The clipboard is parsed with the domain's factories; the parse also assigns ids and atoms
      // entries to the children, while the root gets its id from setRoot or addOperator.
      Operator o = parseOperator(clipboard,p);
      if (!domain.canAddOperator(so,o.getKey()))
      {
         forget(o);
         return false;
      }
      if (so == null)
      {
         // A null parent replaces the whole filter and drops the atoms entries of the old one.
         setRoot(o);
      }
      else
      {
         addOperator(so,o);
      }
      return true;
   }

   /**
    * Constructor filter
    * @param domain the domain of the filter to operate in, operators and operands come out of this domain
    * @param adapter the communication interface between this filter and the gui
    */
   public DefaultFilter(DataDomain domain, UIAdapter adapter)
   {
      this.adapter = adapter;
      this.domain = domain;
   }

   protected DataDomain domain;
   protected UIAdapter adapter;

   public UIAdapter getAdapter()
   {
      return adapter;
   }
   public DataDomain getDomain()
   {
      return domain;
   }

}
