// Controller of the site's page layout (c=Page, cid=<page id>): hands the layout JSP the id of the element
// to draw in (rootId, the site's) and the page's layout JSON (pageData), from its PageBuilderResource "<cid>.json".
package oracle.webcenter.sites.controller

import COM.FutureTense.Interfaces.ICS
import com.ralbevex.cs.core.db.PreparedStmt
import oracle.fatwire.ocm.service.SiteService

class <ClassName> {

    Map model(ICS ics) {
        [rootId: "<SiteName>", pageData: pageData(ics, ics.GetVar("cid") as long)]
    }

    /** The page's layout JSON, "{}" when it has none; "</" is escaped so it can sit in a script element. */
    static String pageData(ICS ics, long pageId) {
        def stmt = new PreparedStmt("select id from PageBuilderResource where name=? and status <> 'VO'", ["PageBuilderResource"])
        stmt.setElement(0, "PageBuilderResource", "name")
        def param = stmt.newParam()
        param.setString(0, pageId + ".json")
        def rows = ics.SQL(stmt, param, false)
        if (rows == null || !rows.hasData()) {
            return "{}"
        }
        rows.moveTo(1)
        new SiteService().readPageData(ics, rows.getValue("id") as long).replace("</", "<\\/")
    }
}
