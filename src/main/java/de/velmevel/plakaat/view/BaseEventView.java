/*
 * Binds an Event into a row that shows either the event's start date and short location, or the
 * full address of its location when the footer action is the location action. Subclasses fill the
 * four view fields after inflating their layout, and bind must run only after that. Each call to
 * bind recomputes the visibility of every widget it touches, because the same row may be reused
 * for another event. The active icon and label appear only when the bound event's uid equals that
 * of the last active event.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.fragment.ContentFooterFragment;

import java.text.DateFormat;

/**
 * Event row showing either the event date or the address of its location
 */
public class BaseEventView extends EventBusRelativeLayout {

	public BaseEventView(Context context) {
		super(context);
	}

	/**
	 * These four widgets stay null until a subclass assigns them from its inflated layout;
	 * EventListItemView does this in onViewChanged.
	 */
	protected ImageView icon;

	protected TextView label;

	protected TextView dateText;

    protected TextView locationText;

	/**
	 * Holds the event from the latest bind call.
	 */
	Event event;

	public void bind(final Event event, final Event lastActiveEvent, Class<? extends ContentFooterFragment.FooterAction> actionClazz) {
        this.event = event;

		// A null lastActiveEvent counts as not active; otherwise the uids are compared with
		// equals, so event.getUid() must not be null.
		boolean active = lastActiveEvent == null ? false : event.getUid().equals(lastActiveEvent.getUid());

		// Location details, rendered only for the location action
		if (actionClazz == ContentFooterFragment.LocationAction.class) {

			// suppress active flag
			ImageUtils.setVisibilityIfChanged(icon, View.GONE);
			ImageUtils.setVisibilityIfChanged(label, View.GONE);

			// we show location instead of the event dates
			Location location = event.getLocation();
			if (ImageUtils.isNullOrEmpty(location)) {
				// we have no location defined
				ImageUtils.setVisibilityIfChanged(dateText, View.GONE);
				ImageUtils.setVisibilityIfChanged(locationText, View.GONE);
			} else {
				// we have a location
				ImageUtils.setVisibilityIfChanged(dateText, View.VISIBLE);
				ImageUtils.setVisibilityIfChanged(locationText, View.VISIBLE);
				// In this mode dateText shows the location name rather than a date.
				dateText.setText(location.getName());

				// The address is built only when a place exists. With street "Main", number "5",
				// zip "12345" and place "Town" it reads "Main 5" and "12345 Town" on two lines.
				// Without a zip it reads "Main 5 Town", and without a street it reads "12345 Town"
				// or just "Town".
				if(!ImageUtils.isNullOrEmpty(location.getPlace())) {
					String streetAddress = "";

					if (!ImageUtils.isNullOrEmpty(location.getStreet())) {
						streetAddress = location.getStreet();
						if (!ImageUtils.isNullOrEmpty(location.getStreetNumber())) {
							streetAddress += " " + location.getStreetNumber();
						}
					}
					String placeAddress;
					if (!ImageUtils.isNullOrEmpty(location.getZipCode())) {
						placeAddress = (streetAddress.length() > 0 ? streetAddress + "\n" : streetAddress) + location.getZipCode() + " " + location.getPlace();
					} else {
						placeAddress = streetAddress.length() > 0 ? streetAddress + " " + location.getPlace() : location.getPlace();
					}
					locationText.setText(placeAddress);
				} else {
					// we have no location place, hide the address
					ImageUtils.setVisibilityIfChanged(locationText, View.GONE);
				}
			}
		} else {
			if (actionClazz == ContentFooterFragment.BookmarkAction.class && active) {
			}

			// No start date hides both text fields. A date is formatted with the default locale's
			// medium date style.
			if (ImageUtils.isNullOrEmpty(event.getDateStart())) {
				// we have no event date, simply hide these fields
				ImageUtils.setVisibilityIfChanged(dateText, View.GONE);
				ImageUtils.setVisibilityIfChanged(locationText, View.GONE);
			} else {

				// we have an event date
				ImageUtils.setVisibilityIfChanged(dateText, View.VISIBLE);

				if (active) {
					ImageUtils.setVisibilityIfChanged(icon, View.VISIBLE);
					ImageUtils.setVisibilityIfChanged(label, View.VISIBLE);
				} else {
					ImageUtils.setVisibilityIfChanged(icon, View.GONE);
					ImageUtils.setVisibilityIfChanged(label, View.GONE);
				}
				DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
				dateText.setText(format.format(event.getDateStart()));

				if (event.getLocation() == null) {
					// if there is no location, hide it
					ImageUtils.setVisibilityIfChanged(locationText, View.GONE);
				} else {
					ImageUtils.setVisibilityIfChanged(locationText, View.VISIBLE);
					// Only a null place is tested here, so an empty place still gives "Name, ".
					if (event.getLocation().getPlace() != null) {
						locationText.setText(event.getLocation().getName() + ", " + event.getLocation().getPlace());
					} else {
						locationText.setText(event.getLocation().getName());
					}
				}
			}
		}
	}
}
