/*
 * Evaluates and checks NOT, AND and OR nodes over child operators. A child's result counts as true
 * only when it is Boolean.TRUE, so a null or non-Boolean result acts as false. Validation reports
 * size problems and then always recurses into every child.
 */
package org.quademex.wck.filter.sql;

import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.Operator;
import org.quademex.wck.filter.spi.AbstractCompoundOperator;

public class SqlCompoundOperator extends AbstractCompoundOperator
  {

  public SqlCompoundOperator(String key, int arity)
    {
    super(key, arity);
    }

  public Object evaluate(Object userData) throws Exception
    {
    if ("NOT".equals(getKey()))
      {
      // A null child result makes NOT return TRUE.
      Object a = ((Operator) operators.get(0)).evaluate(userData);
      return a instanceof Boolean && ((Boolean) a).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
      }
    if ("AND".equals(getKey()))
      {
      boolean ret = true;
      // Every child is evaluated even after the result is settled; only the Boolean check
      // short-circuits. An empty AND is TRUE and an empty OR below is FALSE.
      for (int i = 0; i < operators.size(); i++)
        {
        Object a = ((Operator) operators.get(i)).evaluate(userData);
        ret = ret && a instanceof Boolean && ((Boolean) a).booleanValue();
        }
      return ret ? Boolean.TRUE : Boolean.FALSE;
      }
    if ("OR".equals(getKey()))
      {
      boolean ret = false;
      for (int i = 0; i < operators.size(); i++)
        {
        Object a = ((Operator) operators.get(i)).evaluate(userData);
        ret = ret || a instanceof Boolean && ((Boolean) a).booleanValue();
        }
      return ret ? Boolean.TRUE : Boolean.FALSE;
      }
    // Any other key yields null.
    return null;
    }

  public void validate(MessageSink sink, Object userData) throws Exception
    {
    // A NOT with zero children gets only the empty message.
    if (operators.size() < 1)
      sink.comply(this, "MSG.EMPTY_COMPOUND");
    else if (getKey().equals("NOT") && operators.size() != 1)
      sink.comply(this, "MSG.NOT_COMPOUND_TOO_MANY");
    for (int i = 0; i < operators.size(); i++)
      ((Operator) operators.get(i)).validate(sink, userData);
    }
  }
