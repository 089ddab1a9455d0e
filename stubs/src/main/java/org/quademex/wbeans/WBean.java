/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.wbeans;

import java.util.Map;

public interface WBean {
    void initialize();

    void reset();

    void burden(Context ctx) throws Exception;

    WBean electRenderer(Context ctx) throws Exception;

    boolean configureOutput(Context ctx);

    void render(Context ctx, Map parameters) throws Exception;

    boolean dispatch(Context ctx, int pathElement) throws Exception;

    void relieve(Context ctx);

    String getName();

    void setName(String name);

    CompositeWBean getParent();

    void setParent(CompositeWBean parent);

    Authorizer getAuthorizer();

    void setAuthorizer(Authorizer authorizer);

    Configurator getConfigurator();

    void setConfigurator(Configurator configurator);

    boolean isVisible();

    void setVisible(boolean visible);

    int getMementoPolicy();

    void setMementoPolicy(int policy);
}
