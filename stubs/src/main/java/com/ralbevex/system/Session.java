/*
 * Stand-in for the host content server: an asset API session, handing out managers by class name.
 */
package com.ralbevex.system;

public interface Session {

    Object getManager(String className);
}
