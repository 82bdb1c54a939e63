/*
 * Stand-in for the host content server: the checked exception of event listeners.
 */
package com.ralbevex.cs.core.event;

public class EventException extends Exception {

    public EventException(String message) {
        super(message);
    }
}
