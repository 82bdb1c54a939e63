/*
 * Stand-in for the host content server: units run in one database transaction.
 */
package com.ralbevex.cs.core.db;

public interface TransactionBlock {

    void add(TransactionUnit unit);

    /** Runs the units and commits; rolls back and throws when a unit throws. */
    boolean execute() throws TransactionAbortException;
}
