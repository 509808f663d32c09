/*
 * Checked exception through which DTReader and DTWriter report XML and I/O failures, usually
 * keeping the underlying exception as its cause.
 */
package com.selnoto.bre.dtmodel.io;

public class DTIOException extends Exception {

    private static final long serialVersionUID = 100L;

    public DTIOException() {
        super();
    }

    public DTIOException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DTIOException(String msg) {
        super(msg);
    }

    public DTIOException(Throwable cause) {
        super(cause);
    }
}
