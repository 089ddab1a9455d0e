/*
 * Turns operators, operands and catalogue tree nodes into plain data objects for display, taking
 * names and message texts from a resource bundle by key. Each object's image path is imagePath, a
 * slash, the key in lower case and ".gif", e.g. "img/gte.gif". Error flags come from the
 * MessageSink filled during validation. Message keys are translated only when detail is asked for.
 */
package org.quademex.wck.filter.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.quademex.wbeans.WBeans;
import org.quademex.wck.filter.AtomTreeNode;
import org.quademex.wck.filter.CompoundOperator;
import org.quademex.wck.filter.LeafOperator;
import org.quademex.wck.filter.MessageSink;
import org.quademex.wck.filter.Operand;
import org.quademex.wck.filter.Operator;
import org.quademex.wck.filter.UIAdapter;

public class SqlUIAdapter implements UIAdapter
  {
  ResourceBundle bundle;
  String imagePath;

  public static class OperatorData
    {
    public String name, key, id, image;
    public boolean compound, enabled;
    public String operands, errors[];
    public boolean hasError;
    public Object userData;
    }

  public static class OperandData
    {
    public Object userData;
    public String name, id, key, image;
    public boolean hasError;
    public String errors[];
    }

  public SqlUIAdapter(ResourceBundle bundle, String imagePath)
    {
    this.bundle=bundle;
    this.imagePath=imagePath;
    // Without a bundle, the packaged operators bundle is loaded.
    if (bundle==null)
    		this.bundle=ResourceBundle.getBundle("org.quademex.wck.filter.sql.operators");
    }

  public Object adaptOperator(MessageSink sink, Operator o, boolean detail)
    {
    if (o == null)
      return null;
    OperatorData d = new OperatorData();
    // Every key shown must exist in the bundle, or getString throws MissingResourceException.
    d.name = bundle.getString(o.getKey());
    d.key = o.getKey();
    d.id = o.getId();
    d.image = imagePath + "/" + d.key.toLowerCase() + ".gif";
    d.compound = o instanceof CompoundOperator;
    d.hasError = sink.hasError(o);
    // A leaf is flagged when any of its operands has an error, so a wrong operand also marks its
    // operator.
    if (!d.compound)
      {
      LeafOperator lo = (LeafOperator) o;
      for (int i = 0; i < lo.getOperands().size(); i++)
        {
        Operand op = (Operand) lo.getOperands().get(i);
        d.hasError = d.hasError || (op != null && sink.hasError(op));
        }
      }
    if (d.hasError)
    	if (detail)
			{
			if (!d.compound)
				{
				LeafOperator lo = (LeafOperator) o;
				ArrayList m = new ArrayList();
				// Operator messages come first, then each non-null operand's messages in position
				// order; compound operators list only their own.
				m.addAll(Arrays.asList(sink.getMessagesFor(o)));
				for (int i = 0; i < lo.getOperands().size(); i++)
					{
					Operand op = (Operand) lo.getOperands().get(i);
					if (op != null)
						m.addAll(Arrays.asList(sink.getMessagesFor(op)));
					}
				d.errors = translate((String[]) m.toArray(WBeans.EMPTY_STRING_ARRAY));
				}
			else
				d.errors = translate(sink.getMessagesFor(o));
			}
    return d;
    }
  public Map operandParameters(Operand o)
  	{
  	//nothing for now
  	return null;
  	}

  public String operandEditor(Operand o)
  	{
	// Every operand is edited with the same "input" editor.
	return "input";
  	}


  public Object adaptOperatorNode(AtomTreeNode node)
    {
    if (node == null)
      return null;
    OperatorData d = new OperatorData();
    d.name = bundle.getString(node.getAtomKey());
    d.key = node.getAtomKey();
    d.id = node.getId();
    d.userData=node.getUserData();
    d.image = imagePath + "/" + d.key.toLowerCase() + ".gif";
    // STD and COMP are only group headings, so they are shown but disabled.
    d.enabled = !"COMP".equals(d.key) && !"STD".equals(d.key);
    return d;
    }

  public Object adaptOperandNode(AtomTreeNode node)
    {
    if (node == null)
      return null;
    OperandData d = new OperandData();
    d.key = node.getAtomKey();
    // Literal entries get a bundle name; columns show their "table.column" key as it is.
    d.name = d.key.indexOf(':') >= 0 ? bundle.getString(d.key) : node.getAtomKey();
    d.id = node.getId();
    d.userData=node.getUserData();
    return d;
    }

  private String[] translate(String[] str)
    {
    // Null or empty input gives the shared empty array rather than null.
    if (str == null || str.length < 1)
      return WBeans.EMPTY_STRING_ARRAY;
    String[] ret = new String[str.length];
    for (int i = 0; i < ret.length; i++)
      ret[i] = bundle.getString(str[i]);
    return ret;
    }

  public Object adaptOperand(MessageSink msgs,LeafOperator operator, int pos, boolean detail)
    {
    if (operator == null)
      return null;
    OperandData d = new OperandData();
    List ops = operator.getOperands();
    // pos must be a valid index into the operand list.
    SqlOperand o = (SqlOperand) ops.get(pos);
    // An unset position still returns data, named by the MSG.OPERAND_NOT_SET text, with no key, id
    // or image.
    if (o != null)
      {
      d.key = o.getKey();
      // Literals show their parameter in quotes, e.g. 42 as "'42'".
      if (o.isParametrized())
        d.name = "'" + o.getParameter() + "'";
      else
        d.name = d.key;
      d.id = o.getId();
      d.image = imagePath + "/" + d.key.toLowerCase() + ".gif";
      d.hasError = msgs.hasError(o);
      if (detail)
      	if (d.hasError)
      		d.errors = translate(msgs.getMessagesFor(o)); 
      }
    else
      d.name = bundle.getString("MSG.OPERAND_NOT_SET");
    return d;
    }

  }
