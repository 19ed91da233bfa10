package de.velmevel.plakaat.view;

import android.content.Context;
import android.widget.RelativeLayout;

import de.velmevel.logging.Logger;
import de.velmevel.app.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base class for RelativeLayouts which use the {@link EventBus} to observe events of other components
 */
public abstract class EventBusRelativeLayout extends RelativeLayout {

	public boolean enabled = !BaseApplication.release;
	protected final Logger logger = Logger.getLogger(getClass());

	public EventBusRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Registers this view on the {@link EventBus} if it is not registered yet
	 * 
	 * @return true if the view was registered by this call
	 */
	protected boolean registerEventBus() {
		// Registering twice makes EventBus throw, so an already registered view is skipped and
		// returns false.
		if (!EventBus.getDefault().isRegistered(this)) {
			try {
				EventBus.getDefault().register(this);
				return true;
			}
			catch (EventBusException ex) {
				final String msg = ex.getMessage();
				// Only the "no @Subscribe methods" error is ignored, so subclasses without
				// handlers can attach. Any other registration error is rethrown.
				if (!msg.contains("and its super classes have no public methods with the @Subscribe annotation")) {
					throw ex;
				}
			}
		}
		return false;
	}

	/**
	 * Unregisters from the {@link EventBus}
	 * 
	 * @return true if the view was registered before
	 */
	protected boolean unregisterEventBus() {
		boolean result = false;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
			result = true;
		}

		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers on attach and unregisters on detach, so a detached view gets no events and the
		// bus does not keep it.
		registerEventBus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterEventBus();
	}
}
