package com.selnoto.bre.dtmodel;

/**
 * An exception class
 */
public class DTException extends Exception {

	/**
	 * Keep this value fixed so that instances serialized earlier can still be read after the class
	 * is recompiled.
	 */
	private static final long serialVersionUID = 100L;

	/**
	 * Constructor
	 */
	public DTException() {
		// Both the message and the cause are left null.
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * Note that the detail message associated with cause is not automatically
	 * incorporated into this exception's detail message
	 * 
	 * @param message
	 *            the detail message (which is saved for later retrieval by the
	 *            Throwable.getMessage() method).
	 * @param cause
	 *            the cause (which is saved for later retrieval by the
	 *            Throwable.getCause() method). (A null value is permitted, and indicates
	 *            that the cause is nonexistent or unknown.)
	 */
	public DTException(String message, Throwable cause) {
		// Use this form when wrapping a lower-level failure so that the original stack trace stays
		// reachable through getCause().
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified detail message. The cause
	 * is not initialized, and may subsequently be initialized by a call to
	 * Throwable.initCause(java.lang.Throwable).
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for later
	 *            retrieval by the Throwable.getMessage() method.
	 */
	public DTException(String message) {
		super(message);
	}

	/**
	 * Constructs a new exception with the specified cause and a detail message
	 * of (cause==null ? null : cause.toString()) (which typically contains the
	 * class and detail message of cause).
	 * 
	 * @param cause
	 *            the cause (which is saved for later retrieval by the
	 *            Throwable.getCause() method). (A null value is permitted, and indicates
	 *            that the cause is nonexistent or unknown.)
	 */
	public DTException(Throwable cause) {
		// The message becomes cause.toString(), or null when the cause is null.
		super(cause);
	}

}
