/*
 * Stand-in for the host content server: single sign-on. getMultiTicket issues a new ticket when the user and
 * password are the batch user and password of the settings; the stand-in's search service asks isIssued.
 */
package com.ralbevex.wem.sso;

import COM.FutureTense.Interfaces.Utilities;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Host;

public class SSO {

    private static final SSO SESSION = new SSO();

    private static final Set<String> TICKETS = ConcurrentHashMap.newKeySet();

    public static SSO getSSOSession() {
        return SESSION;
    }

    public String getMultiTicket(String user, String clearPassword) {
        String batchpass = Host.setting("xcelerate.batchpass");
        if (user == null || !user.equals(Host.setting("xcelerate.batchuser"))
                || batchpass == null || !Utilities.decryptString(batchpass).equals(clearPassword)) {
            throw new IllegalArgumentException("Wrong user or password for a ticket: " + user);
        }
        String ticket = "ST-" + UUID.randomUUID();
        TICKETS.add(ticket);
        return ticket;
    }

    public static boolean isIssued(String ticket) {
        return ticket != null && TICKETS.contains(ticket);
    }
}
