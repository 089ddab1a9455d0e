/*
 * Contract for an editable filter: an operator tree under getRoot, with its DataDomain and
 * UIAdapter, string serialization, validation into a MessageSink and lookup by id. Edits return
 * the ids of new nodes. The actual operator is the selection that the compound and leaf getters
 * are read from. Cut and copy return the string that pasteOperator takes.
 */
package org.quademex.wck.filter;

public interface Filter {

  Operator getRoot();
  void setRoot(Operator root);

  DataDomain getDomain();
  UIAdapter getAdapter();

  String serialize();
  void deserialize(String string) throws Exception;

  void visit(Visitor visitor) throws Exception;
  MessageSink validate(Object ctx) throws Exception;

  Operator findOperator(String id);
  Operand findOperand(String id);
  void parametrizeOperand(Operand oper, String param);
  String addOperator(CompoundOperator onto, Operator operator);
  String changeOperand(LeafOperator onto, int position, Operand operand);

  void setActualOperator(Operator operator);
  Operator getActualOperator();
  CompoundOperator getActualCompoundOperator();
  LeafOperator getActualLeafOperator();

  void removeOperator(Operator operator);
  void moveOperatorUp(Operator operator);
  void moveOperatorDown(Operator operator);
  String cutOperator(Operator operator);
  String copyOperator(Operator operator);
  boolean pasteOperator(CompoundOperator onto, String clipboard) throws Exception;

}
