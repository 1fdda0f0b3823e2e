package obritix.javautils.concurrent.locks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * A manager to listen to accesses to locks. It holds different lock listener
 * objects by filters. The filters can be of the following types:
 * {@link #addLockListener(LockListener)}: to route all locks.
 * {@link #addLockListener(Class, LockListener)}: to route by lock class
 * {@link #addLockListener(Object, LockListener)}: to route by lock object
 * 
 */
public class LockListenerManager {

	// quem notificar?
	private HashMap<LockListener, Vector<ListenerVerifier>> listenerMap;

	// verificador de interesse
	class ListenerVerifier {
		LockListener lockListener;

		boolean hasInterest(Object object) {
			// The base verifier matches every lock, including null.
			return true;
		}
	}

	// verificador de interesse por classe de um lock
	class ClassListenerVerifier extends ListenerVerifier {
		Class<?> theClass;

		boolean hasInterest(Object object) {
			// A class filter matches the class and all its subclasses. A null lock never matches.
			return theClass.isInstance(object);
		}
	}

	// verificador de interesse por uma instancia de um lock
	class ObjectListenerVerifier extends ListenerVerifier {
		Object theObject;

		boolean hasInterest(Object object) {
			// Matching uses equals, not identity, so an equal but distinct lock object also
			// matches. A null filter object would throw here.
			return theObject.equals(object);
		}
	}

	LockListenerManager() {
		listenerMap = new HashMap<LockListener, Vector<ListenerVerifier>>();
	}

	/**
	 * Add a generic lock listener to listen to any lock.
	 * 
	 * @param lockListener the listener to be added.
	 */
	public void addLockListener(LockListener lockListener) {
		ListenerVerifier listener = new ListenerVerifier();
		listener.lockListener = lockListener;
		newListener(listener);
	}

	/**
	 * Add a class listener to listen only to the specified lock type that is
	 * also passed.
	 * 
	 * @param origClass the class of the lock.
	 * @param lockListener the listener
	 */
	public void addLockListener(Class<?> origClass, LockListener lockListener) {
		ClassListenerVerifier listener = new ClassListenerVerifier();
		listener.theClass = origClass;
		listener.lockListener = lockListener;
		newListener(listener);
	}

	/**
	 * Add a lock listener to listen only to a given lock object.
	 * 
	 * @param object the lock object
	 * @param lockListener the listener
	 */
	public void addLockListener(Object object, LockListener lockListener) {
		ObjectListenerVerifier listener = new ObjectListenerVerifier();
		listener.theObject = object;
		listener.lockListener = lockListener;
		newListener(listener);
	}

	/**
	 * Remove registered lock listener.
	 * 
	 * @param lockListener listener to remove.
	 */
	public void removeLockListener(LockListener lockListener) {
		this.removeListener(lockListener);
	}

	/**
	 * Return the set of listeners interested in the specified lock
	 * 
	 * @param theLock the lock
	 * @return the set of listeners.
	 */
	public Set<LockListener> getListeners(Object theLock) {
		Set<LockListener> lockListeners = new HashSet<LockListener>();
		// Each listener may hold several verifiers, and it is returned once if any of them
		// matches; the HashSet also drops duplicates. With no listeners, the result is an empty
		// set.
		Iterator<Vector<ListenerVerifier>> i = listenerMap.values().iterator();
		while (i.hasNext()) {
			Vector<ListenerVerifier> listenerVerifierList = i.next();
			Iterator<ListenerVerifier> j = listenerVerifierList.iterator();
			while (j.hasNext()) {
				ListenerVerifier verifier = j.next();
				if (verifier.hasInterest(theLock))
					lockListeners.add(verifier.lockListener);
			}
		}
		return lockListeners;
	}

	private void newListener(ListenerVerifier listener) {
		// Verifiers are grouped under their listener, so adding the same listener twice with the
		// same filter stores two verifiers but still yields one notification target.
		Vector<ListenerVerifier> listeners = listenerMap
				.get(listener.lockListener);
		if (listeners == null) {
			listeners = new Vector<ListenerVerifier>();
			listenerMap.put(listener.lockListener, listeners);
		}
		listeners.add(listener);
	}

	private void removeListener(LockListener lockListener) {
		// This drops every filter registered for the listener at once, whether generic, by class
		// or by object. Removing an unknown listener does nothing.
		listenerMap.remove(lockListener);
	}

}
