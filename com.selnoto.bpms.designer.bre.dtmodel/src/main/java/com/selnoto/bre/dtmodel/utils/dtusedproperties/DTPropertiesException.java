/*
 * Checked exception for failures while collecting the properties a decision table uses; each
 * constructor passes its message and cause unchanged to Exception.
 */
package com.selnoto.bre.dtmodel.utils.dtusedproperties;

/**
 * This exception will be thrown when error occurs.
 */
public class DTPropertiesException extends Exception {
    private static final long serialVersionUID = 100L;
    
    public DTPropertiesException() {
    }
    
    public DTPropertiesException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public DTPropertiesException(String message) {
        super(message);
    }
    
    public DTPropertiesException(Throwable cause) {
        super(cause);
    }
}
