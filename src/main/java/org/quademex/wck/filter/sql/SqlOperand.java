/*
 * Holds one filter operand: either a table column read from the current ResultSet, or a literal
 * whose key contains ':' and whose text comes from getParameter. The JDBC type fixed at creation
 * decides whether values are handled as Long or as strings, both when evaluating and when
 * validating.
 */
package org.quademex.wck.filter.sql;

import java.sql.ResultSet;
import java.sql.Types;

import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.spi.AbstractOperand;

public class SqlOperand extends AbstractOperand
  {
  /**
   * Package-visible so the visitor and the data domain read them directly.
   */
  boolean parametrized, numeric;
  int type;
  public SqlOperand(String key, int type)
    {
    super(key);
    this.type=type;
    parametrized = key.indexOf(':') >= 0;
    numeric =
      type == Types.BIGINT
        || type == Types.INTEGER
        || type == Types.SMALLINT
        || type == Types.TINYINT;
    }

  /**
   * @return Returns the parametrized.
   */
  public boolean isParametrized()
    {
    return parametrized;
    }

  public Object evaluate(Object userData) throws Exception
    {
    if (!parametrized)
      {
      // Numeric values are compared as Long, whatever class the column's driver gives.
      Object v = ((ResultSet) userData).getObject(getKey());
      return numeric && v instanceof Number ? new Long(((Number) v).longValue()) : v;
      }
    else if (!numeric)
      return getParameter();
    else
      return new Long(Long.parseLong(getParameter()));
    }

  public void validate(MessageSink sink, Object userData) throws Exception
    {
    if (numeric && parametrized)
      try
        {
        // Only checks that the text parses, so a value such as "12a" is reported; string literals
        // are never checked.
        Integer.parseInt(getParameter());
        }
      catch (NumberFormatException m)
        {
        sink.comply(this, "MSG.OPERAND_NOT_A_NUMBER");
        }
    }
  }
