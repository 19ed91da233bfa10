/*
 * Wires the services into the fields of Mnode20Application before its onCreate runs, so the
 * parent's startup already finds config and analytics set. injectServices goes last, once all four
 * fields are assigned.
 */
package de.velmevel.plakaat;

import de.velmevel.plakaat.service2.UserService;
import de.velmevel.plakaat.service.AppAnalyticsTracker_;
import de.velmevel.plakaat.service.RunningActivityTrackerSingleton_;

public final class Mnode20Application_
    extends Mnode20Application
{

    private static Mnode20Application INSTANCE_;

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        initServices();
        super.onCreate();
    }

    private void initServices() {
        injector = UserService.getInstance(this);
        serviceInjector = RunningActivityTrackerSingleton_.getInstance_(this);
        config = ApiConfigHolder.getInstance(this);
        analytics = AppAnalyticsTracker_.getInstance_(this);
        injectServices();
    }

}
