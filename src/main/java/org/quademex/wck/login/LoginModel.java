/*
 * Checks credentials; LoginForm treats a null result as refused.
 */
package org.quademex.wck.login;

import org.quademex.wbeans.Context;

public interface LoginModel
{
	public Object authorize(Context ctx, String login, String password) throws Exception;
}
