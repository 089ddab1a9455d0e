/*
 * Renders a filter tree as SQL condition text, appending every piece to one shared buffer that
 * getQuery returns. Compound operators wrap their children in parentheses joined by their key.
 * Leaf operators write an operand, a comparison symbol and a second operand. Operands write either
 * a column key or a literal. Each operator visit writes its own children, so the text follows the
 * order of the children lists.
 */
package org.quademex.wck.filter.sql;

import java.util.List;

import org.quademex.wck.filter.CompoundOperator;
import org.quademex.wck.filter.LeafOperator;
import org.quademex.wck.filter.Operand;
import org.quademex.wck.filter.Operator;
import org.quademex.wck.filter.Visitor;

public class AssembleSqlQueryVisitor implements Visitor
  {
  /**
   * Never cleared, so a second walk with the same instance appends after the first query.
   */
  StringBuffer out;

  public AssembleSqlQueryVisitor()
    {
    out = new StringBuffer();
    }

  public String getQuery()
    {
    return out.toString();
    }

  public boolean visit(Operand o) throws Exception
    {
    SqlOperand s = (SqlOperand) o;
    if (s.parametrized)
      {
      // Numbers go in unquoted after parsing, so a parameter that is not a whole number throws
      // NumberFormatException before it reaches the query.
      if (s.numeric)
        out.append(Long.parseLong(s.getParameter()));
      else
        {
        // quotes inside the value are doubled so the literal cannot end early
        String p = s.getParameter();
        out.append('\'');
        out.append(p == null ? p : p.replace("'", "''"));
        out.append('\'');
        }
      }
    else
      out.append(s.getKey());
    return true;
    }

  public boolean visit(LeafOperator o) throws Exception
    {
    // Leaves of any other arity write nothing here.
    if (o.arity() == 2)
      {
      Operand a = (Operand) o.getOperands().get(0), b = (Operand) o.getOperands().get(1);
      if (a == null || b == null)
        return false;
      a.visit(this);
      out.append(' ');
      if (o.getKey().equals("GT"))
        out.append(">");
      if (o.getKey().equals("GTE"))
        out.append(">=");
      if (o.getKey().equals("LT"))
        out.append("<");
      if (o.getKey().equals("LTE"))
        out.append("<=");
      if (o.getKey().equals("EQ"))
        out.append("=");
      if (o.getKey().equals("NEQ"))
        out.append("!=");
      if (o.getKey().equals("LIKE"))
        out.append("like");
      out.append(' ');
      b.visit(this);
      return false;
      }
    return true;
    }

  public boolean visit(CompoundOperator o) throws Exception
    {
    if (o.getKey().equals("NOT"))
      out.append(' ').append("NOT");
    // Example: AND over two leaves gives "(  T.A > 5 AND T.B = 'it''s')", and NOT over one leaf
    // gives " NOT(  T.A > 5)".
    out.append('(');
    List c = o.getOperators();
    boolean first = true;
    for (int i = 0; i < c.size(); i++)
      {
      // The key goes only between children, never before the first, so a one-child AND is just
      // that child in parentheses.
      out.append(' ');
      if (!first)
        out.append(o.getKey());
      out.append(' ');
      ((Operator) c.get(i)).visit(this);
      first = false;
      }
    out.append(')');
    return false;
    }
  }
