/*
 * Stands in for a WBean whose concrete class is chosen later and built only when it is needed,
 * with plain method calls rather than a reflective handler. Before the real bean exists, setters
 * keep their values in fields and mark them in the setProperties bit mask, getters answer from
 * those fields, and initialize and burden only note the phase. Dispatch, render and createInstance
 * build the bean through instantiate, which copies the marked properties over and runs the
 * lifecycle steps it missed; after that the proxy forwards. createDynamicProxy builds the
 * reflective counterpart, a java.lang.reflect.Proxy driven by DynamicProxyHandler, for any WBean
 * subinterface.
 */
package org.quademex.wck.containers;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.quademex.wbeans.Authorizer;
import org.quademex.wbeans.CompositeWBean;
import org.quademex.wbeans.Configurator;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.WBean;

/**
 * Wrapper class for the objects, which would be later instantiated.
 * 
 * All methods, which don't require the object to be instantiated (setXX) are
 * called on the 'proxy object'. If only getXX is called, object is not
 * instantiated.
 * 
 * The method binding is similar to dynamic proxy, but in this case, this is
 * compiled into class.
 *
 */
public class WBeanProxy implements WBean, Proxying {

	/**
	 * Real class of the object
	 */
    private Class realClass;

    /**
     * Real instance of this object
     */
	private WBean realInstance;

	/**
	 * Archived name value
	 */
	private String name;

	/**
	 * Archived parent value
	 */
	private CompositeWBean parent;

	/**
	 * Archived authorizer
	 */
	private Authorizer authorizer;

	/**
	 * Archived configurator
	 */
	private Configurator configurator;

	/**
	 * Archived visibility
	 */
	private boolean visible = true;

	/**
	 * Archived memento policy
	 */
	private int mementoPolicy;

	/**
	 * Which method was called
	 */
	static final int INIT = 1;
    /**
     * Lifecycle phases in call order. Without force, instantiate builds only from DISPATCH on, and
     * RENDER also exceeds BURDEN, so a first render gets initialize and burden.
     */
    static final int BURDEN = 2;
    static final int DISPATCH = 3;
    static final int RENDER = 4;

    /**
     * Which property was set
     */
    static final int  VISIBLE = 1;
    /**
     * Distinct bits, so any mix of set properties fits in setProperties; for example, setName then
     * setVisible gives 2 | 1 = 3.
     */
    static final int  NAME = 2;
    static final int  PARENT = 4;
    static final int  AUTHORIZER = 8;
    static final int  CONFIGURATOR = 16;
    static final int  MEMENT_POLICY = 32;
    /**
     * Bits of the properties set before the real bean existed. Only these are copied, so an unset
     * property keeps the real bean's own default rather than the archived one, such as visible =
     * true.
     */
    int setProperties;
    /**
     * Last phase value passed to instantiate; createInstance builds one phase past it.
     */
    int visitedPhase;

    /**
     * Class objects resolved by name on first use and cached.
     */
    static Class wbeanClass;

    static Class proxyingClass;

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
     * Phase INIT alone never builds the bean; only an existing bean is initialized.
     */
    public void initialize() {
    	try {
    		instantiate(null,INIT,false);
    	}catch (Exception e) {}
    	if(realInstance != null)
           realInstance.initialize();
    }

    public void reset() {
    	if(realInstance != null)
    	   realInstance.reset();
    }

    public void burden(Context ctx)  throws Exception {
    	instantiate(ctx,BURDEN,false);
    	if(realInstance != null)
    	   realInstance.burden(ctx);
    }

    /**
     * Never builds the bean; a proxy not yet built elects no renderer.
     */
    public WBean electRenderer(Context ctx)  throws Exception {
        if( realInstance == null)
           return null;
        return realInstance.electRenderer(ctx);
    }

    public boolean configureOutput(Context ctx) {
        return realInstance.configureOutput(ctx);
    }

    /**
     * RENDER is past DISPATCH, so a first render builds the bean, initializes it, burdens it with
     * ctx and then renders.
     */
    public void render(Context ctx, Map parameters)  throws Exception {
    	instantiate(ctx,RENDER,false);
        realInstance.render(ctx, parameters);
    }

    public boolean dispatch(Context ctx, int pathElement)   throws Exception {
    	instantiate(ctx,DISPATCH,false);
       return realInstance.dispatch(ctx,pathElement);
    }

    /**
     * Copies the archived values in a fixed order (authorizer, configurator, visibility, memento
     * policy, name, parent), not in the order the setters ran.
     */
    protected void initInstance(WBean realInstance) {
           if((setProperties & AUTHORIZER) != 0)
              realInstance.setAuthorizer(authorizer);
           if((setProperties & CONFIGURATOR) != 0)
              realInstance.setConfigurator(configurator);
           if((setProperties & VISIBLE) != 0)
              realInstance.setVisible(visible);
           if((setProperties & MEMENT_POLICY) != 0)
              realInstance.setMementoPolicy(mementoPolicy);
           if((setProperties & NAME) != 0)
              realInstance.setName(name);
           if((setProperties & PARENT) != 0)
              realInstance.setParent(parent);
    }

    /**
     * Forces creation one phase past the last one seen. After burden (2) the bean is built with
     * phase 3 and gets initialize and burden(ctx); before any lifecycle call it is built with
     * phase 1 and gets neither.
     */
    public void createInstance(Context ctx) throws Exception {
        if (realInstance != null) {
            return;
        }
        instantiate(ctx,visitedPhase+1,true);
    }
    /**
     * Without force, only DISPATCH and RENDER build the bean. The phase is recorded first so that
     * createInstance can catch up from it.
     */
    private void instantiate(Context ctx,int phase,boolean force) throws Exception {
    	visitedPhase = phase;
          if( realInstance != null)
        	  return;
          if(!force) {
              if( phase < DISPATCH)
            	  return;
          }
          if( realClass == null) {
        	  throw new Exception("Real class path must be set before dispatch/render");
          }
          // Needs an accessible no-argument constructor; the bean receives the archived properties
          // before its lifecycle calls.
          realInstance = (WBean)realClass.newInstance();
          initInstance(realInstance);
          if( phase > INIT)
        	  realInstance.initialize();
          if( phase > BURDEN)
        	  realInstance.burden(ctx);
    }

    public void relieve(Context ctx) {
    	if( realInstance != null)
    		realInstance.relieve(ctx);
    }

    /**
     * Each setter always keeps the value here, so getters work before creation. After creation it
     * forwards the value and no longer marks the bit, since initInstance has already run.
     */
    public void setName(String name) {
    	this.name = name;
    	if( realInstance != null)
    		realInstance.setName(name);
    	else
    		setProperties |= NAME;
    }

    /**
     * Getters read the archive until the bean exists and then ask the bean, so changes the bean
     * makes to its own properties show through.
     */
    public String getName() {
        return realInstance == null ? this.name : realInstance.getName();
    }

    public CompositeWBean getParent() {
    	return realInstance == null ? this.parent : realInstance.getParent();
    }

    public void setParent(CompositeWBean parent) {
        this.parent = parent;
        if( realInstance != null)
            realInstance.setParent(parent);
        else
        	setProperties |= PARENT;
    }

    public Authorizer getAuthorizer() {
        return realInstance == null ? this.authorizer : realInstance.getAuthorizer();
    }

    public Configurator getConfigurator() {
    	return realInstance == null ? this.configurator : realInstance.getConfigurator();
    }

    public boolean isVisible() {
    	return realInstance == null ? this.visible : realInstance.isVisible();
    }

    public int getMementoPolicy() {
    	return realInstance == null ? this.mementoPolicy : realInstance.getMementoPolicy();
    }

    public Class getRealClass() {
      return realClass;
    }

    public WBean getRealInstance() {
    	return realInstance;
    }

    /**
     * Rejects classes that do not implement WBean, so the cast in instantiate cannot fail on type.
     */
    public void setRealClass(Class c) {
        if (!(wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean"))).isAssignableFrom(c)) {
            throw new IllegalArgumentException("Class must implement WBean interface");
        }
        this.realClass = c;
    }

    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
        if( realInstance != null)
        	realInstance.setAuthorizer(authorizer);
        else
        	setProperties |= AUTHORIZER;
    }

    public void setConfigurator(Configurator configurator) {
        this.configurator =  configurator;
        if( realInstance != null)
        	realInstance.setConfigurator(configurator);
        else
        	setProperties |= CONFIGURATOR;
    }

    public void setVisible(boolean visible) {
    	this.visible = visible;
        if( realInstance != null)
        	realInstance.setVisible(visible);
        else
        	setProperties |= VISIBLE;
    }

    public void setMementoPolicy(int policy) {
    	this.mementoPolicy = policy;
        if( realInstance != null)
        	realInstance.setMementoPolicy(mementoPolicy);
        else
        	setProperties |= MEMENT_POLICY;
    }

    /**
     * The proxy implements both targetInterface and Proxying, and a fresh DynamicProxyHandler
     * serves its calls; the loader must see both interfaces. A targetInterface that does not
     * extend WBean is refused.
     */
    public static Proxying createDynamicProxy(ClassLoader loader,Class targetInterface) {

    		Class[] ifaces = new Class[2];
    		ifaces[0] = targetInterface;
    		ifaces[1] = proxyingClass != null ? proxyingClass : (proxyingClass = classForName("org.quademex.wck.containers.Proxying"));
    		
    		if(!(wbeanClass != null ? wbeanClass : (wbeanClass = classForName("org.quademex.wbeans.WBean"))).isAssignableFrom(targetInterface)) {
    			throw new IllegalArgumentException("Target interface must be WBean");
    		}
    		return (Proxying)Proxy.newProxyInstance(loader, ifaces, 
                new DynamicProxyHandler());
    	
    }
}
