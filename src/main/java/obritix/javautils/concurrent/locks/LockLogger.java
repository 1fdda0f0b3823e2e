package obritix.javautils.concurrent.locks;

import java.util.logging.Level;
import java.util.logging.Logger;

class LockLogger {
	private static LockLogger instance = new LockLogger();

	private LockLogger() {
	}

	static LockLogger getInstance() {
		return instance;
	}

	private Logger theLogger = null;

	synchronized void setLogger(Logger logger) {
		theLogger = logger;
	}

	public synchronized Logger getLogger() {
		return theLogger;
	}

	private void logMessage(Level level, String msg) {
		Logger logger = null;
		// The read happens under the same lock as setLogger and getLogger. The message is logged
		// outside the lock so a slow handler does not block other callers.
		synchronized (this) {
			logger = theLogger;
		}
		// With no logger set, messages go to standard output, prefixed by the level name, for
		// example "WARNING: msg".
		if (logger != null)
			logger.log(level, msg);
		else
			System.out.println(level.toString() + ": " + msg);
	}

	void config(String msg) {
		logMessage(Level.CONFIG, msg);
	}

	void warning(String msg) {
		logMessage(Level.WARNING, msg);
	}

	void severe(String msg) {
		logMessage(Level.SEVERE, msg);
	}

	void info(String msg) {
		logMessage(Level.INFO, msg);
	}

	void fine(String msg) {
		logMessage(Level.FINE, msg);
	}

	void finer(String msg) {
		logMessage(Level.FINER, msg);
	}

	void finest(String msg) {
		logMessage(Level.FINEST, msg);
	}

}
