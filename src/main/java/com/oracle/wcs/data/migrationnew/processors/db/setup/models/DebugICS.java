/*
 * Writes a snapshot of a request to the migration log at info level: the page URL, every ICS
 * variable with its value, then every header of the underlying request. Nothing is caught, so any
 * exception reaches the caller of debug.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Common.CS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IFTRequest;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DebugICS {

    private final static Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    public static void debug(ICS ics) {
        readAllVarsInfo(ics);
        readRequestObjectInfo(ics);
    }

    private static void readAllVarsInfo(final ICS _ics) {
        logger.info("Incoming Page URL:"+_ics.pageURL());
        Enumeration vars = _ics.GetVars();
        while(vars.hasMoreElements()) {
            String var = (String)vars.nextElement();
            logger.info("Variable Name:"+var+":"+_ics.GetVar(var));
        }
    }

    private static void readRequestObjectInfo(final ICS ics) {
        // The ICS must be a CS instance, because the request object is reached only through its
        // manager; any other implementation makes this cast throw ClassCastException.
        CS previousRequestCS = (CS)ics;
        IFTRequest previousRequest = previousRequestCS.getManager().iRequestObject;
        Enumeration headers = previousRequest.getHeaderNames();
        while(headers.hasMoreElements()) {
            String headerName = (String)headers.nextElement();
            logger.info("Header Name:"+headerName+":"+previousRequest.getHeader(headerName));
        }
    }
}
