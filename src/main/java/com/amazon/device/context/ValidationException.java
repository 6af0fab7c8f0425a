/*
 * A checked exception with a message only, thrown by CardBuilder.build.
 */
package com.amazon.device.context;

/**
 * Thrown when a card or template is built without a value it needs.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
