/*
 * Adds the logged-in user's id and token to the default query variables; userManager must be set
 * first, as DefaultAuthedRequestFactory_ does, or getDefaultUrlVariables fails.
 */
package de.velmevel.plakaat.net;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.adapter.UserManager;

import java.util.Map;

public class DefaultAuthedRequestFactory extends DefaultRequestFactory
{
	UserManager userManager;
	final Logger log = Logger.getLogger(getClass());

	@Override
	public Map<String, String> getDefaultUrlVariables()
	{
		Map<String, String> result = super.getDefaultUrlVariables();
		if (userManager.isLoggedIn())
		{
			result.put("userid", userManager.getUserId().toString());
			result.put("token", userManager.getToken());
		}
		return result;
	}
}
