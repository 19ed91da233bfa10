/*
 * Keeps one process-wide instance that stores the application Context and the current Activity,
 * and works out whether the app runs as a trial or a full version. All three values are properties
 * wired to one shared WeakPropertyChangeSupport, so every change goes through that event bus.
 * Version detection runs from setContext while the state is still NOT_INITED, and it reads the
 * package name of the application context.
 */
package de.velmevel.app.context;

import android.app.Activity;
import android.content.Context;

import de.velmevel.property.BaseProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.WritableProperty;
import de.velmevel.util.events.WeakPropertyChangeSupport;

public class AppContextImpl implements AppContext
{
    // static fields
    protected static AppContext instance;

    // members
    protected WeakPropertyChangeSupport eventBus = new WeakPropertyChangeSupport(this);
    protected WritableProperty<Context> contextHolder = new BaseProperty<Context>("context", null, eventBus);
    protected WritableProperty<Activity> activityHolder = new BaseProperty<Activity>("currentActivity", null, eventBus);
    /**
     * Starts as NOT_INITED and changes only in detectVersion; its event name differs from the
     * field name.
     */
    protected BaseProperty<VersionState> versionState = new BaseProperty<AppContext.VersionState>("EVENT_FULLVERSION_CHANGED", VersionState.NOT_INITED, eventBus);

    
    protected AppContextImpl()
    {
        
    }
    
    /**
     * @return the singleton AppContext
     */
    public static AppContext getInstance()
    {
        if (instance == null)
        {
            instance = new AppContextImpl();
        }

        return instance;
    }

    public void setActivity(Activity activity)
    {
        this.activityHolder.setValue(activity);
    }
    
    public void setContext(android.content.Context context)
    {
        this.contextHolder.setValue(context);
        
        // Once TRIAL or FULL has been set, later setContext calls never recheck it; if no context
        // can be found, the state stays NOT_INITED and the next call tries again.
        if (getVersionState().getValue() == VersionState.NOT_INITED)
        {
            detectVersion();
        }
    }
    
    public Context getContext()
    {
        // The stored Context wins; only when it is null and an Activity is set does the Activity
        // serve as the Context, so setContext(null) after setActivity still lets detection run.
        return contextHolder.getValue() == null && activityHolder.getValue() != null ? activityHolder.getValue() : contextHolder.getValue();
    }
    
    public Activity getActivity()
    {
        return activityHolder.getValue();
    }

    
    public ObservableProperty<VersionState> getVersionState()
    {
        return versionState;
    }
    
    protected VersionState detectVersion()
    {
        if (getContext() == null)
        {
            return VersionState.NOT_INITED;
        }
        
        String pkgName = getContext().getApplicationContext().getPackageName();
        
        // A package name containing "trial" anywhere, such as one ending in ".trial", yields
        // TRIAL; every other name yields FULL.
        if (pkgName.indexOf("trial") != -1)
            versionState.setValue(VersionState.TRIAL);
        else
            versionState.setValue(VersionState.FULL);
            
        return versionState.getValue();
    }
}
