/*
 * Checked exception for failed decision table verification; constructors take a message, a cause,
 * both, or a message with a column number kept in columnNo.
 */
package com.selnoto.bre.dtverifier;

public class DTVerifierException extends Exception {
	/** Serial Version Unique id */
	private static final long serialVersionUID = 100L;
	/**
	 * Stays 0 unless the message-and-column constructor sets it.
	 */
	private int columnNo = 0;

	/**
	 * Constructor
	 */
	public DTVerifierException() {
		super();
	}

	/**
	 * Constructor
	 */
	public DTVerifierException(final String message, final Throwable cause) {
		super(message, cause);

	}

	/**
	 * Constructor
	 */
	public DTVerifierException(final String message) {
		super(message);

	}

	/**
	 * Constructor
	 */
	public DTVerifierException(final String message, final int column) {
		super(message);
		columnNo = column;

	}

	/**
	 * Constructor
	 */
	public DTVerifierException(final Throwable cause) {
		super(cause);

	}

}
