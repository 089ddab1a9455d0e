package org.quademex.wck.login;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Just a simple filer that looks to session for attribute named
 * org.quademex.wck.login.SimpleLoginFilter and if it's not present then it
 * redirects to uri that is equal to redirect parameter.
 */
public class SimpleLoginFilter implements Filter
{
    public static final String DEFAULT_SESSION_KEY = "org.quademex.wck.login.SimpleLoginFilter";
    private RE anonymousUri;
    private String redirectUri;
    private String sessionKey;

    public void init(FilterConfig cfg) throws ServletException
    {
        String anonymousUriParam = cfg.getInitParameter("anonymousUri");
        String redirectUriParam = cfg.getInitParameter("redirectUri");
        sessionKey = cfg.getInitParameter("sessionKey");
        if (sessionKey == null)
            sessionKey = DEFAULT_SESSION_KEY;
        // Without both parameters, anonymousUri stays null and doFilter passes every request
        // through.
        if (anonymousUriParam == null || redirectUriParam == null)
            return;
        try
        {
            // A pattern that doesn't compile fails the filter's start, so no request passes unchecked.
            anonymousUri = new RE(anonymousUriParam);
            redirectUri = redirectUriParam;
        }
        catch (RESyntaxException e)
        {
            /** WRONG REGULAR EXPRESSION */
            throw new ServletException("Wrong anonymousUri pattern: " + anonymousUriParam, e);
        }
    }

    public void destroy()
    {
    	
    }

    public void doFilter(ServletRequest req, ServletResponse resp,
        FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) req;

        // getSession() creates a session when none exists, so even anonymous requests get one.
        HttpSession session = request.getSession();
        Object sessionUser = session.getAttribute(sessionKey);
        if (sessionUser != null || anonymousUri == null)
        {
            // subject is already authenticated
            // or filter is disabled
            chain.doFilter(req, resp);
        }
        else
        {
            String uri = request.getRequestURI();
            String contextPath = request.getContextPath();
            // The context path is stripped so the pattern is matched against the
            // application-relative path. For example, /app/public/x becomes /public/x.
            if (uri.startsWith(contextPath))
                uri = uri.substring(contextPath.length());
            if (anonymousUri.match(uri))
			{
					// Anonymous access is allowed
                chain.doFilter(req, resp);
            }
            else
                ((HttpServletResponse) resp).sendRedirect(contextPath+redirectUri);
        }
    }
}
