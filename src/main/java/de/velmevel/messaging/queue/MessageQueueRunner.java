package de.velmevel.messaging.queue;

import de.velmevel.base.collection.SafeList;
import de.velmevel.logging.Logger;
import de.velmevel.property.WritableProperty;

import java.io.IOException;

/**
 * Runs a polling loop that takes messages one at a time until stopped reads true, then hands each
 * one to process().
 */
public abstract class MessageQueueRunner<MESSAGE> implements Runnable
{
	protected final Logger log = Logger.getLogger( getClass() );

	protected final Object lock = new Object();
	protected final SafeList<MESSAGE> queue = new SafeList<MESSAGE>();

	protected boolean runningInline = false;
	protected final Thread thread;

	protected final boolean stopOnError;
	protected final WritableProperty<Boolean> stopped;

	public MessageQueueRunner(final Thread thread, final boolean stopOnError, WritableProperty<Boolean> stopped)
	{
		log.debugOn = false;

		log.debugOn = false;
		// Any other thread than the calling one stands for a new thread of that name running this loop.
		this.thread = thread == Thread.currentThread() ? thread : new Thread(this, thread.getName());
		this.stopOnError = stopOnError;
		this.stopped = stopped;

		// When the given thread is the calling thread, the constructor runs the loop itself and
		// returns only after stopped has become true.
		if (thread == Thread.currentThread()){ runningInline = true; run(); }
		else this.thread.start();
	}

	abstract protected void process(final MESSAGE message) throws IOException;
	protected void handleError(final MESSAGE message, final Exception ex){

		// The stack trace goes to the log only while debug output is on.
		log.fatalWithCause("messageQueue$run: ex: "+ex.getMessage()+ " message: "+message, (!log.debugOn) ? null : ex);

		if (stopOnError){ stopped.setValue(true); }
	}

	public void run()
	{
		MESSAGE message = null;

		try
		{
			while (!stopped.getValue())
			{
				//synchronize on lock, so adding and removing messages
				//are thread safe.
				final int size;
				// Size and removal are read under the same lock, so producers must add to queue
				// while holding lock.
				synchronized (lock)
				{
					size = queue.size();

					if (size > 0){ message = queue.remove(0); }
					else message = null;
				}

				if (message != null)
				{
					if (log.debugOn) log.debug("messageQueue$run: message: "+message);

					// With stopOnError, an exception leaves the loop and the outer catch sets
					// stopped. Otherwise each failure is logged and the next message follows.
					if (stopOnError){ process(message); }
					else
					{
						try{ process(message); }
						catch (Exception ex){ handleError(message, ex); }
					}

				}
				//if no more messages in queue, take a rest
				//else, proceed with the next one.
				if (size <= 1)
				{
					// Sleeps only when this pass emptied the queue (size was 0 or 1). A backlog is
					// drained without pause. An interrupt just ends the sleep early.
					try{ Thread.sleep(2000);}
					catch (InterruptedException e) {}
				}
			}
		}
		catch (Exception ex){ handleError(message, ex); }
	}
}
