package org.quademex.wck.containers;

import java.util.Map;

import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;
import org.quademex.wbeans.impl.AbstractCompositeWBean;
import org.quademex.wbeans.impl.AbstractWBean;

/**
 * Implementation of the CompositeWBean interface.
 * 
 * You can specify the Main Child of the Composite. If so, only
 * this child is rendered, all others are hidden.
 *
 */
public class Composite extends AbstractCompositeWBean {
	
	protected String mainChild="";

    /**
	 * @return Returns the mainChild.
	 */
	public String getMainChild() {
		return mainChild;
	}
	/**
	 * @param mainChild The mainChild to set.
	 */
	public void setMainChild(String mainChild) {
		this.mainChild = mainChild;
	}

	/**
     * Render self and all children to real output
     * 
     * @param ctx
     *                  current context
     * @param parameters
     *                  additional parameters
     */
    
    public void render(Context ctx, Map parameters) throws Exception {
    	if (!isVisible()) {
    		return;
    	}
    	// An empty or null main child means no main child, so every child is rendered by the
    	// superclass.
    	if (mainChild == null || mainChild.length()==0) {
    		super.render(ctx, parameters);
    	} else {
    		WBean w = getChild(mainChild);
    		// A main child name that matches no child renders nothing at all, not the other
    		// children.
    		if (w ==null) {
    			return;
    		}
    		w.render(ctx,parameters);
    	}
    }

    
    

}
