package com.selnoto.bre.dtparser;

/**
 * DTParserException is the default exception class of {@link DTParser}.
 * It extends the Exception class.
 */
public class DTParserException extends Exception {
    /**
     * serialVersionUID is the private static final long instance used as the default identifier
     * for the version of the file while de/encoding the class.
     */
    private static final long serialVersionUID = 100L;

    /**
     * Default constructor for the DTParserException class.
     */
    public DTParserException() {
        // This constructor sets neither a message nor a cause.
        super();
    }

    /**
     * Constructor which takes the string representation of the exception message as well
     * passes the cause for the exception.
     * @param message The message represents the exception. 
     * @param cause passes the reason due to which the exception has been thrown. It works as a wrapper.
     */
    public DTParserException(final String message, Throwable cause) {
        // Keeping the cause preserves the original stack trace. DTParser.getDRL wraps its failures
        // this way.
        super(message, cause);
    }

    /**
     * Constructor which takes the String representation of the exception message as a parameter.
     * @param message The message for the DTParserException.
     */
    public DTParserException(final String message) {
        super(message);
    }

    /**
     * Constructor which takes the Exception as another exception and throws it.
     * @param cause Throwable represents the original exception which has been thrown.
     */
    public DTParserException(final Throwable cause) {
        // With a non-null cause, the message becomes cause.toString(), following Throwable's
        // standard behaviour.
        super(cause);
    }
}
