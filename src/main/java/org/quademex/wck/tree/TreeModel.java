/*
 * Contract for walking a tree whose nodes are named by string ids: get the root, step to children
 * by index, and read a node's data or parent.
 */
package org.quademex.wck.tree;

import org.quademex.wbeans.Context;

public interface TreeModel {
    public String getRoot( Context ctx) throws Exception;

    public int getChildCount( Context ctx, String id) throws Exception;

    public String getChild( Context ctx, String id, int index) throws Exception;

    public Object getData( Context ctx, String id) throws Exception;

    public String getParent( Context ctx, String id) throws Exception;

    public void clear();
}
