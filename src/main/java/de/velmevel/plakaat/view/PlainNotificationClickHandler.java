/*
 * Click handler obtainable only through create; it holds the passed context and handles clicks
 * exactly as NotificationClickHandler does.
 */
package de.velmevel.plakaat.view;

import android.content.Context;

public final class PlainNotificationClickHandler extends NotificationClickHandler {

	private Context context;

	private PlainNotificationClickHandler(Context context) {
		this.context = context;
		initialize();
	}

	public static PlainNotificationClickHandler create(Context context) {
		return new PlainNotificationClickHandler(context);
	}
	
	private void initialize() {

	}
}
