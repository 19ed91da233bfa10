package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging's scope constant (play-services-gcm is not served).
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
