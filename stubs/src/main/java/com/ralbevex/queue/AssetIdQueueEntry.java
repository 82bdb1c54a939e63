/*
 * Stand-in for the host content server: an entry of an asset queue table. Only its operation
 * type is used; getName() is the code written to the queue's action column.
 */
package com.ralbevex.queue;

public class AssetIdQueueEntry {

    public enum OP_TYPE {
        ADD("A"), UPDATE("U"), DELETE("D");

        private final String name;

        OP_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
