/*
 * List item that shows one Notification on top of the event bus aware layout. bindNotification
 * stores the notification, sets the background from its state, shows or hides the image, picks a
 * type icon and overlay color from the notification name, and fills in title and message. The five
 * view fields are not set here; the shown subclasses fill them after inflating the layout, so
 * binding must come after that. While attached, onEvent receives NotificationHolder events on the
 * main thread. It rebinds when the holder's notification is the one shown, or when nothing is
 * bound yet.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.app.context.persistence.DaoManager.NotificationHolder;
import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationItemView extends EventBusRelativeLayout {
	protected ImageView contentImageView;

	protected View backgroundAlphaView;

	protected ImageView notificationTypeIcon;

	protected TextView titleTextView;

	protected TextView messageTextView;
	
	/**
	 * The last bound notification; onEvent compares uids against it, and null means nothing has
	 * been bound yet.
	 */
	Notification notification;

	public NotificationItemView(Context context) {
		super(context);
	}

	public void bindNotification(Notification notification) {
		this.notification = notification;
		// Swipeable items skip the state-based background; bindWithGestures sets white on them
		// before binding.
		if (!(this instanceof SwipeableNotificationView)) {
			// Only the state CLICKED gives white; any other state, including null, gives pale
			// grey.
			if ("CLICKED".equals(notification.getState())) {
				setBackgroundColor(getResources().getColor(R.color.white));
			}
			else {
				setBackgroundColor(getResources().getColor(R.color.paleGrey));
			}
		}

		Image image = notification.getImageOrNull();
		// The image view is hidden when the notification has no image, and both branches below
		// still set the icon and overlay color.
		ImageUtils.setVisible(this.contentImageView, image != null);
		if (image != null) {
			ImageUtils.displayImage(image, this.contentImageView);

			image.getStage();

			// With an image, the overlay color follows the name: green for success types, red or
			// dark black for upload errors, black otherwise. There is no final else here, so an
			// unlisted name keeps the icon and overlay color the views already had from the layout
			// or from an earlier bind.
			if ("ShowUserContent".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_success);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationGreen));
			} else if ("ShowUserContent_RememberBuyTicket".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_ticket);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}

			else if ("ShowUserImageUpdate".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_success);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationGreen));
			}

			else if ("ShowUserImageUpdate_USER_UPLOAD_NO_CONTENT_WRONG_LANGUAGE".equals(notification
					.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationRed));
			}
			else if ("ShowUserImageUpdate_USER_UPLOAD_NO_CONTENT_INFOS".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationRed));
			}
			else if ("ShowUserImageUpdate_USER_UPLOAD_NO_CONTENT_OTHER_APPS".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlackDark));
			}
			// TODO Antwort auf OLD_CONTENT_COMPLETLY existiert noch nicht
			else if ("ShowMessage_RememberTheApp".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_camera);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			else if ("ShowMessage_X_EventThisWeek".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_calender);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			else if ("ShowMessage".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_success);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}

			else if ("ShowUserImageUpdate_USER_UPLOAD_OLD_CONTENT".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationRed));
			}
		}
		else {
			// Without an image, every case uses the black overlay and only the icon differs. The
			// fallback at the end gives every unlisted name the generic icon.
			if ("ShowUserContent".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_success);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			} else if ("ShowUserContent_RememberBuyTicket".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_ticket);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}  


			else if ("ShowUserImageUpdate".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_success);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}

			else if ("ShowUserImageUpdate_USER_UPLOAD_NO_CONTENT_WRONG_LANGUAGE".equals(notification
					.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			else if ("ShowUserImageUpdate_USER_UPLOAD_NO_CONTENT_INFOS".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}

			else if ("ShowUserImageUpdate_USER_UPLOAD_OLD_CONTENT".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			// TODO Antwort auf OLD_CONTENT_COMPLETLY existiert noch nicht
			else if ("ShowUserImageUpdate_USER_UPLOAD_NO_CONTENT_OTHER_APPS".equals(notification
					.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_error);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			else if ("ShowMessage_RememberTheApp".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_camera);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			else if ("ShowMessage_X_EventThisWeek".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.icon_notification_calender);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			else if ("ShowMessage".equals(notification.getName())) {
				this.notificationTypeIcon.setImageResource(R.drawable.new_notification_icon);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}
			
			//FALLBACK
			else {
				this.notificationTypeIcon.setImageResource(R.drawable.new_notification_icon);
				this.backgroundAlphaView.setBackgroundColor(getResources().getColor(R.color.notificationBlack));
			}

		}

		// Hides the icon when no drawable is set, for example in the image branch for an unlisted
		// name when the layout gives no drawable.
		boolean iconVisible = this.notificationTypeIcon.getDrawable() != null;
		ImageUtils.setVisible(this.notificationTypeIcon, iconVisible);

		// Title and message are set for every notification, whichever branch ran above.
		this.titleTextView.setText(notification.getAlertTitle());
		this.messageTextView.setText(notification.getAlertMsg());
	}

	/**
	 * Runs on the main thread because it touches views; the event bus delivers it only while the
	 * view is attached and registered.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NotificationHolder holder) {
		// Example: a view bound to uid 7 ignores a holder with uid 9 and rebinds for uid 7. On a
		// non-swipeable item, an updated state such as CLICKED then turns the background white.
		if (notification == null) {
			bindNotification(holder.getNotification());
		}
		else if (holder.getNotification().getUid().equals(notification.getUid())) {
			bindNotification(holder.getNotification());
		}
	}
}
