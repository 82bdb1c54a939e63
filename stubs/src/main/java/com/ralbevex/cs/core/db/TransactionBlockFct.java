/*
 * Stand-in for the host content server: makes transaction blocks. A block switches the current
 * thread's connection to the host database (standin.Host) to one transaction while its units run,
 * so the ICS calls inside the units take part; a block inside another block joins the outer one.
 */
package com.ralbevex.cs.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

public class TransactionBlockFct {

    public static TransactionBlock newTransactionBlock() {
        return new Block();
    }

    private static class Block implements TransactionBlock {

        private final List<TransactionUnit> units = new ArrayList<TransactionUnit>();

        @Override
        public void add(TransactionUnit unit) {
            units.add(unit);
        }

        @Override
        public boolean execute() throws TransactionAbortException {
            Connection c = Host.connection();
            boolean committed = false;
            try {
                if (!c.getAutoCommit()) {
                    runUnits();
                    return true;
                }
                c.setAutoCommit(false);
                try {
                    runUnits();
                    c.commit();
                    committed = true;
                } finally {
                    if (!committed) {
                        c.rollback();
                    }
                    c.setAutoCommit(true);
                }
                return true;
            } catch (SQLException e) {
                throw new TransactionAbortException(e);
            }
        }

        private void runUnits() throws TransactionAbortException {
            for (TransactionUnit unit : units) {
                unit.execute();
            }
        }
    }
}
