/*
 * Stand-in for the host content server: site-builder site operations. readPageData gives the text of a
 * page's layout JSON: the file named by the PageBuilderResource's urlpagefile, a path relative to
 * <wcsites.shared>/Storage/PageBuilderResource. updateSiteStructure does nothing: the stand-in keeps no
 * site structure derived from the navigation rows, so there is nothing to rebuild.
 */
package oracle.fatwire.ocm.service;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import standin.Host;

public class SiteService {

    public String readPageData(ICS ics, long pageBuilderResourceId) throws IOException, NoSuchFieldException {
        PreparedStmt stmt = new PreparedStmt("SELECT urlpagefile FROM PageBuilderResource WHERE id=?",
                Collections.singletonList("PageBuilderResource"));
        stmt.setElement(0, "PageBuilderResource", "id");
        StatementParam param = stmt.newParam();
        param.setLong(0, pageBuilderResourceId);
        IList rows = ics.SQL(stmt, param, false);
        if (rows == null || !rows.hasData()) {
            throw new IllegalArgumentException("No PageBuilderResource " + pageBuilderResourceId);
        }
        rows.moveTo(1);
        String file = rows.getValue("urlpagefile");
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("PageBuilderResource " + pageBuilderResourceId + " has no page file");
        }
        return new String(Files.readAllBytes(Paths.get(Host.setting("wcsites.shared"), "Storage", "PageBuilderResource", file)),
                StandardCharsets.UTF_8);
    }

    public void updateSiteStructure(ICS ics, String siteName, String structure, String options) {
        // No-op, see the comment at the top.
    }
}
