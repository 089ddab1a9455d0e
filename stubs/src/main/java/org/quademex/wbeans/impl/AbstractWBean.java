/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans.impl;

import java.util.Map;

import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.Address;
import org.quademex.wbeans.Authorizer;
import org.quademex.wbeans.CompositeWBean;
import org.quademex.wbeans.Configurator;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.Memento;
import org.quademex.wbeans.WBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

/** A bean rendered through its template. */
public abstract class AbstractWBean implements WBean {
    private String name;
    private CompositeWBean parent;
    private Authorizer authorizer;
    private Configurator configurator;
    private boolean visible = true;
    private int mementoPolicy;
    private boolean initialized;
    private String defaultTemplate;
    private String template;

    public void initialize() {
        if (!initialized) {
            initialized = true;
            initComponents();
        }
    }

    protected void initComponents() {
    }

    public void reset() {
    }

    public void burden(Context ctx) throws Exception {
    }

    public WBean electRenderer(Context ctx) throws Exception {
        return null;
    }

    public boolean configureOutput(Context ctx) {
        return false;
    }

    public void render(Context ctx, Map parameters) throws Exception {
        if (!isVisible()) {
            return;
        }
        String name = selectTemplate(ctx);
        WBeanEnvironment env = ctx.getEnvironment();
        TemplateData tpl = name == null ? null : env.findTemplate(name);
        if (tpl == null) {
            return;
        }
        PartStatement part = env.findPart(tpl, name);
        int top = env.getStackTop();
        try {
            prepareEnviroment(ctx, env, parameters, tpl, part);
            env.runPart(tpl, part);
        } finally {
            finishEnvironment(ctx, env, parameters, tpl, part);
            env.popValues(top);
        }
    }

    /** Element pathElement of the target must be this bean's name; the method runs where the path ends. */
    public boolean dispatch(Context ctx, int pathElement) throws Exception {
        String[] path = ctx.getAddress().getTarget().split("\\.");
        if (pathElement >= path.length || !path[pathElement].equals(getName()) || pathElement != path.length - 1) {
            return false;
        }
        String method = ctx.getAddress().getMethod();
        if (method != null) {
            executeWebMethod(ctx, method);
        }
        return true;
    }

    protected boolean executeWebMethod(Context ctx, String method) throws Exception {
        return false;
    }

    public void relieve(Context ctx) {
    }

    public Memento pickMemento(Context ctx) {
        return ctx.getMementoManager().getMemento(ctx.getAddress().derive(3).changeTarget(this));
    }

    protected String selectTemplate(Context ctx) {
        return template != null ? template : defaultTemplate;
    }

    /** Pushes the bean itself, so a template reads its properties, and "_url", its URL. */
    protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) throws Exception {
        env.pushValue(this);
        env.pushValue("_url", ctx.getURL(ctx.getAddress().derive(1).changeTarget(this)));
    }

    protected void finishEnvironment(Context ctx, WBeanEnvironment env, Map parameters, TemplateData tpl, PartStatement part) {
    }

    public void setDefaultTemplate(String defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CompositeWBean getParent() {
        return parent;
    }

    public void setParent(CompositeWBean parent) {
        this.parent = parent;
    }

    public Authorizer getAuthorizer() {
        return authorizer;
    }

    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }

    public Configurator getConfigurator() {
        return configurator;
    }

    public void setConfigurator(Configurator configurator) {
        this.configurator = configurator;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getMementoPolicy() {
        return mementoPolicy;
    }

    public void setMementoPolicy(int mementoPolicy) {
        this.mementoPolicy = mementoPolicy;
    }
}
