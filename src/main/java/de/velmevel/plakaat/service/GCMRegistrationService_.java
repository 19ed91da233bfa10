/*
 * Fetches this install's push token on the IntentService worker thread and sends it to the server
 * as the profile's device token via UserService. A caller builds the start intent with
 * intentBuilder; onHandleIntent then requests the token for the sender id from the app resources
 * and passes it to updateProfile. If fetching the token throws IOException, the failure is logged
 * and no profile update is sent.
 */
package de.velmevel.plakaat.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.UserRequestParams;
import de.velmevel.plakaat.service2.UserService;

import java.io.IOException;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Gets this install's push token and sends it to the server as the profile's deviceToken. The
 * splash screen starts it once a user is loaded; the work runs off the main thread.
 */
public final class GCMRegistrationService_ extends IntentService {

    final Logger log = Logger.getLogger(GCMRegistrationService_.class);

    public GCMRegistrationService_() {
        // The name given to the IntentService superclass names its worker thread.
        super("GCMRegistrationService_");
    }

    /**
     * Returns a ServiceIntentBuilder aimed at this service class, used to build the intent that
     * starts it.
     */
    public static GCMRegistrationService_.IntentBuilder_ intentBuilder(Context context) {
        return new GCMRegistrationService_.IntentBuilder_(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken can block, which is acceptable here because onHandleIntent runs off the
            // main thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // The check keeps the debug message from being built when debug logging is off.
            if (log.debugOn) {
                log.debug("onHandleIntent: token: " + token);
            }
            // The token goes out as the only field of the update parameters; the listener is
            // labelled with the call name and uses this class's logger.
            UserService.getInstance(this).updateProfile(UserRequestParams.UpdateProfileParams.create().addDeviceToken(token),
                    new IRequestListener.RequestListener<User>("onHandleIntent: updateProfile", log));
        } catch (IOException e) {
            // An IOException skips the profile update; the failure is only logged.
            log.fatalWithCause("onHandleIntent: !token", e);
        }
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<GCMRegistrationService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, GCMRegistrationService_.class);
        }
    }
}
