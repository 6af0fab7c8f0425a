/*
 * A checked exception that always carries a message and the mapper failure that caused it.
 */
package com.amazon.device.context;

/**
 * Thrown when a card or feedback cannot be read from or written to JSON.
 */
public class ProcessingException extends Exception {

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
