/*
 * Reacts to a tap on a notification. It first reports the state CLICKED for notifications in state
 * DELIVERED, READ or SENT, then opens a screen. Without an image, only ShowLink notifications open
 * anything: a link in the system browser or in the in-app web view. Other names are only logged in
 * debug builds. With an image it opens the image stage when the image has no content, the event
 * screen when the content type name contains Event, and the web content screen otherwise.
 */
package de.velmevel.plakaat.view;

import android.content.Intent;
import android.net.Uri;

import de.velmevel.plakaat.activity.BaseActivity;
import de.velmevel.plakaat.activity.ImageStageActivty_;
import de.velmevel.plakaat.activity.WebViewActivity_;
import de.velmevel.plakaat.activity.content.ContentEventActivity_;
import de.velmevel.plakaat.activity.content.ContentWebActivity_;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.net.NotificationRequestParams;

import java.util.Map;

public class NotificationClickHandler {

	public void handleNotificationClick(BaseActivity activity, Notification notification) {
		// Notification anschauen > wird der Status aktualisiert
		if ("DELIVERED".equals(notification.getState()) || "READ".equals(notification.getState())
				|| "SENT".equals(notification.getState())) {
			activity.getNotificationService().updateNotificationState(
					NotificationRequestParams.UpdateNotificationStateParams.create(notification.getTrackableToken(),
							"CLICKED"),
					null);
		}

		Image image = notification.getImageOrNull();
		if (image == null) {
			if ("ShowLink".equals(notification.getName())) {
				Map<?, ?> json = notification.getCustomMsgJson();

				String link = null;
				Boolean fullscreen = false;

				// The custom JSON values must have the cast types. A non-String link or a
				// non-Boolean fullscreen throws ClassCastException, and a fullscreen key mapped to
				// null throws NullPointerException.
				link = (String) json.get("link");
				fullscreen = false;
				if (json.containsKey("fullscreen")) {
					fullscreen = ((Boolean) json.get("fullscreen")).booleanValue();
				}
				if (link != null) {
					Boolean linkInSystemBrowser = (Boolean) json.get("linkInSystemBrowser");
					// An absent or null linkInSystemBrowser counts as false and opens the in-app
					// web view.
					if (Boolean.TRUE.equals(linkInSystemBrowser)) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(browserIntent);
					}
					else {
						AnimationDirection.Right2Left.start(WebViewActivity_.intentBuilder(activity).url(link)
								.fullscreen(Boolean.valueOf(Boolean.TRUE.equals(fullscreen))));
					}
				}
			}
			else if ("ShowMessage".equals(notification.getName())) {
				// TODO message oeffnen
				if (activity.debugBuild) {
					activity.log.fatal("listViewItemClicked: ShowMessage notification: " + notification);
				}
			}
			else if (activity.debugBuild) {
				activity.log.fatal("listViewItemClicked: no image for unknown notification: " + notification);
			}
			return;
		}

		if (image.getContent() == null) {
			AnimationDirection.Right2Left.start(ImageStageActivty_.builder(activity).imageUid(image.getUid()));
		}
		else {
			Content content = image.getContent();
			String etName = content.getContentType().getName();
			// Case-sensitive match: a type named MusicEvent opens the event screen, while a null
			// name or a name like music event opens the web content screen.
			if (etName == null) {
				AnimationDirection.Right2Left.start(ContentWebActivity_.intentBuilder(activity).setContentUid(
						content.getUid()));
			}
			else if (etName.contains("Event")) {
				AnimationDirection.Right2Left.start(ContentEventActivity_.intentBuilder(activity).setContentUid(
						content.getUid()));
			}
			else {
				AnimationDirection.Right2Left.start(ContentWebActivity_.intentBuilder(activity).setContentUid(
						content.getUid()));
			}

		}
	}
}
