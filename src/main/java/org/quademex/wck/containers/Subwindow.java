package org.quademex.wck.containers;

import java.util.Map;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;
import org.quademex.wbeans.event.ExternalDataEvent;
import org.quademex.wbeans.event.ExternalDataHelper;
import org.quademex.wbeans.event.ExternalDataListener;
import org.quademex.wbeans.tfs.WBeanEnvironment;

/**
 * Wrapper class for the 'window within window' design.
 * 
 * The outer window can choose to show or not show the whole inner window,
 * depending on this logic.
 * 
 * 
 * To supply page data to the inner window, you must add an ExternalDataListener.
 *
 */

public class Subwindow extends Composite {
    protected ExternalDataHelper externalData = new ExternalDataHelper();

    private boolean activated;

    private boolean alwaysCapture;

    private boolean neverCapture;

    protected Object pageData;

    /**
     * Clears the activation of an earlier request before the children are burdened.
     */
    public void burden(Context ctx) throws Exception {
        activated = false;
        super.burden(ctx);
    }

    /**
     * @see org.quademex.wck.containers.Composite#dispatch(org.quademex.wbeans.Context,int)
     */
    public boolean dispatch(Context ctx, int pathElement) throws Exception {

        // The result is kept so that electRenderer and isVisible can use it later.
        activated = super.dispatch(ctx, pathElement);

        return activated;
    }

    /**
     * @see org.quademex.wck.containers.Composite#electRenderer(org.quademex.wbeans.Context)
     */
    public WBean electRenderer(Context ctx) throws Exception {
        WBean ret = super.electRenderer(ctx);
        // A renderer elected by a child wins. If neverCapture is set, this window never elects
        // itself.
        if (ret != null || neverCapture) {
            return ret;
        } else {
            // When no child took over, this window captures rendering if it was activated by
            // dispatch or if alwaysCapture is set.
            if (activated || alwaysCapture) {
                return this;
            }
        }
        return null;
    }

    /**
     * @see org.quademex.wck.containers.Composite#isVisible()
     */
    public boolean isVisible() {
        // neverCapture takes precedence over both activation and alwaysCapture.
        if (neverCapture) {
            return false;
        }
        if (activated || alwaysCapture) {
            return true;
        }
        return super.isVisible();
    }

    /**
     * Hand the page data back to the external data listeners after the
     * environment is finished.
     */
    protected void finishEnvironment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) {
        super.finishEnvironment(ctx, env, parameters, tpl, part);
        // The page data fetched in prepareEnviroment is handed back to the listeners with a false
        // flag, while the fetch uses true.
        if (pageData != null) {
            ExternalDataEvent event = new ExternalDataEvent(this, ctx, "pageData", false, null, pageData);
            try {
                // Exceptions are swallowed here because this method declares no checked
                // exceptions.
                externalData.fireEvent(event);
            } catch (Exception e) {
                // no way to react
            }
        }
    }

    /**
     * Fetch the page data from the external data listeners and push it onto
     * the environment.
     */
    protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) throws Exception {
        super.prepareEnviroment(ctx, env, parameters, tpl, part);
        // The listeners fill in the event value. If none supplies one, the value stays null and
        // nothing is pushed.
        ExternalDataEvent event = new ExternalDataEvent(this, ctx, "pageData", true, null, null);
        externalData.fireEvent(event);
        pageData = event.getValue();
        if (pageData != null) {
            ((EvaluationEnvironment) env).pushValue(pageData);
        }
    }

    /**
     * Add listener for the external data
     * 
     * @param listener
     *                  listener to add
     */
    public void addExternalDataListener(ExternalDataListener listener) {
        externalData.addListener(listener);
    }

    /**
     * Remove listener for the external data
     * 
     * @param listener
     *                  listener to remove
     */
    public void removeExternalDataListener(ExternalDataListener listener) {
        externalData.removeListener(listener);
    }

    public ExternalDataListener[] getExternalDataListeners() {

        return externalData.getListeners();

    }

    /**
     * @return Returns the alwaysCapture.
     */
    public boolean getAlwaysCapture() {
        return alwaysCapture;
    }

    /**
     * @param alwaysCapture
     *                  The alwaysCapture to set.
     */
    public void setAlwaysCapture(boolean alwaysCapture) {
        this.alwaysCapture = alwaysCapture;
    }

    /**
     * @return Returns the neverCapture.
     */
    public boolean getNeverCapture() {
        return neverCapture;
    }

    /**
     * @param neverCapture
     *                  The neverCapture to set.
     */
    public void setNeverCapture(boolean neverCapture) {
        this.neverCapture = neverCapture;
    }

   
   
}
