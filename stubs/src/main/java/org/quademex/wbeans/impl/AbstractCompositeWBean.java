/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.impl;

import java.util.ArrayList;
import java.util.Map;

import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.CompositeWBean;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

/** A bean holding named children; without a template it renders them in order. */
public abstract class AbstractCompositeWBean extends AbstractWBean implements CompositeWBean {
    private final ArrayList children = new ArrayList();

    public void addChild(WBean child) {
        child.setParent(this);
        children.add(child);
    }

    public WBean getChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            WBean w = (WBean) children.get(i);
            if (name.equals(w.getName())) {
                return w;
            }
        }
        return null;
    }

    public void initialize() {
        super.initialize();
        for (int i = 0; i < children.size(); i++) {
            ((WBean) children.get(i)).initialize();
        }
    }

    public void burden(Context ctx) throws Exception {
        for (int i = 0; i < children.size(); i++) {
            ((WBean) children.get(i)).burden(ctx);
        }
    }

    public void relieve(Context ctx) {
        for (int i = 0; i < children.size(); i++) {
            ((WBean) children.get(i)).relieve(ctx);
        }
    }

    /** A longer path through this bean goes on to the child named by its next element. */
    public boolean dispatch(Context ctx, int pathElement) throws Exception {
        String[] path = ctx.getAddress().getTarget().split("\\.");
        if (pathElement >= path.length - 1 || !path[pathElement].equals(getName())) {
            return super.dispatch(ctx, pathElement);
        }
        WBean child = getChild(path[pathElement + 1]);
        return child != null && child.dispatch(ctx, pathElement + 1);
    }

    public WBean electRenderer(Context ctx) throws Exception {
        for (int i = 0; i < children.size(); i++) {
            WBean w = ((WBean) children.get(i)).electRenderer(ctx);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    public void render(Context ctx, Map parameters) throws Exception {
        if (!isVisible()) {
            return;
        }
        if (selectTemplate(ctx) != null) {
            super.render(ctx, parameters);
            return;
        }
        WBeanEnvironment env = ctx.getEnvironment();
        int top = env.getStackTop();
        try {
            prepareEnviroment(ctx, env, parameters, null, null);
            for (int i = 0; i < children.size(); i++) {
                ((WBean) children.get(i)).render(ctx, parameters);
            }
        } finally {
            finishEnvironment(ctx, env, parameters, null, null);
            env.popValues(top);
        }
    }

    /** Also pushes each child under its name, for the template's render statements. */
    protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) throws Exception {
        super.prepareEnviroment(ctx, env, parameters, tpl, part);
        for (int i = 0; i < children.size(); i++) {
            WBean w = (WBean) children.get(i);
            env.pushValue(w.getName(), w);
        }
    }
}
