/*
 * Web bean that renders one poll. prepareEnviroment loads the poll under the configured id from
 * the model, decides whether voting is allowed, and pushes the PollData to the template
 * environment. The "vote" web method takes the poll id and answer index from the request and
 * passes them to the model. It can then add cookieIdent to a comma-separated cookie, which later
 * renders read to turn voting off.
 */
package org.quademex.wck.poll;

import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

import org.quademex.tfs.EvaluationEnvironment;
import org.quademex.tfs.TemplateData;
import org.quademex.tfs.parser.PartStatement;
import org.quademex.wbeans.ArgumentSource;
import org.quademex.wbeans.Context;
import org.quademex.wbeans.impl.AbstractWBean;
import org.quademex.wbeans.tfs.WBeanEnvironment;

public class PollView extends AbstractWBean
{
	public final String COOKIE_NAME = "org_quademex_wck_poll";
	
	protected PollModel model;
    protected String cookieIdent;
	/**
	 * Chooses the poll to display; voting uses the id sent with the request instead.
	 */
	protected String id;

	public PollView()
	{
		setDefaultTemplate("poll/default.tfs");
	}
	
	public PollModel getModel()
	{
		return model;
	}

	public void setModel(PollModel model)
	{
		this.model = model;
	}

	protected void prepareEnviroment(Context ctx, WBeanEnvironment env, Map parameters,
    	TemplateData tpl, PartStatement part) throws Exception
    {
    	super.prepareEnviroment(ctx, env, parameters, tpl, part);
    	if (model == null)
    		return;
    	// getPoll may return null for SqlPollModel; then there is no poll to show.
    	PollData data = model.getPoll(ctx, getId());
    	if (data == null)
    		return;
        // AppctxPollModel returns the same shared object each time, so the flag is reset here, or
        // one request's false would carry over into later ones.
        data.setVoteEnabled(true);

        /* Cookie restrictions disabled */
        if (cookieIdent != null && cookieIdent.length() <= 0)
        {
            Cookie [] cookies = ctx.getRequest().getCookies();
            for (int i = 0; cookies != null && i < cookies.length; i ++)
            {
                if (cookies[i].getName().equals(COOKIE_NAME))
                    if (contained(cookies[i]))
                    {
                        data.setVoteEnabled(false);
                    }
            }
        }

    	((EvaluationEnvironment) env).pushValue(data);
    }

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	protected boolean executeWebMethod(Context ctx, String method) throws Exception
    {   
		ArgumentSource as = ctx.getArgumentSource();
        // A null method ends here as unhandled, without reaching the superclass.
        if (method == null)
            return false;
        if (method.equals("vote")){
            String id = as.getString("id");
            int seq = as.getInt("seq");
            vote(ctx, id, seq);
            return true;
        }
        return super.executeWebMethod(ctx, method);
    }

    /** Checks, if ident string is contained in cookie */
    private boolean contained(Cookie c)
    {
        // The cookie value is split at commas and each token is matched exactly, so "a,b" contains
        // "b" but "ab" does not.
        String v = c.getValue();
        StringTokenizer tok = new StringTokenizer(v, ",");
        while (tok.hasMoreElements())
            if (tok.nextToken().equals(cookieIdent))
                return true;
        return false;
    }

    private void vote(Context ctx, String id, int seq) throws Exception
    {
		if (model == null)
			return;
		// The vote is counted before the cookie is written, so a model exception leaves the cookie
		// unchanged.
		model.vote(ctx, id, seq);

        /* Disable cookie restrictions */
        if (cookieIdent != null && cookieIdent.length() <= 0)
        {
            /* update poll cookie */
            Cookie cookie = null;
            Cookie [] cookies = ctx.getRequest().getCookies();
            for (int i = 0; cookies != null && i < cookies.length; i ++)
            {
                if (cookies[i].getName().equals(COOKIE_NAME))
                    cookie = cookies[i];
            }
            // A new cookie holds only the ident; an existing one gets it appended, so "a" becomes
            // "a,b".
            if (cookie == null)
                cookie = new Cookie(COOKIE_NAME, cookieIdent);
            else {
                if (!contained(cookie))
                    cookie.setValue(cookie.getValue() + "," + cookieIdent);
            }
            // Under the Servlet API, a negative max age keeps the cookie only until the browser
            // closes.
            cookie.setMaxAge(-1);
            ctx.getResponse().addCookie(cookie);
        }
    }

    public String getCookieIdent()
    {
        return cookieIdent;
    }

    public void setCookieIdent(String cookieIdent)
    {
        this.cookieIdent = cookieIdent;
    }
}
