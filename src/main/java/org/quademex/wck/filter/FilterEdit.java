/*
 * Composite web bean that edits a Filter through three TreeViews: one showing the filter's
 * operator tree, one listing operators that may be added, and one listing operands for a chosen
 * slot of a leaf operator. Focusing an entry in either catalogue tree inserts that atom; focusing
 * a filter node makes it the filter's actual operator. The filter, the open operand slot and the
 * clipboard string live in the request Memento, restored in burden and saved in relieve. Web
 * methods act on the actual operator, and prepareEnviroment validates the filter on each render
 * and pushes a PageData for the templates.
 */
package org.quademex.wck.filter;

import java.util.Map;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.ArgumentSource;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.Memento;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wbeans.event.GenericEventListener;
import org.quademex.wbeans.impl.AbstractCompositeWBean;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;
import org.quademex.wck.tree.TreeView;

public class FilterEdit extends AbstractCompositeWBean {

  /**
   * Values pushed onto the template environment by prepareEnviroment. The operand fields stay null
   * unless an operand slot is open, and the parameter fields stay null unless that operand is
   * parametrized.
   */
  static public class PageData {
    public Object actualOperator;
    public MessageSink.Message[] messages;
    public String parameter;
    public Object actualOperand;
    public Map parameterValues;
    public String editor;
    public boolean hasError;
  };

  protected TreeView filterView;
  protected FilterTreeModel filterModel;

  protected TreeView operatorView;
  protected AtomTreeModel operatorModel;

  protected Filter filter;
  protected TreeView operandView;

  protected AtomTreeModel operandModel;
  /**
   * Index of the operand slot being edited in the actual leaf operator; -1 means none.
   */
  protected int actualOperand;

  /**
   * Serialized operator produced by cut or copy and consumed by paste; it is kept across requests
   * in the memento.
   */
  protected String clipboard;

  protected void initComponents() {
    super.initComponents();

    ((AbstractWBean)this).setDefaultTemplate("components/wck/FilterEdit/main.tfs");

    filterModel = new FilterTreeModel();
    filterView = new TreeView();
    filterView.setModel(filterModel);
    ((AbstractWBean)filterView).setName("filterView");
    ((AbstractWBean)filterView).setDefaultTemplate("components/wck/FilterEdit/filterView.tfs");
    filterView.setShowRoot(true);
    addChild(filterView);
    filterView.addItemFocusedListener(
      new GenericEventListener() {
        public void eventOccured(GenericEvent event) throws Exception {
          if(filter == null)
            return;

          // A focus cleared to null clears the actual operator. Any focus change closes the
          // operand slot; operandModel picks up the -1 at the next burden.
          String focused = filterView.getFocused();
          filter.setActualOperator(focused == null ? null : filter.findOperator(focused));
          actualOperand = -1;

        }
      }
    );

    operatorModel = new AtomTreeModel(true);
    operatorView = new TreeView();
    ((AbstractWBean)operatorView).setName("operatorView");
    operatorView.setModel(operatorModel);
    ((AbstractWBean)operatorView).setDefaultTemplate("components/wck/FilterEdit/operatorView.tfs");
    addChild(operatorView);
    operatorView.addItemFocusedListener(
      new GenericEventListener() {
        public void eventOccured(GenericEvent event) throws Exception {
          // Focusing a catalogue entry is the add gesture, checked in addOperator against the
          // actual operator.
          addOperator(event);
        }
      }
    );

    operandModel = new AtomTreeModel(false);
    operandView = new TreeView();
    ((AbstractWBean)operandView).setName("operandView");
    ((AbstractWBean)operandView).setDefaultTemplate("components/wck/FilterEdit/operandView.tfs");
    operandView.setModel(operandModel);
    addChild(operandView);
    operandView.addItemFocusedListener(
      new GenericEventListener() {
        public void eventOccured(GenericEvent event) throws Exception {
          // Same gesture for operands, applied to the open slot.
          addOperand(event);
        }
      }
    );

  }

  /**
   * Delegates to the three views; filter, actualOperand and clipboard are left untouched.
   */
  public void clear() {
    filterView.clear();
    operandView.clear();
    operatorView.clear();
  }
  
  protected AtomTreeNode selectedOperator() {
    // Maps the focused id in the operator view back to its catalogue node. The model refetches its
    // map, so an id that is no longer offered yields null.
    String op = operatorView.getFocused();
    if (op == null)
      return null;
    Map m = operatorModel.getNodes();
    if (m == null)
      return null;
    return (AtomTreeNode)m.get(op);
  }

  protected AtomTreeNode selectedOperand() {
    String op = operandView.getFocused();
    if (op == null)
      return null;
    Map m = operandModel.getNodes();
    if (m == null)
      return null;
    return (AtomTreeNode)m.get(op);
  }

  public void burden(Context ctx) throws Exception {
    // Restores what relieve saved, defaulting to no filter, slot -1 and no clipboard. The filter
    // and slot reach the models before super.burden runs.
    Memento mem = ((AbstractWBean)this).pickMemento(ctx);
    setFilter((Filter)mem.get("filter", null));
    actualOperand = mem.getInt("actualOperand", -1);
    operandModel.setOperand(actualOperand);
    clipboard = mem.getString("clipboard", null);

    super.burden(ctx);
  }

  public void relieve(Context ctx) {
    super.relieve(ctx);
    // Saved after super.relieve, so the next burden sees this request's final filter, slot and
    // clipboard.
    Memento mem = ((AbstractWBean)this).pickMemento(ctx);
    mem.set("filter", filter);
    mem.setInt("actualOperand", actualOperand);
    mem.setString("clipboard", clipboard);
  }

  public void addOperator(GenericEvent e) {
    if (filter == null)
      return;

    AtomTreeNode sn = selectedOperator();
    if (sn == null)
      return;
          
    if (!canAddOperator(sn))
      return;
    
    // The first insertion becomes the root, and focus is not moved. Later ones go under the actual
    // compound operator, and the new node is focused in filterView and made actual so that later
    // commands act on it.
    if (filter.getRoot() == null) {
      filter.setRoot(filter.getDomain().createOperator(sn.getAtomKey()));
    }
    else {
      Operator no = filter.getDomain().createOperator(sn.getAtomKey());
      String id = filter.addOperator(filter.getActualCompoundOperator(), no);
      filterView.setFocused(id);
      filter.setActualOperator(no);
    }  
  }

  public void addOperand(GenericEvent e) {
    if (filter == null)
      return;

    AtomTreeNode sn = selectedOperand();
    // Operands can only be placed while a leaf operator is actual.
    LeafOperator lo = filter.getActualLeafOperator();
    if (sn == null || lo == null)
      return;
          
    if (!filter.getDomain().canAddOperand(lo, sn.getAtomKey()))
      return;
    
    Operand o = filter.getDomain().createOperand(sn.getAtomKey());
    // Replaces the operand in the open slot. A parametrized operand keeps the slot open so
    // prepareEnviroment shows its editor; otherwise the slot is reset to -1.
    filter.changeOperand(lo, actualOperand, o);
    if (!o.isParametrized())
      actualOperand = -1;
  }

  /**
   * Beyond the root rule below, the domain decides for the actual compound operator. With no root
   * yet, any actual operator, or none, passes on to that check.
   */
  private boolean canAddOperator(AtomTreeNode sn) {
    Operator ao = filter.getActualOperator();
    // Once a root exists, new operators can only go below a compound operator
    if (!(ao instanceof CompoundOperator)) {
      if (filter.getRoot() != null)
        return false;
    }
    
    if (sn == null ||
      !filter.getDomain().canAddOperator(filter.getActualCompoundOperator(), sn.getAtomKey()))       
      return false;
    return true;
  }
  
  /**
   * editOperand and parametrize are handled regardless of selection. The operator commands run
   * only while an actual operator exists. Each handled method returns true, and anything else
   * falls through to super.
   */
  @Override
  protected boolean executeWebMethod(Context ctx, String method) throws Exception {
    ArgumentSource src = ctx.getArgumentSource();
    if ("editOperand".equals(method)) {
      String id = src.getString("operatorId");
      int pos = src.getInt("pos");
      editOperand(id, pos);
      return true;
    }
    else if ("parametrize".equals(method)) {
      Operand o = filter.findOperand(src.getString("id"));
      // An unknown operand id is still reported as handled.
      if (o == null)
        return true;
      filter.parametrizeOperand(o, src.getString("parameter"));
      // Closes the operand slot once its parameter is set.
      actualOperand = -1;
      return true;
    }

    Operator so = filter.getActualOperator(); 
    if (so != null) {
      if ("remove".equals(method)) {
        filter.removeOperator(so);
        return true;
      }
      if ("moveUp".equals(method)) {
        filter.moveOperatorUp(so);
        return true;
      }
      if ("moveDown".equals(method)) {
        filter.moveOperatorDown(so);
        return true;
      }
      if ("cut".equals(method)) {
        clipboard = filter.cutOperator(so);
        return true;
      }
      if ("copy".equals(method)) {
        clipboard = filter.copyOperator(so);
        return true;
      }
      if ("paste".equals(method)) {
        // Paste only targets a compound operator; otherwise the request is consumed without
        // change. The clipboard is kept for further pastes.
        if (clipboard != null && so instanceof CompoundOperator) {
          filter.pasteOperator((CompoundOperator)so, clipboard);
        }
        return true;
      }
    }
    
    return super.executeWebMethod(ctx, method);
  }

  /**
   * Focuses the operator in filterView, makes it actual and opens slot pos. operandModel also gets
   * pos so the operand view lists candidates for that slot in this same request.
   */
  private void editOperand(String operatorId, int pos) {
    filterView.setFocused(operatorId);
    filter.setActualOperator(filter.findOperator(operatorId));
    actualOperand = pos;
    operandModel.setOperand(pos);
  }

  @Override
  protected void finishEnvironment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) {
    super.finishEnvironment(ctx, env, parameters, tpl, part);
  }

  @Override
  protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) throws Exception {
    // Nothing is pushed while no filter is set.
    if (filter != null) {
      PageData pd = new PageData();

      // Validated afresh on each render with a null context. The same sink goes to filterModel so
      // tree rows are adapted against current errors.
      MessageSink msgs = filter.validate(null);
      filterModel.setMessageSink(msgs);
      pd.actualOperator = filter.getAdapter().adaptOperator(msgs, filter.getActualOperator(), true);
      pd.messages = msgs.getMessages();

      LeafOperator lo = filter.getActualLeafOperator();
      // Operand details appear only when a leaf operator is actual and a slot is open. For
      // example, actualOperand 1 adapts the second operand and, if it is parametrized, adds its
      // editor, parameter and parameter values.
      if (lo != null && actualOperand >= 0) {
        Operand op = (Operand)lo.getOperands().get(actualOperand);
        pd.actualOperand = filter.getAdapter().adaptOperand(msgs, lo, actualOperand, true);
        if (op != null && op.isParametrized()) {
          pd.editor = filter.getAdapter().operandEditor(op);
          pd.parameter = op.getParameter();
          pd.parameterValues = filter.getAdapter().operandParameters(op);
        }
      }
      
      pd.hasError = !msgs.isEmpty();
      ((EvaluationEnvironment)env).pushValue(pd);
    }

    super.prepareEnviroment(ctx, env, parameters, tpl, part);
  }

  public Filter getFilter() {
    return filter;
  }

  /**
   * Each model keeps its own reference, so replacing the filter must go through here.
   */
  public void setFilter(Filter filter) {
    this.filter = filter;
    filterModel.setFilter(filter);
    operatorModel.setFilter(filter);
    operandModel.setFilter(filter);
  }

  
}
