/*
 * Subclass of Application that keeps the running instance in a static field and sets up logging
 * from the build and the manifest. The static block sends System.out and System.err through
 * LogOutputStream and sets the first logger switches. The constructor records the instance, and
 * onCreate fills the shared app context before loadManifestConfig recomputes release and the
 * logger switches. getInstance, and everything built on it, throws until the constructor has run.
 */
package de.velmevel.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import de.velmevel.app.context.AppContextImpl;
import de.velmevel.app.context.data.prefs.PreferenceStore;
import de.velmevel.logging.AndroidLogger;
import de.velmevel.logging.LogOutputStream;
import de.velmevel.logging.Logger;
import de.velmevel.logging.RemoteConsole;

import java.io.PrintStream;

public class BaseApplication extends Application {
	public static String appName;
	protected static BaseApplication instance;
	public static final long startTime = System.currentTimeMillis();
	public static boolean verbose = false;
	
	public static boolean release = true;
	public static Bundle metaData = null;
	public static ApplicationInfo appInfo;
	
	protected static boolean remoteConsoleEnabled = false;
	
	protected static Logger logger;
	static {
		Logger.defaultLoggerClass = AndroidLogger.class;
		Logger.remote = false;
		// release still holds its initial true here, so debug and info logging start off.
		Logger.setDebugEnabled(!release);
		Logger.setInfoEnabled(Logger.isDebugEnabled());
		
		System.setErr(new PrintStream(new LogOutputStream("System.err")));
		System.setOut(new PrintStream(new LogOutputStream("System.out")));
		logger = Logger.getLogger(BaseApplication.class);
	}

	
	public BaseApplication() {
		super();
		instance = this;
		
		// Replaces the logger from the static block with one created for the runtime subclass.
		logger = Logger.createLogger(this.getClass(), AndroidLogger.class);
	}
	
	public static BaseApplication getInstance() {
		if (instance == null ) {
			throw new IllegalStateException(BaseApplication.class.getSimpleName() +".class: " +" was not instanciated. Did you specify it in AndroidManaifest.xml");
		}
		return instance;
	}
    public static Context getAppContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }
    
    /**
     * Tries the secure setting, then the system setting, then the device id in PreferenceStore,
     * and finally a fixed placeholder, so a returned id is never null.
     */
    public static String getAndroidId() {
		String androidId = Settings.Secure.getString(getAppContext().getContentResolver(), 
                Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = Settings.System.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (androidId == null) {
			try {
				androidId = PreferenceStore.getInstance().getDeviceId();
			} catch (Exception e) {
				// A failure reading the stored id is ignored and falls through to the placeholder.
				;;
			}
		}
		if (androidId == null) {
			androidId = "UNKNOWN_SERIALNUMBER";
		}
		return androidId;
    }

	protected boolean loadManifestConfig() {
	    try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			metaData = appInfo.metaData;
			appName = getApplicationInfo().name;
			// Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE, so a debuggable build counts as
			// non-release.
			release = (appInfo.flags & 2) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			// metaData keeps whatever value it held before.
			release = true;
		}
	    
	    if(metaData != null) {
			// check for manifest entry
			release = metaData.getBoolean("RELEASE_OVERWRITE", release);
			// The manifest keys override the computed values; LOGGER_DEBUG and LOGGER_INFO default
			// to on only when release is false.
			Logger.setDebugEnabled(metaData.getBoolean("LOGGER_DEBUG", !release));
			Logger.setInfoEnabled(metaData.getBoolean("LOGGER_INFO", release?false:true));	
							
			Logger.remote = metaData.getBoolean("REMOTE_CONSOLE", false);
			// The app name goes to RemoteConsole only when it is known and remote logging is on.
			if (appName != null && Logger.remote ) RemoteConsole.getInstance().setAppName(appName);
			
	    } else {
	    	// no manifest entries specified. Falling back to defaults
			Logger.setDebugEnabled(release?false:true);
			// With no meta-data, info simply follows debug, so both are on only for non-release
			// builds.
			Logger.setInfoEnabled(Logger.isDebugEnabled());
			
			// no remote console by default
			Logger.remote = false;
	    }
	    return release;
		
	}
	
	public String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}
	
	@Override
	public void onCreate() {
		if (logger.debugOn) logger.debug("onCreate enter: " + (System.currentTimeMillis() - startTime));		
        super.onCreate();
        
        // An earlier setContext call takes precedence, because the context is set only if it is
        // still empty.
        if (AppContextImpl.getInstance().getContext() == null) {
        	AppContextImpl.getInstance().setContext(getApplicationContext());
        }
        // This runs after the entry debug message, so that message is governed by the static-block
        // settings.
        loadManifestConfig();
	}
}
