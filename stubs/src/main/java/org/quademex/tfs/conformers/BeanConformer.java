/* Stand-in for the web framework the kit is written for (see README): only what the kit calls. */
package org.quademex.tfs.conformers;

import org.quademex.tfs.EvaluationEnvironment;

/** A bean's public fields and getters (or an array's elements) by name. */
public class BeanConformer extends AbstractConformStructure {
    private Object bean;

    public BeanConformer(Object bean) {
        this.bean = bean;
    }

    public void set(Object bean) {
        this.bean = bean;
    }

    public Object subvalue(String name) {
        return EvaluationEnvironment.property(bean, name);
    }

    public Object value() {
        return bean;
    }

    public boolean asBoolean() {
        return bean != null;
    }
}
