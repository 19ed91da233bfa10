/*
 * Declares access to the current Android Context and Activity, plus the uninitialized, trial and
 * full version states.
 */
package de.velmevel.app.context;

import android.app.Activity;
import android.content.Context;

public interface AppContext
{
    public void setContext(Context context);

    public void setActivity(Activity activity);

    public Context getContext();

    public Activity getActivity();
    
    static enum VersionState { NOT_INITED, TRIAL, FULL };
}
