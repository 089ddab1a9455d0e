/*
 * Common contract of filter atoms: key, id and type, evaluation against a value, validation into a
 * MessageSink, and visitor dispatch.
 */
package org.quademex.wck.filter;

public interface Atom {
  public String getKey();
  public String getId();
  public String getType();
  public Object evaluate(Object value) throws Exception;
  public void validate(MessageSink sink, Object value) throws Exception;
  void visit(Visitor visitor) throws Exception;
}
