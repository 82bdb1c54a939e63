/*
 * Stand-in for the host content server: hands out the developer-tools service for a mode. "import" is
 * CSDTImportService; "export" is not in the stand-in, so its execute throws.
 */
package com.ralbevex.csdt.service.factory;

import com.ralbevex.csdt.service.CSDTImportService;
import com.ralbevex.csdt.service.CSDTService;

public class CSDTServicefactory {

    public static CSDTService getService(String mode) {
        if ("import".equals(mode)) {
            return new CSDTImportService();
        }
        return (ics, query) -> {
            throw new UnsupportedOperationException("CSDT " + mode + " is not in the stand-in");
        };
    }
}
