package org.quademex.wck.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.conformers.AbstractConformSequence;
import org.quademex.tfs.conformers.BooleanConformer;
import org.quademex.tfs.conformers.IntegerConformer;
import org.quademex.tfs.conformers.StringConformer;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.tfs.parser.Statement;
import org.quademex.wbeans.Address;
import org.quademex.wbeans.ArgumentSource;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.Memento;
import org.quademex.wbeans.WBeans;
import org.quademex.wbeans.event.ExternalDataHelper;
import org.quademex.wbeans.event.ExternalDataListener;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wbeans.event.GenericEventHelper;
import org.quademex.wbeans.event.GenericEventListener;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

/**
 * Tree view.
 * <br/><br/>
 * Normal and expanded nodes are rendered differently 
 * (often referred to as folders and open folders)
 * while leaves are rendered like items without children.
 * <br/>
 * For rendering a tree, template should contain of following parts.
 * <br/>
 * treeStart and treeEnd are invoked only once when tree rendering starts
 * and when tree rendering ends. They can be used to render "table" start and
 * end tags.
 * nodeStart and nodeEnd are used in a similar fashion, but they are
 * invoked on each node. Node body is instantiated by template enveloped by
 * nodeStart and nodeEnd.
 * <br/>
 * If your tree model produces huge trees with deep recursion problem
 * you can limit it number of recursion levels to render by setting 'recursionLimit'
 * property. Zero (0) means 'no limit'
 * <br/>
 * setupNodeVariables is internal method used by tree view. You can override it
 * to provide special variables used by your node part. 
 * <br/>
 * The node parts can also have numbered alter egos, eg.
 * <br/>
 * nodeStart0,nodeEnd0 for top root level,
 * <br/>
 * nodeStart1,nodeEnd1 for level #1,
 * etc. This allows you to render different parts of your tree differently,
 * but it must be handled within html file (see below).
 * <br/>
 * <br/>
 * nodeNamingLimit: if non zero, node parts are suffixed by level number
 * but only for levels less than given number. When recurssion level of
 * rendered tree is not less than this limit, original nodeStart, nodeEnd
 * parts are rendered. In other words, when TreeView.nodeNamingLimit=3, 
 * parts nodeStart0, nodeEnd0, nodeStart1, nodeEnd1, nodeStart2, 
 * nodeEnd2 are rendered. Other parts use using nodeStart, nodeEnd, 
 * ignoring levels.
 * <br/>
 * Example html:
 * <br/><br/>
 * &lt;-- treeStart --&gt;&lt;table&gt;&lt;-- /treeStart --&gt;<br/>
 * &lt;-- nodeStart --&gt;&lt;tr&gt;&lt;td&gt;&lt;-- /nodeStart --&gt;<br/>
 * <br/>
 * ..&lt;button&gt;&lt;img src="&lt;%-_nodeType%&gt;" onclick="..."&gt;&lt;/button&gt;..<br/>
 * <br/>
 * &lt;-- nodeBody --&gt;&lt;-- /nodeBody --&gt;<br/> 
 * <br/>
 * &lt;-- nodeEnd --&gt;&lt;/td&gt;&lt;/tr&gt;&lt;-- /nodeEnd --&gt;<br/>
 * &lt;-- treeEnd --&gt;&lt;/table&gt;&lt;-- /treeEnd --&gt;<br/>
 * <br/>
 *
 */
public class TreeView extends AbstractWBean {

	public static final GenericEvent.Type EVENT_ITEM_FOCUSED=new GenericEvent.Type("Tree view's item was focused");


	public static final String PART_TREE_START = "treeStart";
	public static final String PART_TREE_END = "treeEnd";
	public static final String PART_NODE_START = "nodeStart";
	public static final String PART_NODE_END = "nodeEnd";
	public static final String PART_NODE_BODY = "nodeBody";

	// variable prefix
	private static final String VARIABLE_PREFIX = "_";

	public static final Integer NODE_LEAF=new Integer(0);
	public static final Integer NODE_COLAPSED_FOLDER=new Integer(1);
	public static final Integer NODE_EXPANDED_FOLDER=new Integer(2);

	public static final Integer SPACE_NONE=new Integer(0);
	public static final Integer SPACE_CONTINUE = new Integer(1);
	public static final Integer SPACE_LAST=new Integer(2);
	public static final Integer SPACE_CROSS=new Integer(3);


	protected TreeModel model;
	protected int recursionLimit;
	protected String root;
	protected int nodeNamingLimit;
	protected boolean renderInvisible;
	protected boolean showRoot;
	protected boolean multiselect;

	protected HashSet expandedNodes;
	protected HashSet selectedNodes;
	protected String focusedNode;

	private GenericEventHelper focusListeners=new GenericEventHelper();
	private ExternalDataHelper externalDecoratorListener=new ExternalDataHelper();

	private String [] focusPath;

	private String displayRoot;

	private PartStatement treeStart; 
	private PartStatement treeEnd;
	private PartStatement nodeStart;
	private PartStatement nodeEnd;

	private TemplateData templateData;
	private PartStatement part;


/*
 * Variables available while in node:
 */	
	private StringConformer id; 
	private StringConformer parentId; 
	private IntegerConformer level; 
	private BooleanConformer expanded; 
	private BooleanConformer visible; 
	private BooleanConformer selected;  
	private BooleanConformer focused;  
	private BooleanConformer onFocusPath; 
	private BooleanConformer leaf; 
	private BooleanConformer firstSibling; 
	private BooleanConformer lastSibling; 
	private IntegerConformer nodeType;
	SpacesConformer spaces;
	Integer [] spaceArray;
	int spaceCount;

	public TreeView(){

	}

	public void remove(String id){
		// Focus is cleared before the id is dropped from the sets, so a removed node cannot stay
		// focused.
		if(id.equals(focusedNode)) setFocused(null);
		if(expandedNodes!=null) expandedNodes.remove(id);
		if(selectedNodes!=null) selectedNodes.remove(id);
	}

	public void clear(){
		setFocused(null);
		unselectAll();
		collapseAll();
		if(model!=null) model.clear();
	}

	/**
	 * Clears the focus and removes from selection and expanded sets all
	 * nodes for which TreeModel returns no data.
	 * @param ctx
	 */
	public void synchronize(Context ctx)throws Exception{
		if(model==null) return;
		// Only ids the model no longer resolves are dropped. Iterator.remove is used so the sets
		// can be pruned while iterating over them.
		if(focusedNode!=null && model.getData(ctx, focusedNode)==null) setFocused(null);
		for(Iterator it=selectedNodes.iterator();it.hasNext();) {
			String element = (String)it.next();
			if(model.getData(ctx,element)==null) it.remove();
		}
		for(Iterator it=expandedNodes.iterator();it.hasNext();) {
			String element = (String)it.next();
			if(model.getData(ctx,element)==null) it.remove();
		}
	}

	public void burden(Context ctx){
		Address addr=ctx.getAddress();
		// The memento address must match the one used in relieve, or the expanded, selected and
		// focused state saved there is not found.
		addr=addr.derive(3).changeTarget(this);
		Memento mem=ctx.getMementoManager().getMemento(addr);
		expandedNodes=(HashSet)mem.get("expandedNodes",null);
		selectedNodes=(HashSet)mem.get("selectedNodes",null);
		focusedNode=mem.getString("focusedNode",null);
		// Missing mementos yield empty sets, so the expand and select methods can rely on non-null
		// sets between burden and relieve.
		if(expandedNodes==null)expandedNodes=new HashSet();
		if(selectedNodes==null)selectedNodes=new HashSet();
	}

	public void relieve(Context ctx){
		Address addr=ctx.getAddress();
		addr=addr.derive(3).changeTarget(this);
		Memento mem=ctx.getMementoManager().getMemento(addr);
		mem.set("expandedNodes", expandedNodes);
		mem.set("selectedNodes", selectedNodes);
		mem.setString("focusedNode", focusedNode);
		// After relieve the state lives only in the memento. Calls that touch the sets, before the
		// next burden, would dereference null.
		focusedNode=null;
		selectedNodes=null;
		expandedNodes=null;
	}

	public void expand(String nodeId) {
		expandedNodes.add(nodeId);
	}

	public void collapse(String nodeId) {
		expandedNodes.remove(nodeId);
	}

	public void expandAll(Context ctx) {
		recursivelyAddToSet(ctx,expandedNodes,root);
	}

	private void recursivelyAddToSet(Context ctx,HashSet nodes, String node) {
		if(model==null) return;
		try{
			// A null node stands for the model root, so expandAll and selectAll cover the whole
			// model when no root is configured.
			if(node==null) node=model.getRoot(ctx);
			nodes.add(node);
			int count = model.getChildCount(ctx,node);
			for (int i=0;i<count;i++) {
				String child=model.getChild(ctx,node,i);
				// Any exception from the model ends the walk silently. Nodes already added stay in
				// the set.
				if(child!=null) recursivelyAddToSet(ctx,nodes,child);
			}
		}catch(Exception e){}
	}

	public void collapseAll() {
		expandedNodes.clear();
	}

	public boolean isExpanded(String nodeId) {
		return expandedNodes.contains(nodeId);
	}

	public void select(String nodeId) {
		selectedNodes.add(nodeId);
	}

	public void selectAll(Context ctx) {
		recursivelyAddToSet(ctx,selectedNodes,root);
	}

	public void unselect(String nodeId) {
		selectedNodes.remove(nodeId);
	}

	public void unselectAll() {
		selectedNodes.clear();
	}

	public boolean isSelected(String nodeId) {
		return selectedNodes.contains(nodeId);
	}

	/**
	 * Returns set of item identifiers selected in tree view.
	 */
	public Set getSelection() {
		return selectedNodes;
	}

	/**
	 * Sets the selection. After execution selectedNodes
	 * contains exactly the items of sel.
	 * @param sel
	 */
	public void setSelection(Set sel) {
		selectedNodes.clear();
		// The content of sel is copied, so later changes to sel do not affect the view.
		// getSelection returns the live set itself.
		selectedNodes.addAll(sel);
	}

	public void focus(Context ctx,String nodeId,boolean toggleSelection) throws Exception{
		setFocused(nodeId);
		// Listeners are notified before the selection changes, so during the event the selection
		// still holds its previous state.
		focusListeners.fireEvent(this,ctx,EVENT_ITEM_FOCUSED,nodeId);
		if(!toggleSelection) return;
		if(multiselect){
			if(selectedNodes.contains(nodeId)){selectedNodes.remove(nodeId);}
			else{selectedNodes.add(nodeId);}
		}else{
			// In single-select mode, focusing with toggle replaces the whole selection, even when
			// the node was already selected.
			selectedNodes.clear();selectedNodes.add(nodeId);
		}

	}
	
	protected boolean executeWebMethod(Context ctx, String method) throws Exception {
		ArgumentSource args=ctx.getArgumentSource();
		if (method.equals("selectAll")) {
			selectAll(ctx);
			return true;

		} else if (method.equals("unselectAll")) {
			unselectAll();
			return true;

		} else  if (method.equals("expandAll")) {
			expandAll(ctx);
			return true;
		} else  if (method.equals("collapseAll")) {
			collapseAll();
			return true;
		}else  if (method.equals("expandAll")) {
			expandAll(ctx);
			return true;
		}else  if (method.equals("select")) {
			String id=args.getString("id",null,0);
			select(id);
			return true;
		}else  if (method.equals("unselect")) {
			String id=args.getString("id",null,0);
			unselect(id);
			return true;
		}else  if (method.equals("expand")) {
			String id=args.getString("id",null,0);
			expand(id);
			return true;
		}else  if (method.equals("collapse")) {
			String id=args.getString("id",null,0);
			collapse(id);
			return true;
		}else  if (method.equals("focus")) {
			String id=args.getString("id",null,0);
			boolean toggle=args.getBool("toggle",null,0);
			focus(ctx,id,toggle);
			return true;
		} else {
			return super.executeWebMethod(ctx, method);
		}
	}

	private static class SpacesConformer extends AbstractConformSequence{
		int index;
		IntegerConformer value;
		final TreeView treeView;

		SpacesConformer(TreeView view){
			this.treeView=view;
			value=new IntegerConformer(null);
		}
		public boolean asBoolean() {
			return true;
		}
		public Object value() {
			return this.treeView.spaceArray;
		}

		public Object next() throws Exception {
			// Each call reuses one IntegerConformer, so a value returned by next is overwritten by
			// the following call.
			value.set(this.treeView.spaceArray[index++]);
			return value;
		}

		public boolean hasNext() throws Exception {
			// Only the spaceCount slots in use are iterated, not the unused trailing ones.
			if(index< this.treeView.spaceCount) return true;
			else return false;
		}

		public void finish() throws Exception {
		}

		public void start() throws Exception {
			index=0;
		}
	}

	/**
	 * Looks up nodeStart and nodeEnd parts, suffixed by the level number
	 * for levels below nodeNamingLimit.
	 */
	private void updateNodes(int recursionLevel) throws Exception {
		// With no level naming, the unsuffixed parts are looked up once and reused for every
		// level.
		if(nodeNamingLimit==0 && nodeStart!=null) return;
		String suffix="";
		// With nodeNamingLimit=3, levels 0 to 2 use nodeStart0 to nodeStart2, and level 3 and
		// deeper use plain nodeStart.
		if(recursionLevel<nodeNamingLimit) suffix=(new StringBuffer("")).append(recursionLevel).toString();
		// A part is looked up again only when the required name differs from the cached one, which
		// avoids a subpart lookup per node.
		if(nodeStart==null || !nodeStart.name().equals((new StringBuffer("nodeStart")).append(suffix).toString()))
			nodeStart=part.subpart((new StringBuffer("nodeStart")).append(suffix).toString());
		if(nodeEnd==null || !nodeEnd.name().equals((new StringBuffer("nodeEnd")).append(suffix).toString()))
			nodeEnd=part.subpart((new StringBuffer("nodeEnd")).append(suffix).toString());
		// Both parts must exist for every level reached. A template with nodeStart0 but without
		// nodeStart fails once rendering goes past the naming limit.
		if(nodeStart==null || nodeEnd==null){
			throw new Exception(
					(new StringBuffer("Template '")).append(templateData.template.name())
					.append("' can not be used for rendering trees (mandatory node* parts are missing at level ")
					.append(recursionLevel).append(")").toString());
		}				
	}

	/**
	 * Setups all variables that can have an impact on node 
	 * rendering. You can override it.
	 * <br/><br/>
	 * @param nodeId
	 * @param parentNodeId NULL if not available
	 * @param siblingIndex
	 * @param siblingCount
	 * @param childCount
	 * @param recursionLevel
	 * @param nodeExpanded
	 */
	protected void setupNodeVariables(String nodeId, String parentNodeId,boolean vis,int siblingIndex,
			int siblingCount,int childCount, int recursionLevel,boolean nodeExpanded, boolean onfocuspath){
		id.set(nodeId);  
		parentId.set(parentNodeId);  
		firstSibling.set(siblingIndex==0);  
		// For a single child, where siblingCount is 1, both firstSibling and lastSibling are true.
		lastSibling.set(siblingIndex==siblingCount-1);  
		level.set(recursionLevel);   
		expanded.set(nodeExpanded);  
		visible.set(vis);  
		selected.set(selectedNodes.contains(nodeId));  
		focused.set(focusedNode==null?false:focusedNode.equals(nodeId));  
		onFocusPath.set(onfocuspath);  
		Integer nt=NODE_LEAF;
		// A node with children counts as a folder, expanded or collapsed. A node without children
		// is always a leaf, whatever the expanded set says.
		if(childCount>0) nt=nodeExpanded?NODE_EXPANDED_FOLDER:NODE_COLAPSED_FOLDER;
		nodeType.set(nt);
		leaf.set(childCount==0);
	}

	/**
	 * Depthfirst traversal of model
	 */
	private void traverse(Context ctx,WBeanEnvironment env,String id,String parentId,
			boolean parentVisible,
			boolean parentExpanded,
			int recursionLevel,
			int siblingIndex,
			int siblingCount)throws Exception{
		// Levels at or beyond recursionLimit are skipped, with no nodeStart or nodeEnd rendered. A
		// limit of 0 disables the check; with a limit of 2, only levels 0 and 1 render.
		if(recursionLimit!=0 && recursionLevel>=recursionLimit) return;
		Statement end=null;
		// A node is visible when its parent is visible and expanded. Lying on the focus path also
		// makes it visible, so the focused node is always reachable even under collapsed
		// ancestors.
		boolean visibleFlag=(parentVisible && parentExpanded);
		boolean onFocusPath=false;
		for(int i=0;!onFocusPath && i<focusPath.length;i++) 
			if(id.equals(focusPath[i])) onFocusPath=true;
		visibleFlag=visibleFlag || onFocusPath;
		// Invisible nodes and their whole subtree are skipped unless renderInvisible is set. In
		// that case they render with the _visible flag available to the template.
		if(!visibleFlag && !renderInvisible) return;
		boolean nodeExpanded=expandedNodes.contains(id);
		int cnt=model.getChildCount(ctx,id);
		// The variables are set before updateNodes, and nodeStart runs before any child is
		// visited, because children overwrite the same conformers.
		setupNodeVariables(id,parentId,visibleFlag,siblingIndex,siblingCount,cnt,recursionLevel,nodeExpanded,onFocusPath);
		updateNodes(recursionLevel);
		// Values pushed for this node's body are popped back to this mark in the finally block, so
		// a failing part cannot leak node data onto the shared stack.
		int top=((EvaluationEnvironment)env).getStackTop();
		try{
			// renders node own body using variables referencing it:
			Object data=(model==null)?null:model.getData(ctx,id);
			if(data!=null) ((EvaluationEnvironment)env).pushValue(data);
			Object decorator = externalDecoratorListener.fireRetrieveEvent(this, ctx, "decorator",data);
			if(decorator!=null) ((EvaluationEnvironment)env).pushValue("decorator",decorator);
			((EvaluationEnvironment)env).runPart(templateData,nodeStart);
			// The end part is captured here because updateNodes, called by the children, replaces
			// nodeEnd with the part for their own level.
			end=nodeEnd;
		}finally{
			((EvaluationEnvironment)env).popValues(top);
		}

		// The slot above this node's own slot belongs to its parent. It is rewritten from
		// CROSS/LAST to CONTINUE/NONE for the descendants below, before this node's own slot is
		// pushed.
		int mySpaceTop=spaceCount-1;
		if(mySpaceTop>=0) spaceArray[mySpaceTop]=siblingIndex<siblingCount-1?SPACE_CONTINUE:SPACE_NONE;
		// This node claims the next slot in spaceArray, which it fills per child with CROSS, or
		// LAST for the final child. The array must grow to fit before the loop writes into it.
		mySpaceTop=spaceCount++;
		ensureSpaces(mySpaceTop);

		for (int i=0;i<cnt;i++){
			String nid=model.getChild(ctx,id,i);
			spaceArray[mySpaceTop]=i<(cnt-1)?SPACE_CROSS:SPACE_LAST;
			traverse(ctx,env,nid,id,visibleFlag,nodeExpanded,recursionLevel+1,i,cnt);
		}

		// The slot is released, then the variables are restored to this node's values, since the
		// children's traversal overwrote them before nodeEnd runs.
		spaceCount--;
		setupNodeVariables(id,parentId,visibleFlag,siblingIndex,siblingCount,cnt,recursionLevel,nodeExpanded,onFocusPath);
		((EvaluationEnvironment)env).runPart(templateData,end);
	}


	/**
	 * Collects the node ids from the root down to the focused node.
	 */
	private void calculateFocusPath(Context ctx) throws Exception {
		if(focusedNode!=null){
			ArrayList list=new ArrayList();
			String fn=focusedNode;
			while(fn!=null){
				// Ids are prepended while walking up through getParent, so focusPath runs from the
				// topmost ancestor down to the focused node. The walk ends when the model returns
				// null for a parent.
				list.add(0,fn);
				fn=model.getParent(ctx,fn);
			}
			focusPath=(String [])list.toArray(WBeans.EMPTY_STRING_ARRAY);
		}else{
			focusPath=WBeans.EMPTY_STRING_ARRAY;
		}
	}

	protected void configureVariableMap(Map varaibles) {
		varaibles.put(VARIABLE_PREFIX + "id", id=new StringConformer(""));  
		varaibles.put(VARIABLE_PREFIX + "parentId", parentId=new StringConformer(""));  
		varaibles.put(VARIABLE_PREFIX + "level", level=new IntegerConformer(0));   
		varaibles.put(VARIABLE_PREFIX + "expanded", expanded=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "visible", visible=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "selected", selected=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "focused", focused=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "onFocusPath", onFocusPath=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "leaf", leaf=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "nodeType", nodeType=new IntegerConformer(0));
		varaibles.put(VARIABLE_PREFIX + "firstSibling", firstSibling=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "lastSibling", lastSibling=new BooleanConformer(Boolean.FALSE));  
		varaibles.put(VARIABLE_PREFIX + "spaces", spaces=new SpacesConformer(this));  
	}


	public void render(Context ctx,Map parameters) throws Exception{
		if(model==null || !isVisible() ) return;
		WBeanEnvironment env=ctx.getEnvironment();
		String tplName=selectTemplate(ctx);
		templateData=((EvaluationEnvironment)ctx.getEnvironment()).findTemplate(tplName);
		part=((EvaluationEnvironment)ctx.getEnvironment()).findPart(templateData,tplName);
		if(templateData==null) return;
		treeStart=part.subpart(PART_TREE_START);
		treeEnd=part.subpart(PART_TREE_END);
		if(treeStart==null || treeEnd==null){
			throw new Exception(
					(new StringBuffer("Template '")).append(tplName)
					.append("' can not be used for rendering trees (mandatory tree* parts are missing)")
					.toString());
		}
		updateNodes(0);
		HashMap map=new HashMap();
		configureVariableMap(map);
		int top=((EvaluationEnvironment)env).getStackTop();
		// The space stack is reset per render. Slot 0 is reserved before traversal begins.
		spaceCount=0;
		ensureSpaces(0);
		try{
			displayRoot=root;
			if(displayRoot==null) displayRoot=model.getRoot(ctx);
			// An empty model renders nothing, not even treeStart or treeEnd. The finally block
			// still restores the environment.
			if(displayRoot==null) return;
			prepareEnviroment(ctx, env, parameters, templateData, part);
			((EvaluationEnvironment)env).pushValue(map);
			((EvaluationEnvironment)env).runPart(templateData,treeStart);
			// The focus path must be computed before traverse, which reads focusPath for every
			// node.
			calculateFocusPath(ctx);
			if(!showRoot){
				// direct children of root will be assumed as 'root nodes'
				int cnt=model.getChildCount(ctx,displayRoot);
				for (int i=0;i<cnt;i++){
					String nid=model.getChild(ctx,displayRoot,i);
					// With the root hidden, its children are rendered as level 1 with the root as
					// parent. This keeps level numbers and nodeStart suffixes identical whether or
					// not the root is shown.
					traverse(ctx,env,nid,displayRoot,true,true,1,i,cnt);
				}
			}else
				traverse(ctx,env,displayRoot,null,true,true,0,0,1);
			((EvaluationEnvironment)env).runPart(templateData,treeEnd);
		}finally{
			finishEnvironment(ctx, env, parameters, templateData, part);
			((EvaluationEnvironment)env).popValues(top);
		}
	}


	/**
	 * Grows spaceArray so that index i fits into it.
	 */
	private void ensureSpaces(int i) {
		// The array grows by half the required size, at least 4. For index 9 it grows by 5. A
		// growth of more than 128 is cut to 64, so a single call may still leave the array too
		// small for a very large index.
		if(spaceArray==null || spaceArray.length<i+1){
			int inc=(i+1)/2;
			if(inc<4)inc=4;if(inc>128) inc=64;
			Integer tmp[]=new Integer[spaceArray==null?inc:spaceArray.length+inc];
			if(spaceArray!=null) System.arraycopy(spaceArray, 0, tmp, 0, spaceArray.length);
			spaceArray=tmp;
		}
	}


	public String getFocused() {
		return focusedNode;
	}

	public TreeModel getModel() {
		return model;
	}

	public int getNodeNamingLimit() {
		return nodeNamingLimit;
	}

	public int getRecursionLimit() {
		return recursionLimit;
	}

	public boolean isRenderInvisible() {
		return renderInvisible;
	}

	public String getRoot() {
		return root;
	}

	public boolean isShowRoot() {
		return showRoot;
	}

	public BooleanConformer getVisible() {
		return visible;
	}

	public void setFocused(String focusedNode) {
		if(this.focusedNode!=focusedNode) this.focusedNode = focusedNode;
	}

	public void setModel(TreeModel model) {
		this.model = model;
	}

	public void setNodeNamingLimit(int nodeNamingLimit) {
		this.nodeNamingLimit = nodeNamingLimit;
	}

	public void setRecursionLimit(int recursionLimit) {
		this.recursionLimit = recursionLimit;
	}

	public void setRenderInvisible(boolean renderInvisible) {
		this.renderInvisible = renderInvisible;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setShowRoot(boolean showRoot) {
		this.showRoot = showRoot;
	}

	public void setVisible(BooleanConformer visible) {
		this.visible = visible;
	}

	public boolean isMultiselect() {
		return multiselect;
	}

	/**
	 * If multiselect set to true, focusing an item with toggleSelection
	 * toggles its selection (default implementation of focus method);
	 * otherwise the selection is replaced by the focused item.
	 * @param multiselect
	 */
	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	public void addItemFocusedListener(GenericEventListener list) {
		focusListeners.addListener(list);
	}

	public void removeItemFocusedListener(GenericEventListener list) {
		focusListeners.removeListener(list);
	}
	
	public void addExternalDecoratorListener(ExternalDataListener list){
		externalDecoratorListener.addListener(list);
	}
	
	public void removeExternalDecoratorListener(ExternalDataListener list){
		externalDecoratorListener.removeListener(list);
	}
	
}
