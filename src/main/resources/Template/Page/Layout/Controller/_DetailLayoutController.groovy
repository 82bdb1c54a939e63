// Controller of the site's detail layout: an item (c, cid) on its detail page (p). Hands the detail layout
// JSP rootId, the detail page's layout JSON (pageData, from "<p>.json") and the item's name (itemName).
package oracle.webcenter.sites.controller

import COM.FutureTense.Interfaces.ICS
import com.ralbevex.cs.core.db.PreparedStmt
import oracle.fatwire.ocm.service.SiteService

class <ClassName> {

    Map model(ICS ics) {
        [rootId: "<SiteName>", pageData: pageData(ics, ics.GetVar("p") as long),
         itemName: itemName(ics, ics.GetVar("c"), ics.GetVar("cid") as long)]
    }

    /** The page's layout JSON, "{}" when it has none; "</" is escaped so it can sit in a script element. */
    static String pageData(ICS ics, long pageId) {
        String id = read(ics, "PageBuilderResource", "select id from PageBuilderResource where name=? and status <> 'VO'", "name", pageId + ".json", "id")
        id == null ? "{}" : new SiteService().readPageData(ics, id as long).replace("</", "<\\/")
    }

    /** The item's name; its type names its table, so only a plain type name is read. */
    static String itemName(ICS ics, String type, long id) {
        type ==~ /\w+/ ? read(ics, type, "select name from " + type + " where id=?", "id", id, "name") : null
    }

    static String read(ICS ics, String table, String sql, String column, Object value, String result) {
        def stmt = new PreparedStmt(sql, [table])
        stmt.setElement(0, table, column)
        def param = stmt.newParam()
        if (value instanceof Long) {
            param.setLong(0, value)
        } else {
            param.setString(0, value)
        }
        def rows = ics.SQL(stmt, param, false)
        if (rows == null || !rows.hasData()) {
            return null
        }
        rows.moveTo(1)
        rows.getValue(result)
    }
}
