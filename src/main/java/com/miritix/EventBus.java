/*
 * Publish-subscribe by event name. entries() creates the list for an event name on first use,
 * under the bus lock. on and weak append to it, un removes from it, and trigger walks it. The
 * lists are copy-on-write, so entries can be removed during iteration, and each pass sees the list
 * as it was when the pass began.
 */
package com.miritix;

import com.miritix.app.App;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events with listeners called synchronously, in the order they were added, on the thread
 * that triggers. A listener that throws is logged and the others still run.
 */
public class EventBus {

	public interface Listener<T> {
		void onEvent(String event, T data);
	}

	/**
	 * Holds a listener strongly, or weakly for weak().
	 */
	private static class Entry {
		final Listener<?> strong;
		final WeakReference<Listener<?>> weak;

		Entry(Listener<?> l, boolean isWeak) {
			// Exactly one of the two fields is set, so get() returns null only for a cleared weak
			// reference.
			strong = isWeak ? null : l;
			weak = isWeak ? new WeakReference<Listener<?>>(l) : null;
		}

		Listener<?> get() {
			return weak != null ? weak.get() : strong;
		}
	}

	private final Map<String, List<Entry>> listeners = new HashMap<String, List<Entry>>();

	private synchronized List<Entry> entries(String event) {
		List<Entry> l = listeners.get(event);
		if (l == null) {
			l = new CopyOnWriteArrayList<Entry>();
			listeners.put(event, l);
		}
		return l;
	}

	public void on(String event, Listener listener) {
		entries(event).add(new Entry(listener, false));
	}

	/**
	 * Like on(), but the bus holds the listener weakly: it is dropped once nothing else refers to it.
	 */
	public void weak(String event, Listener listener) {
		entries(event).add(new Entry(listener, true));
	}

	public void un(String event, Listener listener) {
		List<Entry> l = entries(event);
		for (Entry e : l) {
			// Compared by identity; every entry for that listener is removed, strong or weak.
			if (e.get() == listener)
				l.remove(e);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized void trigger(String event, Object data) {
		// trigger holds the bus lock, so triggers from different threads run one at a time. A
		// listener may trigger again on the same thread, because the lock is reentrant.
		List<Entry> l = entries(event);
		for (Entry e : l) {
			Listener<Object> listener = (Listener<Object>) e.get();
			if (listener == null) {
				// A collected weak listener is pruned here, so pruning happens only when its event
				// fires.
				l.remove(e);
				continue;
			}
			try {
				listener.onEvent(event, data);
			} catch (Exception ex) {
				App.log().error(this, ex);
			}
		}
	}
}
