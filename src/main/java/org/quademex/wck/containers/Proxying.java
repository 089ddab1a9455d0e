package org.quademex.wck.containers;

import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;

/**
 * Interface implemented by automatically generated proxy objects. With this
 * interface, object can be asked for its real class and instance after it is
 * dispatched. Class can also be replaced from the outside.
 * 
 *
 */
public interface Proxying {
    /**
     * Must be given a class before dispatch or render, since creation needs it.
     */
    public void setRealClass(Class c);

    public Class getRealClass();

    public WBean getRealInstance();

    /**
     * Creates the real instance now if it does not exist yet, catching it up one phase past the
     * last one seen.
     */
    public void createInstance(Context ctx) throws Exception;
}
