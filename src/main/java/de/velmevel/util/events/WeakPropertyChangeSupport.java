/*
 * Property change support that registers ChangeHandler callbacks through wrapper listeners, which
 * hold the handler and this support either weakly or strongly. addListener wraps a handler under a
 * property name. A fired event reaches the wrapper, which passes a DescriptivePropertyChangeEvent
 * copy to the handler. Once a weakly held handler has been collected, the wrapper instead
 * unregisters itself through detach. removeListener depends on wrappers comparing equal by
 * handler, so a fresh wrapper finds the registered one.
 */
package de.velmevel.util.events;

import de.velmevel.app.BaseApplication;
import de.velmevel.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.Arrays;

@SuppressWarnings({"serial" })
public class WeakPropertyChangeSupport extends PropertyChangeSupport {
	public static final Logger log = Logger.getLogger(WeakPropertyChangeSupport.class);
	// Sets the default strength for handlers that implement neither marker interface. When it is
	// false, no unmarked handler is held weakly and the anonymous-class check never throws.
	public static Boolean forceWeakRefs = true;
	// Copied once when the class loads, so a later change to the release flag does not reach it.
	public static Boolean devMode = !BaseApplication.release;

	public WeakPropertyChangeSupport(Object sourceBean) {
		super(sourceBean);

		this.source = sourceBean;
		
		// The logger is static, so each new instance resets the levels for all instances. Info on
		// means handler exceptions are logged with their cause.
		log.debugOn = false;
		log.infoOn = true;
	}

	// Every call makes a new wrapper and the base class keeps duplicates, so adding the same
	// handler twice delivers each event to it twice.
	public synchronized void addListener(final String propertyName, final ChangeHandler listener)
	{
		ListenerWrapper listenerWrapper = new ListenerWrapper(this, listener);
		addPropertyChangeListener(propertyName, listenerWrapper);
	}

	public void removeListener(final String propertyName, final ChangeHandler listener)
	{
		// The base class finds the registered listener by calling equals on this new wrapper,
		// which compares handlers. Building the wrapper applies the same strength rules, so it can
		// throw where addListener would.
		ListenerWrapper listenerWrapper = new ListenerWrapper(this, listener);
		removePropertyChangeListener(propertyName, listenerWrapper);
	}

	// Exactly one pair of references is filled, either weakListener and weakSupport or listener
	// and support, as chosen by useWeak.
	class ListenerWrapper implements PropertyChangeListener
	{
		protected String debugInfo = null;
		//If the oraginatorWeak is weak!
		protected boolean useWeak = forceWeakRefs;
		//this one is the key as we want to detect if the listener should be garbage collected
		protected WeakReference<ChangeHandler> weakListener;
		//we wan't the bean to be garbage collected
		protected WeakReference<WeakPropertyChangeSupport> weakSupport;
		// the same as strong references
		protected WeakPropertyChangeSupport support;
		protected ChangeHandler listener;

		public ListenerWrapper(final WeakPropertyChangeSupport support, ChangeHandler oraginator)
		{
			if(oraginator instanceof WeakChangeHandler)
			{
				this.useWeak = true;
			}
			else if(oraginator instanceof StrongChangeHandler)
			{
					this.useWeak = false;
			}
			else
			{
				// check if the listener is an instance of an anonymous inner class

				//a listener is an instance of a anonymous inner class,
				//if it's class name is not null and ends with $1 , $2 and so on.
				String nameOfClass = oraginator.getClass().toString();
				// toString of the class gives "class pkg.Outer$1" for an anonymous class. The text
				// after the last "$" parses as a number there and marks the handler anonymous,
				// while "Outer$Inner" fails to parse and keeps the default.
				int positionOfDollor = nameOfClass.lastIndexOf("$");

				if(positionOfDollor != -1)
				{
					String possibleInnerEnclosinClassName = nameOfClass.substring(positionOfDollor+1,nameOfClass.length());

					try
					{
						// An inline anonymous handler that nothing else references would be
						// reachable only through a weak reference, so it could be collected before
						// any event; it is held strongly instead.
						Long.parseLong(possibleInnerEnclosinClassName);

						//the listener aka oraginator is an instance of an anonymous inner class!
						useWeak = false;
					}
					catch (Exception e){}
				}
				//				 is the listener held strongly (e.g. an anonymous class), is the static flag
				//				 forceWeakRefs set true and shall we run in the devMode?
				if((!useWeak) && (forceWeakRefs) && (devMode))
				{
					// In dev mode with weak defaults, an unmarked anonymous handler is rejected,
					// so the caller must mark it with a marker interface. The message lists class
					// details for locating it.
					throw new RuntimeException("FORCE_WEAK_REF_EXCEPTION_ON_ANONYMOUS_CLASS"+
							"\noraginator: "+oraginator+
							"\n\toraginator.class: "+ oraginator.getClass() +
							"\n\toraginator.declaredClasses: "+  Arrays.toString(oraginator.getClass().getDeclaredClasses())+
							"\n\toraginator.ComponentType: "+ oraginator.getClass().getComponentType() +
							"\n\toraginator.getDeclaringClass: "+oraginator.getClass().getDeclaringClass() +
							"\n\toraginator.getEnclosingClass: "+ oraginator.getClass().getEnclosingClass() +
							"\n\toraginator.getInterfaces: "+ Arrays.toString(oraginator.getClass().getInterfaces()) +
							"\n\toraginator.getPackage: "+oraginator.getClass().getPackage() +
							"\n\toraginator.getProtectionDomain: "+oraginator.getClass().getProtectionDomain() +
							"\n\tuseWeakListener: "+useWeak
					);
				}
			}

			// we catch away on creation
			// ATTENTION WHEN LOOGING HERE
			if (log.debugOn)
			{
				debugInfo = "oraginator: "+oraginator+
						"\n\toraginator.class: "+ oraginator.getClass() +
						"\n\toraginator.declaredClasses: "+  Arrays.toString(oraginator.getClass().getDeclaredClasses())+
						"\n\toraginator.ComponentType: "+ oraginator.getClass().getComponentType() +
						"\n\toraginator.getDeclaringClass: "+oraginator.getClass().getDeclaringClass() +
						"\n\toraginator.getEnclosingClass: "+ oraginator.getClass().getEnclosingClass() +
						"\n\toraginator.getInterfaces: "+ Arrays.toString(oraginator.getClass().getInterfaces()) +
						"\n\toraginator.getPackage: "+oraginator.getClass().getPackage() +
						"\n\toraginator.getProtectionDomain: "+oraginator.getClass().getProtectionDomain() +
						"\n\tuseWeakListener: "+useWeak;
			}

			if (log.debugOn){ log.debug("PropertyChangeListenerImpl"+"\n\t"+debugInfo); }

			// With the weak pair, the handler and this support can be collected while still
			// registered. getListener then yields null, and the next event triggers detach.
			if (useWeak){
				weakListener = new WeakReference<ChangeHandler>(oraginator);
				weakSupport = new WeakReference<WeakPropertyChangeSupport>(support);
			}
			else{
				this.support = support;
				listener = oraginator;
			}
		}

		/**
		 * Returns null once a weak handler is collected or after detach has cleared the
		 * references. A strong wrapper returns null only after detach.
		 */
		ChangeHandler getListener(){ return (useWeak) ? (weakListener == null) ? null : weakListener.get() : listener; }
		WeakPropertyChangeSupport getSupport(){ return (useWeak) ? (weakSupport == null) ? null : weakSupport.get() : support; }

		protected void detach(){

			if (log.debugOn)
				log.debug("removeThisPropertyChangeListener: this: "+this + " oraginatorNotWeak: "+listener);

			WeakPropertyChangeSupport currentSupport = getSupport();
			if(currentSupport != null)
			{
				// This removes an unnamed registration. Listeners added per property name live in
				// the named map and come back wrapped in PropertyChangeListenerProxy, hence the
				// loop. The loop runs over the returned array, so removals inside it do not
				// disturb the iteration.
				currentSupport.removePropertyChangeListener(this);
				for (PropertyChangeListener registered : currentSupport.getPropertyChangeListeners())
				{
					if (registered instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) registered).getListener() == this)
					{
						currentSupport.removePropertyChangeListener(((PropertyChangeListenerProxy) registered).getPropertyName(), this);
					}
				}
			}
			// With every reference cleared, a later event sees no listener and no support, and its
			// detach call removes nothing.
			this.listener = null;
			this.support = null;

			if(this.weakListener != null){this.weakListener.clear();}
			this.weakListener = null;

			if(this.weakSupport != null){this.weakSupport.clear();}
			this.weakSupport = null;
		}

		/**
		 * A wrapper equals the raw handler itself, or any wrapper whose current handler is equal.
		 * Two wrappers whose handlers are both gone compare equal.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj){ return true; }
			if (obj == null){ return false; }
			if(this.getListener() != null)
			{
				if(this.getListener() == obj)
				{
					return true;
				}
			}
			if (getClass() != obj.getClass()){ return false; }
			ListenerWrapper other = (ListenerWrapper) obj;
			if (this.getListener() == null)
			{
				if (other.getListener() != null) { return false; }
			}
			else if (!this.getListener().equals(other.getListener())) { return false; }
			return true;
		}

		@Override
		public int hashCode() {
			// The hash is 31 plus the handler's hash: a handler hash of 10 gives 41, and no
			// handler gives 31. Equal wrappers therefore yield the same value.
			final int prime = 31;
			int result = prime;
			result += (this.getListener() == null) ? 0 : this.getListener().hashCode();
			return result;
		}

		/**
		 * Handler exceptions are caught and logged here, with the cause attached while info
		 * logging is on. A failing handler therefore does not stop the base class from notifying
		 * the remaining listeners.
		 */
		public void propertyChange(PropertyChangeEvent ev) {
			ChangeHandler listener = getListener();
			if(listener == null)
			{
				if (log.debugOn)
					log.debug("propertyChange: listener IS NULL "+" oraginatorDebugString: "+debugInfo+" -> source: "+ev.getSource().getClass()+" name: "+ev.getPropertyName()+" old value: "+ev.getOldValue()+ " new value: "+ev.getNewValue());
				// A null handler means it was collected or detached, so the wrapper unregisters
				// itself instead of delivering.
				detach();
			}
			else{
				// make a copy of the raised event
				// easy cause source is mostly still weak held
				try{ listener.propertyChanged(new DescriptivePropertyChangeEvent(ev.getSource(),ev.getPropertyName(), ev.getOldValue(), ev.getNewValue())); }
				catch (Exception ex) { log.fatalWithCause("propertyChange: ex: "+ex.getMessage(), (!log.infoOn) ? null : ex); }
				if (log.debugOn){ log.debug("listener: "+listener+" -> propertychnage source: "+ev.getSource().getClass()+" name: "+ev.getPropertyName()+" old value: "+ev.getOldValue()+ " new value: "+ev.getNewValue()); }
			}
		}

		@Override
		public String toString() {
			String result = super.toString()+ " [";

			if(useWeak)
			{
				result += "oraginatorWeak="+((weakListener==null)? "oraginatorWeak=null" : getListener());
				//don't need to detect this all the time in a high performance system - just in debug mode
				result += (log.debugOn)? ", oraginatorDebugString: "+debugInfo + "\n" : "";
				result += ", propertyChangeSupportWeak=" + getSupport();
			}
			else
			{
				result += "oraginatorNotWeak="+listener;
				result += ", propertyChangeSupportNotWeak=" + support;
			}

			result += "]";

			return result;
		}
	}
	// Holds its own reference to the bean given to the constructor. Because it is transient, it is
	// skipped when this support is serialized.
	private transient Object source;
}
