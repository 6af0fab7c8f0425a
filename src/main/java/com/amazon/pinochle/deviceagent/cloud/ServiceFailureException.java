package com.amazon.pinochle.deviceagent.cloud;

/**
 * Exception thrown when the service returns an error.
 */
public class ServiceFailureException extends Exception {
    /**
     * Create a {@link ServiceFailureException} instance.
     * @param message Information on error encountered.
     */
    public ServiceFailureException(final String message) {
        super(message);
    }

    @Override
    public String toString() {
        // Class.toString adds "class " and the name, then Throwable.toString adds the name and
        // message. The class name therefore appears twice with no separator.
        return this.getClass() + super.toString();
    }
}
