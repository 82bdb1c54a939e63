/*
 * Stand-in for the host content server: one piece of work in a TransactionBlock.
 */
package com.ralbevex.cs.core.db;

public interface TransactionUnit {

    void execute() throws TransactionAbortException;
}
