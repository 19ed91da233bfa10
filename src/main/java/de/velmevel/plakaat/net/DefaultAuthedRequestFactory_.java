/*
 * Creates DefaultAuthedRequestFactory instances tied to a Context and fills userManager from
 * UserService.getInstance for that context. Each getInstance_ call makes a new object, and rebind
 * swaps the context and fetches userManager again.
 */
package de.velmevel.plakaat.net;

import android.content.Context;

import de.velmevel.plakaat.service2.UserService;

public final class DefaultAuthedRequestFactory_ extends DefaultAuthedRequestFactory
{

	private Context context_;

	private DefaultAuthedRequestFactory_(Context context_)
	{
		this.context_ = context_;
		init_();
	}

	public static DefaultAuthedRequestFactory_ getInstance_(Context context)
	{
		return new DefaultAuthedRequestFactory_(context);
	}

	private void init_()
	{
		userManager = UserService.getInstance(context_);
	}

	public void rebind(Context context_)
	{
		this.context_ = context_;
		init_();
	}

}
