/*
 * Renders a paged, optionally multi-column grid of rows from a GridModel through template parts,
 * and keeps the paging offset, column ordering and focused row across requests in a memento.
 * render applies the stored ordering to the model, opens it for one page, and fills a PageData
 * structure with counters, navigation offsets and column data. It pushes that structure onto the
 * template environment and runs gridStart, then gridItem for each row inside optional row start
 * and end parts, then gridEnd. The web methods change this state for the next render. Ordering
 * entries are strings such as 'A:id' or 'D:id'.
 */
package org.quademex.wck.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.conformers.AbstractConformStructure;
import org.quademex.tfs.conformers.BeanConformer;
import org.quademex.tfs.conformers.BooleanConformer;
import org.quademex.tfs.conformers.IntegerConformer;
import org.quademex.tfs.conformers.MapConformer;
import org.quademex.tfs.conformers.StringConformer;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.ArgumentSource;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.Memento;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wbeans.event.GenericEventHelper;
import org.quademex.wbeans.event.GenericEventListener;
import org.quademex.wbeans.impl.AbstractCompositeWBean;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

public class DataGrid extends AbstractCompositeWBean {

    /**
     * Fired by focus; the event carries the focused item id.
     */
    public static final GenericEvent.Type EVENT_ITEM_FOCUSED = new GenericEvent.Type("Grid item was selected");

    /**
     * Sort states stored in Column.sortType; SORT_NONE is given to every column absent from the
     * current ordering.
     */
    public static final int SORT_NONE = 0;

    public static final int SORT_ASCENDING = 1;

    public static final int SORT_DESCENDING = 2;

    /**
     * Names of subparts looked up in the grid template; render requires gridStart, gridEnd and
     * gridItem, and accepts gridRowStart and gridRowEnd only as a pair.
     */
    public static final String PART_GRID_START = "gridStart";

    public static final String PART_GRID_END = "gridEnd";

    public static final String PART_GRID_HEADER = "gridHeader";

    public static final String PART_GRID_ITEM = "gridItem";

    public static final String PART_GRID_ROW_START = "gridRowStart";

    public static final String PART_GRID_ROW_END = "gridRowEnd";

    public static final String PART_GRID_PADDING = "gridPadding";

    /**
     * Holds an integer offset and a separate boolean flag, and asBoolean reports the flag rather
     * than the integer, so first, last, next and previous each carry whether they apply and the
     * offset they point to.
     */
    protected static class BooleanIntegerConformer extends IntegerConformer {

        boolean flag;

        public void setBoolean(boolean flag)       {
            this.flag = flag;
        }

        public boolean asBoolean()       {
            return flag;
        }
    }

    /**
     * One grid column as exposed through _columns; id, name, orderable and sortType are set once
     * per render, and value is refreshed for every item.
     */
    public static class Column {

        public Object value;   
        public int sortType;
        public boolean orderable;
        public String name;
        public String id;
    }

    /**
     * Per-render state pushed into the template environment; subvalue maps underscore names to its
     * fields, and any other name yields null.
     */
    protected static class PageData extends AbstractConformStructure {

        /**
         * Column id to SORT_ASCENDING or SORT_DESCENDING, refilled by updateOrderingVariables; a
         * column missing from it counts as unsorted.
         */
        public Map sortTypeMap = new HashMap();
        public Column cols[];
        public BeanConformer conformerCols[];
        public IntegerConformer count = new IntegerConformer(0);
        public IntegerConformer start = new IntegerConformer(0);
        public IntegerConformer end = new IntegerConformer(0);
        public IntegerConformer page = new IntegerConformer(0);
        public IntegerConformer ord = new IntegerConformer(0);
        public MapConformer sortType = new MapConformer(sortTypeMap);
        public BooleanConformer odd = new BooleanConformer(false);
        public BooleanIntegerConformer previous = new BooleanIntegerConformer();
        public BooleanIntegerConformer next = new BooleanIntegerConformer();
        public BooleanIntegerConformer first = new BooleanIntegerConformer();
        public BooleanIntegerConformer last = new BooleanIntegerConformer();
        public StringConformer itemid = new StringConformer(null);
        public BeanConformer columns = new BeanConformer(null);
        public BooleanConformer empty = new BooleanConformer(false);
        public Object theme;

        /**
         * Always true, so the structure as a whole tests as true.
         */
        public boolean asBoolean() {
            return true;
        }

        public Object subvalue(String name) {
            if ("_itemid".equals(name)) {
                return itemid;
            }
            if ("_ord".equals(name)) {
                return ord;
            }
            if ("_odd".equals(name)) {
                return odd;
            }
            if ("_page".equals(name)) {
                return page;
            }
            if ("_start".equals(name)) {
                return start;
            }
            if ("_end".equals(name)) {
                return end;
            }
            if ("_first".equals(name)) {
                return first;
            }
            if ("_last".equals(name)) {
                return last;
            }
            if ("_count".equals(name)) {
                return count;
            }
            if ("_columns".equals(name)) {
                return columns;
            }
            if ("_empty".equals(name)) {
                return empty;
            }
            if ("_sortType".equals(name)) {
                return sortType;
            }
            if ("_next".equals(name)) {
                return next;
            }
            if ("_previous".equals(name)) {
                return previous;
            }
            return null;
        }

        public Object value() {
            return this;
        }
    }

    protected GridModel model;

    /**
     * When false, no Column objects are built or refreshed and _columns stays unset.
     */
    protected boolean columnIntrospection = true;

    /**
     * Rows per page; 0 means no paging, so the model is started without a limit and every row is
     * rendered. Not kept in the memento.
     */
    protected int page;

    /**
     * Zero-based offset of the first row shown; templates see it one-based as _start.
     */
    protected int start;

    /**
     * Ordering entries in priority order, restored from the memento in burden and replayed into
     * the model at each render.
     */
    protected ArrayList ordering;

    /**
     * Id most recently passed to focus, stored in the memento under the key selectedRow.
     */
    protected String focusedRow;

    /**
     * Items per visual row; it is used as a modulus, so it must be positive.
     */
    protected int itemsPerRow = 1;

    protected GenericEventHelper stateNotification = new GenericEventHelper();

    /**
     * Rebuilt by render and left in place afterwards; the helper methods return early while it is
     * null.
     */
    protected PageData pageData;

    /**
     * Restores ordering, start and the focused row from this bean's memento, defaulting to an
     * empty list, offset 0 and no focus.
     */
    public void burden(Context ctx) throws Exception {
        super.burden(ctx);
        Memento mem = pickMemento(ctx);
        ordering = (ArrayList) mem.get("ordering", null);
        if (ordering == null) {
            ordering = new ArrayList();
        }
        start = mem.getInt("start", 0);
        focusedRow = mem.getString("selectedRow", null);
    }

    /**
     * Saves the same three values before the superclass runs; page, itemsPerRow and the model are
     * not stored.
     */
    public void relieve(Context ctx) {
        Memento mem = pickMemento(ctx);
        mem.set("ordering", ordering);
        mem.setInt("start", start);
        mem.setString("selectedRow", focusedRow);
        super.relieve(ctx);
    }

    /**
     * Builds one Column per model column, each wrapped in a BeanConformer and exposed as _columns.
     * It reads sortTypeMap, so updateOrderingVariables must run first, as render does. A column is
     * orderable only if the model supports ordering in general and for that column.
     */
    protected void introspectColumns()   throws Exception {
        if (!columnIntrospection || model == null || pageData == null) {
            return;
        }
        String columnIds[] = model.getColumnIds();
        int columnCount = model.getColumnCount();
        boolean orderingSupported = model.isOrderingSupported();

        pageData.cols = new Column[columnCount];
        pageData.conformerCols = new BeanConformer[columnCount];
        pageData.columns.set(pageData.conformerCols);

        for (int i = 0; i < columnCount; i++) {
            pageData.cols[i] = new Column();
            pageData.conformerCols[i] = new BeanConformer(pageData.cols[i]);
            pageData.cols[i].id = columnIds[i];
            pageData.cols[i].name = model.getColumnName(columnIds[i]);
            pageData.cols[i].orderable = orderingSupported && model.isOrderable(columnIds[i]);
            // With ordering ['D:age'], column age gets SORT_DESCENDING and all others SORT_NONE.
            Integer st = (Integer) pageData.sortTypeMap.get(columnIds[i]);

            pageData.cols[i].sortType = st == null ? SORT_NONE : st.intValue();
        }
    }
    /**
     * Shared boxed values stored in sortTypeMap.
     */
    private final static Integer ascending = new Integer(SORT_ASCENDING);
    private final static Integer descending = new Integer(SORT_DESCENDING);

    /**
     * Turns the ordering list into sortTypeMap: the first character picks the direction and
     * substring(2) drops the prefix, so 'D:age' becomes age mapped to descending.
     */
    protected void updateOrderingVariables() {
        if (pageData == null || model == null) {
            return;
        }
        pageData.sortTypeMap.clear();
        for (int i = 0; i < ordering.size(); i++) {
            String id = (String) ordering.get(i);
            boolean desc = id.charAt(0) == 'D';
            pageData.sortTypeMap.put(id.substring(2), desc ? descending : ascending);

        }

    }

    /**
     * Reads each column's cell from the model's current row; render calls it after each
     * model.next(), so the values belong to the item about to be rendered. It relies on cols built
     * by introspectColumns under the same conditions.
     */
    protected void updateColumnValues()   throws Exception {
        if (!columnIntrospection || model == null || pageData == null) {
            return;
        }
        for (int i = 0; i < pageData.cols.length; i++) {
            pageData.cols[i].value = model.getCell(pageData.cols[i].id);
        }
    }

  

    /**
     * Counterpart of prepareEnviroment; render calls it after popping the stack back to its
     * recorded top.
     */
    protected void finishEnvironment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) {
            super.finishEnvironment(ctx, env, parameters, tpl, part);
    }

    /**
     * Pushes pageData so template parts resolve _count, _page and the other names through
     * PageData.subvalue; render removes it by popping back to the top it recorded earlier.
     */
    protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part)  throws Exception {
            super.prepareEnviroment(ctx, env, parameters, tpl, part);
            if (pageData != null) {
                ((EvaluationEnvironment) env).pushValue(pageData);
            }
    }

    /**
     * Replays the ordering list into an emptied model ordering; this must happen before
     * model.start, because MySqlModel builds its order by clause at start.
     */
    private void setupOrdering() {
        model.clearOrdering();
        for (int i = 0; i < ordering.size(); i++) {
            String id = (String) ordering.get(i);
            boolean desc = id.charAt(0) == 'D';
            id = id.substring(2);
            model.addOrdering(id, desc);
        }
    }

    /**
     * Returns without output when there is no model, the bean is hidden or the template is
     * missing. A template lacking required parts throws before the model is started, so no finish
     * is needed in that case.
     */
    public void render(Context ctx, Map parameters) throws Exception {
        if (model == null || !isVisible()) {
            return;
        }

        // A fresh PageData on every render, so no values carry over from the previous one.
        pageData = new PageData();
           WBeanEnvironment env = ctx.getEnvironment();
            String tplName = selectTemplate(ctx);
            TemplateData templateData = ((EvaluationEnvironment) ctx.getEnvironment()).findTemplate(tplName);
            if (templateData == null) {
                return;
            }

            PartStatement part = ((EvaluationEnvironment) ctx.getEnvironment()).findPart(templateData, tplName);
            PartStatement gridStart = part.subpart(PART_GRID_START);
            PartStatement gridEnd = part.subpart(PART_GRID_END);
            PartStatement gridItem = part.subpart(PART_GRID_ITEM);
            PartStatement gridRowStart = part.subpart(PART_GRID_ROW_START);
            PartStatement gridRowEnd = part.subpart(PART_GRID_ROW_END);
            PartStatement gridPadding = part.subpart(PART_GRID_PADDING);

            if (gridStart == null || gridEnd == null || gridItem == null) {
                throw new Exception("Template '" + tplName + "' can not be used for rendering grid (at least one of mandatory grid* parts are missing)");
            }
            if ((gridRowEnd == null && gridRowStart != null) || (gridRowEnd != null && gridRowStart == null)) {
                throw new Exception("Template '" + tplName + "' can not be used for rendering grid (both gridRowStart and gridRowEnd have to be defined)");
            }

            pageData.page.set(page);
            // One-based for templates: start 20 is shown as 21.
            pageData.start.set(start + 1);
            pageData.first.set(0);

            setupOrdering();
            // The limit covers the page plus the one extra row read after the loop to decide
            // _next; page 0 passes 0, meaning no limit.
            model.start(ctx, start, page == 0 ? 0 : page + 2);
            try {

            updateOrderingVariables();
            introspectColumns();

            pageData.first.setBoolean((start == 0));
            int rc = model.getItemCount(ctx);
            if (rc == GridModel.UNKNOWN) {
                // An unknown total leaves _count null and treats the current page as the last one.
                pageData.count.set(null);
                pageData.last.setBoolean(true);
            } else {
                pageData.count.set(rc);
                // When this is not the last page, last carries the offset of the final page. With
                // rc=25 and page=10 it is 20; with rc=30 it is 20 too, because an exact multiple
                // steps back one page.
                pageData.last.setBoolean(page == 0 || start + page >= rc);
                if (!pageData.last.asBoolean()) {
                    pageData.last.set(((int) (rc / page)) * page - (rc % page == 0 ? page : 0));
                }
            }

            // Stack top before pageData is pushed; the finally block pops back to it.
            int top = ((EvaluationEnvironment) env).getStackTop();
            boolean hasNext = model.next();
            // Empty only when the first page has no rows. On a later page with no rows, empty is
            // false but no items render, and next, previous and end keep their initial values.
            boolean empty = !hasNext && start <= 0;
            pageData.empty.set(empty);
            try {
                //prepare environment
                prepareEnviroment(ctx, env, parameters, templateData, part);

                ((EvaluationEnvironment) env).runPart(templateData, gridStart);
                if (!empty && hasNext) {
                    // Stack top with pageData on it; each item is pushed above this and popped
                    // back to it.
                    int mytop = ((EvaluationEnvironment) env).getStackTop();
                    // ord is the one-based position in the whole result, so start 20 numbers the
                    // first row 21; line counts rows within this page from 1.
                    int ord = start + 1;
                    int line = 1;
                    boolean odd = true;
                    do {
                        if (((line - 1) % itemsPerRow) == 0 && gridRowStart != null) {
                            ((EvaluationEnvironment) env).runPart(templateData, gridRowStart);
                        }


                        // Row-specific values are updated before the item is pushed, so gridItem
                        // sees _itemid, _ord, _odd and column values for this row.
                        pageData.itemid.set(model.getItemId());
                        pageData.ord.set(ord);
                        pageData.odd.set(odd);
                        updateColumnValues();

                        ((EvaluationEnvironment) env).pushValue(model.getItem());
                        ((EvaluationEnvironment) env).runPart(templateData, gridItem);
                        ((EvaluationEnvironment) env).popValues(mytop);

                        if ((line % itemsPerRow) == 0 && gridRowEnd != null) {
                            ((EvaluationEnvironment) env).runPart(templateData, gridRowEnd);
                        }
                        line++;
                        ord++;
                        odd = !odd;

                    } while ((page == 0 || line <= page) && model.next());
                    // Pads an unfinished last row. With itemsPerRow 3 and 7 items, line ends at 8,
                    // so two padding runs bring it to 10 and gridRowEnd then closes the row. The
                    // counter still advances when there is no gridPadding part.
                    if (((line - 1) % itemsPerRow) != 0) {
                        for (; ((line - 1) % itemsPerRow) != 0; line++) {
                            if (gridPadding != null)           {
                                ((EvaluationEnvironment) env).runPart(templateData, gridPadding);
                            }
                        }
                        if (gridRowEnd != null)       {
                            ((EvaluationEnvironment) env).runPart(templateData, gridRowEnd);
                        }
                    }
                    // Reads one row past the page; if it exists, next points to start + page. With
                    // page 0 the loop has already drained the model, so next is false.
                    hasNext = model.next();
                    pageData.next.setBoolean(hasNext);
                    if (pageData.next.asBoolean()) {
                        pageData.next.set(start + page);
                    }
                    pageData.previous.setBoolean(start > 0);
                    if (pageData.previous.asBoolean()) {
                        // With page 10, start 30 goes back to 20 and start 5 goes back to 0.
                        pageData.previous.set(start < page ? 0 : start - page);
                    }
                    // ord was advanced past the last row, so end is the one-based position of the
                    // last row shown: start 20 with 10 rows gives 30.
                    pageData.end.set(ord - 1);

                }
                ((EvaluationEnvironment) env).runPart(templateData, gridEnd);

            } finally {
                ((EvaluationEnvironment) env).popValues(top);
                // Always runs, even if a part throws, so the stack is unwound.
                finishEnvironment(ctx, env, parameters, templateData, part);
            }
            } finally {
                // Once started, the model releases its resources even if reading it throws.
                model.finish(ctx);
            }


    }

    public void prepareModel(boolean filterRefresh) {
    }

    /**
     * Listeners added here receive EVENT_ITEM_FOCUSED from focus.
     */
    public void addStateChangedListener(GenericEventListener listener) {
        stateNotification.addListener(listener);
    }

    public void removeStateChangedListener(GenericEventListener listener) {
        stateNotification.removeListener(listener);
    }

    public GenericEventListener[] getStateChangedListeners() {
        return stateNotification.getListeners();
    }

    /**
     * Dispatches the grid's own web methods by name, reading their arguments from the request;
     * each recognised name returns true, and any other name is passed to the superclass.
     */
    protected boolean executeWebMethod(Context ctx, String method)  throws Exception {
        ArgumentSource args = ctx.getArgumentSource();
        if (method.equals("select")) {
            String id = args.getString("id", null, 0);
            focus(ctx, id);
            return true;
        } else if (method.equals("gotoItem")) {
            int pos = args.getInt("pos", null, 0);
            gotoItem(ctx, pos);
            return true;
        } else if (method.equals("clearOrdering")) {
            clearOrdering(ctx);
            return true;
        } else if (method.equals("toggleOrdering")) {
            String colId = args.getString("colId", null, 0);
            boolean append = args.getBool("append", null, 0);
            toggleOrdering(ctx, colId, append);
            return true;
        }
        return super.executeWebMethod(ctx, method);
    }

    /**
     * Stores pos as the new zero-based offset; it takes effect at the next render and is kept in
     * the memento.
     */
    public void gotoItem(Context ctx, int pos) {
        start = pos;
    }

    /**
     * Cycles one column's direction. Without append, the list is replaced: unsorted becomes 'A',
     * 'A' becomes 'D', and 'D' leaves the list empty. With append, other entries stay: unsorted is
     * added as 'A' at the end, 'A' becomes 'D' in place, and 'D' is removed. For example,
     * ['A:name','D:age'] with age and append gives ['A:name'].
     */
    public void toggleOrdering(Context ctx, String colId, boolean append) {
        int ascIndex = ordering.indexOf("A:" + colId);
        int descIndex = ordering.indexOf("D:" + colId);
        int index = ascIndex < 0 ? descIndex : ascIndex;
        if (!append) {
            ordering.clear();
            if (descIndex < 0) {
                ordering.add((ascIndex < 0 ? "A" : "D") + ":" + colId);
            }
        } else {
            if (index < 0) {
                ordering.add("A:" + colId);
            } else if (ascIndex >= 0) {
                ordering.set(index, "D:" + colId);
            } else {
                ordering.remove(index);
            }
        }
    }

    public void clearOrdering(Context ctx) {
        ordering.clear();
    }

    /**
     * Adds an entry unless the identical string is already present.
     */
    public void addOrdering(String colId, boolean descend) {
        String ord = descend ? "D:" + colId : "A:" + colId;
        if (ordering.indexOf(ord) < 0) {
            ordering.add(ord);
        }
    }

    /**
     * A null id is ignored; otherwise the id is stored and listeners are notified synchronously
     * through stateNotification.
     */
    public void focus(Context ctx, String id) throws Exception {
        if (id == null) {
            return;
        }
        this.focusedRow = id;
        GenericEvent event = new GenericEvent(this, ctx, EVENT_ITEM_FOCUSED, id);
        stateNotification.fireEvent(event);
    }

    public String getFocusedRow() {
        return focusedRow;
    }

    public GridModel getModel() {
        return model;
    }

    public void setModel(GridModel model) {
        this.model = model;
    }

    public boolean isColumnIntrospection() {
        return columnIntrospection;
    }

    public int getPage() {
        return page;
    }

    public int getStart() {
        return start;
    }

    public void setColumnIntrospection(boolean columnIntrospection) {
        this.columnIntrospection = columnIntrospection;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getItemsPerRow() {
        return itemsPerRow;
    }

    public void setItemsPerRow(int itemsPerRow) {
        this.itemsPerRow = itemsPerRow;
    }

    /**
     * Read-only view of the ordering, or an empty list before burden has created it.
     */
    public List getOrdering() {
        if (ordering == null) {
            return Collections.EMPTY_LIST;
        }
        return Collections.unmodifiableList(ordering);
    }

    public boolean isOrderingSet() {
        if (ordering == null || ordering.size() <= 0) {
            return false;
        }
        return true;
    }

}
