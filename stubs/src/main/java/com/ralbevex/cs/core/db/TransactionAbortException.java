/*
 * Stand-in for the host content server: thrown by a TransactionUnit to roll its block back.
 */
package com.ralbevex.cs.core.db;

public class TransactionAbortException extends Exception {

    public TransactionAbortException(Throwable cause) {
        super(cause);
    }
}
