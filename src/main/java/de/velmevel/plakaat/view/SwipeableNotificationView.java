/*
 * Notification item whose root layout feeds every touch into a gesture detector built from the
 * caller's listener, shown on a white background once bound this way.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.plakaat.R;
import de.velmevel.plakaat.domain.Notification;

public class SwipeableNotificationView extends NotificationItemView {
	ViewGroup rootLayout;

	android.support.v4.view.GestureDetectorCompat gestureDetector;

	public SwipeableNotificationView(Context context) {
		super(context);
	}

	public void bindWithGestures(Notification n, GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
		gestureDetector = new android.support.v4.view.GestureDetectorCompat(getContext(), simpleOnGestureListener);
		
		// bindNotification skips the state-based background for this class, so this white stays.
		setBackgroundColor(getResources().getColor(R.color.white));
		bindNotification(n);
		rootLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Consuming every event, including the down event, keeps the rest of the gesture
				// coming to the detector.
				return true;
			}
		});
	}

}
