/*
 * Holds a Context and creates a new DefaultRestErrorHandler on every getInstance_ call; init_ is
 * empty, so rebind only swaps the stored context.
 */
package de.velmevel.plakaat.net;

import android.content.Context;

public final class DefaultRestErrorHandler_ extends DefaultRestErrorHandler
{

	private Context context_;

	private DefaultRestErrorHandler_(Context context_)
	{
		this.context_ = context_;
		init_();
	}

	public static DefaultRestErrorHandler_ getInstance_(Context context)
	{
		return new DefaultRestErrorHandler_(context);
	}

	private void init_()
	{
	}

	public void rebind(Context context_)
	{
		this.context_ = context_;
		init_();
	}

}
