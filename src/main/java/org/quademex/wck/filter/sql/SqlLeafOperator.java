/*
 * Evaluates a two-operand comparison against the current row. Both operands are evaluated first,
 * then the key picks equality, ordering or LIKE matching. Results are Boolean or null, where null
 * means the comparison could not be made, and compound parents treat null as false.
 */
package org.quademex.wck.filter.sql;

import java.util.regex.Pattern;

import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.spi.AbstractLeafOperator;

public class SqlLeafOperator extends AbstractLeafOperator
  {

  public SqlLeafOperator(String key)
    {
    super(key, 2);
    }

  public Object evaluate(Object userData) throws Exception
    {
    Object a = operands[0].evaluate(userData);
    Object b = operands[1].evaluate(userData);
    // null EQ null is TRUE.
    if ("EQ".equals(getKey()))
      return eq(a, b) ? Boolean.TRUE : Boolean.FALSE;
    if ("NEQ".equals(getKey()))
      return eq(a, b) ? Boolean.FALSE : Boolean.TRUE;
    // Ordering returns null when either side is null or not Comparable. Mixed classes, such as a
    // Long against a String, make compareTo throw ClassCastException.
    if ("LT".equals(getKey()))
      return cmp(a, b, true, false);
    if ("LTE".equals(getKey()))
      return cmp(a, b, true, true);
    if ("GT".equals(getKey()))
      return cmp(a, b, false, false);
    if ("GTE".equals(getKey()))
      return cmp(a, b, false, true);
    if ("LIKE".equals(getKey()))
      return a == null || b == null ? null : Boolean.valueOf(like(a.toString(), b.toString()));
    // Unknown keys yield null.
    return null;
    }

  /**
   * Matches as SQL's LIKE does: '%' stands for any text, '_' for one character, and a backslash
   * takes the next character as it is.
   */
  private boolean like(String s, String pattern)
    {
    // Example: pattern "a\_%" becomes quote("a"), quote("_"), ".*", so it matches "a_xyz" but not
    // "abxyz". Every other character is quoted, so regex symbols such as '.' stay literal.
    StringBuffer re = new StringBuffer();
    for (int i = 0; i < pattern.length(); i++)
      {
      char c = pattern.charAt(i);
      // A backslash at the very end has nothing to escape and is matched as a literal backslash.
      if (c == '\\' && i + 1 < pattern.length())
        re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      else
        re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      }
    // matches() needs the whole string to fit, and DOTALL lets '%' span line breaks.
    return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
    }

  private boolean eq(Object a, Object b)
    {
    if (a == null && b == null)
      return true;
    if (a == null || b == null)
      return false;
    return a.equals(b);
    }

  private Boolean cmp(Object a, Object b, boolean lt, boolean eq)
    {
    if (!(a instanceof Comparable))
      a = null;
    if (!(b instanceof Comparable))
      b = null;
    if (a == null || b == null)
      return null;
    int i = ((Comparable) a).compareTo((Comparable) b);
    if (i == 0)
      {
      if (eq)
        return Boolean.TRUE;
      return Boolean.FALSE;
      }
    // Example for GTE (lt false, eq true): 7 against 5 gives i > 0, so (i < 0) == lt holds and the
    // result is TRUE; 5 against 5 returns TRUE through eq.
    if ((i < 0) == lt)
      return Boolean.TRUE;
    return Boolean.FALSE;
    }

  public void validate(MessageSink sink, Object userData) throws Exception
    {
    for (int i = 0; i < operands.length; i++)
      if (operands[i] != null)
        operands[i].validate(sink,userData);
    // At most one NULL_OPERAND message is added, however many operands are missing.
    for (int i = 0; i < operands.length; i++)
      if (operands[i] == null)
        {
        sink.comply(this, "MSG.NULL_OPERAND");
        break;
        }
    }
  }
