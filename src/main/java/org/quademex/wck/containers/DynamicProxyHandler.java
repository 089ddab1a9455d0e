/*
 * Backs a java.lang.reflect.Proxy that stands in for a WBean whose real object is built only when
 * it is needed. Before the real bean exists, invoke records one-argument setters and EventListener
 * add methods in calls. It also keeps setter values in props so that getters and is-methods can
 * answer, and it lets initialize and burden pass without building anything. Dispatch, render,
 * createInstance and any other unrecognised method build the bean through instantiate. That method
 * replays the recorded calls in order and then runs the lifecycle steps already passed, after
 * which calls go to the instance. setRealClass must come before that point.
 */
package org.quademex.wck.containers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;

/**
 * Helper class delayed instantiating of the object. If real instance of the
 * WBean is already created, just pass all method calls to it. In the other case
 * we try to wait until at least one of the "delayed" methods is called. If so,
 * we create a new instance.
 *
 */
class DynamicProxyHandler implements InvocationHandler {
    /**
     * A recorded interface method and its argument array, replayed on the real bean in
     * instantiate.
     */
    private static class Call {
        Method method;
        Object[] args;

        public Call(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }

    /**
     * The real bean; null until instantiate builds it.
     */
    WBean instance;

    Class realClass;

    /**
     * Recorded calls in call order. A property set twice is recorded twice, so the replay ends
     * with the last value.
     */
    ArrayList calls = new ArrayList();

    /**
     * Maps a property name to the last value set, keyed by the method name minus its prefix, so
     * setTitle, getTitle and isTitle all meet at the key Title.
     */
    HashMap props = new HashMap();

    /**
     * First non-null context passed to instantiate; it is used when an unrecognised method forces
     * the bean into existence without a context of its own.
     */
    Context context;

    /**
     * Last lifecycle phase reached: 1 after initialize, 2 after burden, 3 after dispatch or
     * render.
     */
    int visitedPhase;

    /**
     * Class objects filled on first use by the conditional expressions below, so each name is
     * resolved once.
     */
    static Class wbeanClass;

    static Class contextClass;

    static Class mapClass;

    static Class proxyingClass;

    static Class classClass;

    static Class eventListenerClass;

    /**
     * Method objects for the calls the handler treats specially, resolved once when the class
     * loads and compared against each incoming Method.
     */
    static final Method BURDEN;

    static final Method DISPATCH;

    static final Method INIT;

    static final Method RENDER;

    static final Method ELECT_RENDERER;

    static final Method GET_REAL_CLASS;

    static final Method SET_REAL_CLASS;

    static final Method GET_REAL_INSTANCE;

    static final Method CREATE_INSTANCE;
    static {
        // Any reflective failure here becomes an IllegalArgumentException during class
        // initialization, so the handler class fails to load.
        try {

            BURDEN = (wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean"))).getMethod(
                    "burden", new Class[] { contextClass != null ? contextClass : (contextClass = classForName("org.quademex.wbeans.Context")) });
            DISPATCH = (wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean"))).getMethod(
                    "dispatch",
                    new Class[] { contextClass != null ? contextClass : (contextClass = classForName("org.quademex.wbeans.Context")),
                            Integer.TYPE });
            INIT = (wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean"))).getMethod("initialize",
                    new Class[] {});
            RENDER = (wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean"))).getMethod(
                    "render",
                    new Class[] { contextClass != null ? contextClass : (contextClass = classForName("org.quademex.wbeans.Context")),
                            mapClass != null ? mapClass : (mapClass = classForName("java.util.Map")) });
            ELECT_RENDERER = (wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean")))
                    .getMethod("electRenderer",
                            new Class[] { contextClass != null ? contextClass : (contextClass = classForName("org.quademex.wbeans.Context")) });

            GET_REAL_CLASS = (proxyingClass != null ? proxyingClass : (proxyingClass = classForName("org.quademex.wck.containers.Proxying")))
                    .getMethod("getRealClass", new Class[] {});
            GET_REAL_INSTANCE = (proxyingClass != null ? proxyingClass : (proxyingClass = classForName("org.quademex.wck.containers.Proxying")))
                    .getMethod("getRealInstance", new Class[] {});
            SET_REAL_CLASS = (proxyingClass != null ? proxyingClass : (proxyingClass = classForName("org.quademex.wck.containers.Proxying"))).getMethod(
                    "setRealClass",
                    new Class[] { classClass != null ? classClass : (classClass = classForName("java.lang.Class")) });
            CREATE_INSTANCE = (proxyingClass != null ? proxyingClass : (proxyingClass = classForName("org.quademex.wck.containers.Proxying"))).getMethod(
                    "createInstance",
                    new Class[] { contextClass != null ? contextClass : (contextClass = classForName("org.quademex.wbeans.Context")) });

        } catch (Exception e) {
            throw new IllegalArgumentException("Can't initialize method pointers");
        }
    }

    /**
     * Resolves a class by name; a missing class is reported as NoClassDefFoundError.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Builds the real bean once. Without force it does so only from phase 3 on, so initialize and
     * burden alone just note the phase. The new bean first receives the recorded calls, then
     * initialize when phase exceeds 1, then burden with ctx when it exceeds 2. For example, a
     * first dispatch (phase 3) replays the setters, then initializes and burdens the bean, before
     * the caller's dispatch runs.
     */
    void instantiate(Context ctx, int phase, boolean force) throws Exception {
        // The phase is noted even when nothing is built, so a later forced call can catch up from
        // it.
        visitedPhase = phase;
        if (context == null) {
            context = ctx;
        }
        if (instance != null) {
            return;
        }
        if (!force) {
            if (phase < 3)
                return;
        }
        if (realClass == null) {
            throw new Exception("Real class must be set");
        }

        // Needs an accessible no-argument constructor. The recorded interface methods are invoked
        // on the new object, so realClass must implement the interfaces that declare them.
        instance = (WBean) realClass.newInstance();
        for (int i = 0; i < calls.size(); i++) {
            Call c = (Call) calls.get(i);
            c.method.invoke(instance, c.args);
        }

        if (phase > 1) {
            instance.initialize();
        }
        if (phase > 2) {
            instance.burden(ctx);
        }

    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Methods are matched with equals against the cached Method objects, since the proxy
        // passes another Method object for the same interface method.
        if (GET_REAL_CLASS.equals(method)) {
            return realClass;
        }
        if (GET_REAL_INSTANCE.equals(method)) {
            return instance;
        }
        if (SET_REAL_CLASS.equals(method)) {
            realClass = (Class) args[0];
            return null;
        }
        if (CREATE_INSTANCE.equals(method)) {
            // Forces creation one phase past the last one seen. After burden (2) it builds with
            // phase 3, so the bean gets initialize and burden(ctx); before any lifecycle call it
            // builds with phase 1 and gets neither.
            instantiate((Context) args[0], visitedPhase + 1, true);
            return null;
        }

        if (INIT.equals(method)) {
            // Phase 1 without force never builds the bean; an existing bean is initialized
            // directly.
            instantiate(null, 1, false);
            if (instance != null) {
                instance.initialize();
            }
            return null;
        }
        if (BURDEN.equals(method)) {
            // Phase 2 also stores the context for a later forced creation; the bean is burdened
            // only if it already exists.
            instantiate((Context) args[0], 2, false);
            if (instance != null) {
                instance.burden((Context) args[0]);
            }
            return null;
        }
        if (DISPATCH.equals(method)) {
            instantiate((Context) args[0], 3, false);
            // Phase 3 builds the bean if needed, so dispatch reaches a real instance or
            // instantiate throws; the primitive result is boxed for the proxy.
            return Boolean.valueOf(instance.dispatch((Context) args[0], ((Integer) args[1]).intValue()));
        }
        if (ELECT_RENDERER.equals(method)) {
            // electRenderer never creates the bean; without one it yields null.
            if (instance == null)
                return null;

            return instance.electRenderer((Context) args[0]);
        }
        if (RENDER.equals(method)) {
            instantiate((Context) args[0], 3, false);
            instance.render((Context) args[0], (Map) args[1]);
            return null;
        }
        // Before the bean exists, a one-argument setter is only recorded and remembered; nothing
        // reaches a real object.
        if ((instance == null) && method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
            calls.add(new Call(method, args));
            props.put(method.getName().substring(3), args[0]);
            return null;
        }

        else if ((instance == null) && method.getName().startsWith("get") && method.getParameterTypes().length == 0) {
            // A getter with no recorded value falls back through refine, so a primitive return
            // type gets a zero value instead of null.
            return refine(method, props.get(method.getName().substring(3)));
        } else if ((instance == null) && method.getName().startsWith("is") && method.getParameterTypes().length == 0) {
            return refine(method, props.get(method.getName().substring(2)));
        }

        else if ((instance == null) && method.getName().startsWith("add") && method.getParameterTypes().length == 1
                && (eventListenerClass != null ? eventListenerClass
                        : (eventListenerClass = classForName("java.util.EventListener"))).isAssignableFrom(method.getParameterTypes()[0])) {
            calls.add(new Call(method, args));

            return null;
        }

        // Any other method forces the bean into existence one phase past the last one seen, using
        // the stored context, which may still be null.
        if (instance == null)
            instantiate(context, visitedPhase + 1, true);
        if (instance == null)
            throw new Exception("This method can not be called before instance of real object is created");

        try {
            Object res = method.invoke(instance, args);
            return res;
        } catch (InvocationTargetException e) {
            // The caller gets the real bean's own exception, not the reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Supplies defaults for unset properties: 0 for int, false for boolean and 0L for long.
     * Otherwise it returns the stored value, or null.
     */
    private Object refine(Method method, Object object) {
        if (object != null)
            return object;
        if (method.getReturnType() == Integer.TYPE)
            return new Integer(0);
        if (method.getReturnType() == Boolean.TYPE)
            return Boolean.FALSE;
        if (method.getReturnType() == Long.TYPE)
            return new Long(0L);
        return null;
    }
}
