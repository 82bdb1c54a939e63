/*
 * Stand-in for the host content server: site-builder site operations. readPageData is not yet in
 * the stand-in and throws. updateSiteStructure does nothing: the stand-in keeps no site structure
 * derived from the navigation rows, so there is nothing to rebuild.
 */
package oracle.fatwire.ocm.service;

import COM.FutureTense.Interfaces.ICS;

public class SiteService {

    public String readPageData(ICS ics, long pageBuilderResourceId) {
        throw new UnsupportedOperationException("Reading page data is not yet in the stand-in");
    }

    public void updateSiteStructure(ICS ics, String siteName, String structure, String options) {
        // No-op, see the comment at the top.
    }
}
