/*
 * Stand-in for the host content server: the host's settings (standin.Host) by key.
 */
package com.openmarket.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

import standin.Host;

public class XcelProperties {

    /** The setting, or null when it is not set. */
    public static String getProperty(ICS ics, String key) {
        return Host.setting(key);
    }

    public static String getRequiredProperty(ICS ics, String key) {
        String value = Host.setting(key);
        if (value == null) {
            throw new IllegalStateException("Required property " + key + " is not set");
        }
        return value;
    }
}
