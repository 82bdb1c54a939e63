/*
 * Stand-in for the host content server: single sign-on. Issuing tickets is not yet in the
 * stand-in, so getMultiTicket throws.
 */
package com.ralbevex.wem.sso;

public class SSO {

    private static final SSO SESSION = new SSO();

    public static SSO getSSOSession() {
        return SESSION;
    }

    public String getMultiTicket(String user, String clearPassword) {
        throw new UnsupportedOperationException("SSO tickets are not yet in the stand-in");
    }
}
