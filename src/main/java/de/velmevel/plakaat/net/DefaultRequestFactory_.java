/*
 * Holds a Context and creates a new DefaultRequestFactory on every getInstance_ call; init_ is
 * empty, so rebind only replaces the stored context.
 */
package de.velmevel.plakaat.net;

import android.content.Context;

public final class DefaultRequestFactory_ extends DefaultRequestFactory
{

    private Context context_;

    private DefaultRequestFactory_(Context context_)
    {
        this.context_ = context_;
        init_();
    }

    public static DefaultRequestFactory_ getInstance_(Context context)
    {
        return new DefaultRequestFactory_(context);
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
