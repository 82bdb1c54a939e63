/*
 * Declares a single validation check run against the ICS context.
 */
package com.oracle.wcs.data.migrationnew.job;

import COM.FutureTense.Interfaces.ICS;

/**
 * Used to validate a {@link Job}.
 */
public interface JobValidator {

    void validate(ICS ics) throws Exception;
}
