package org.quademex.wck.login;

import java.util.Map;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.Address;
import org.quademex.wbeans.ArgumentSource;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.event.GenericEvent;
import org.quademex.wbeans.event.GenericEventHelper;
import org.quademex.wbeans.event.GenericEventListener;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

/**
 * WBean for login handling
 */
public class LoginForm extends AbstractWBean
{
    public static final GenericEvent.Type EVENT_LOGGED_IN = new GenericEvent.Type("User has logged in");
    
	protected LoginModel model;
    protected String redirectToBean;
    protected boolean loginFailed;
    /**
     * This key matches SimpleLoginFilter.DEFAULT_SESSION_KEY, so the filter sees users logged in
     * here unless either key is changed.
     */
    protected String sessionKey = "org.quademex.wck.login.SimpleLoginFilter";
    private GenericEventHelper listeners = new GenericEventHelper();

    public void addListener(GenericEventListener list)
    {
        listeners.addListener(list);
    }

    public void removeListeners(GenericEventListener list)
    {
        listeners.removeListener(list);
    }
    
    /** Clears the failure of an earlier request. */
    public void burden(Context ctx) throws Exception
    {
        loginFailed = false;
        super.burden(ctx);
    }

	protected boolean executeWebMethod(Context ctx, String method) throws Exception
	{	
		ArgumentSource as = ctx.getArgumentSource();
   	    
		if ("login".equals(method))
        {
            // Missing parameters arrive as null, which login() treats as a failure.
            String login = as.getString("login", null, 0);
            String password = as.getString("password", null, 0);
            login(ctx, login, password);
            return true;
        }
		return super.executeWebMethod(ctx, method);
	}

    /**
     * Tests login and password and if right then sets user value in session
     * and redirects if redirect URI is set up.
     */
    public void login(Context ctx, String login, String password) throws Exception
    {
        // The flag is set before any check, so every early return below shows as a failed login in
        // the template; a success clears it.
        loginFailed = true;
        if (login == null || password == null)
            return;
        if (model == null)
            return;
        // A null from the model means rejected credentials. Any other object becomes the session's
        // user value.
        Object value = model.authorize(ctx, login, password);
        if (value == null)
            return;
        // ok, login success:
        loginFailed = false;
        ctx.getSession().setAttribute(sessionKey, value);
        // The redirect is issued before listeners are notified, so listeners run after the
        // response is already committed to a redirect.
        if (redirectToBean != null)
        {
            Address addr = ctx.getAddress();
            // The redirect keeps the current position and swaps in the target bean name.
            Address redir = new Address(addr.getPosition(), null,
                redirectToBean, null, null);
            ctx.redirect(redir, "");
        }
        listeners.fireEvent(this, ctx, EVENT_LOGGED_IN, value);
    }

	protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters,
    	TemplateData tpl, PartStatement part) throws Exception
    {
    	super.prepareEnviroment(ctx, env, parameters, tpl, part);
        ((EvaluationEnvironment) env).pushValue("_failed", loginFailed ? Boolean.TRUE : Boolean.FALSE);
    }

	public LoginModel getModel()
	{
		return model;
	}
	
    public String getRedirectToBean()
    {
        return redirectToBean;
    }

	public void setModel(LoginModel model)
	{
		this.model = model;
	}
	
    public void setRedirectToBean(String redirectToBean)
    {
        this.redirectToBean = redirectToBean;
    }

    /** Names session attribute, where login data are stored. Default valus is
     * org.quademex.wck.login.SimpleLoginFilter
     */
    public String getSessionKey()
    {
        return sessionKey;
    }
    
    public void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }
    
	/** removes user data from session... to logout user*/
    public void logout(Context ctx)
    {
        // Clearing the attribute makes SimpleLoginFilter treat the session as anonymous again.
        ctx.getSession().setAttribute(sessionKey, null);
    }

}
