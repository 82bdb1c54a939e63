<%-- Metadata of a flex asset (c=<type>, cid=<id>): its id and its fw_uid, the one the fw_uid listener rewrites
     for ContentItem and DigitalAsset. --%>
<%@ page contentType="text/html; charset=UTF-8" import="COM.FutureTense.CS.Factory, COM.FutureTense.Interfaces.*, com.ralbevex.cs.core.db.*, java.util.Collections" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
String type = request.getParameter("c");
if (type != null && type.matches("\\w+")) {
    ICS ics = Factory.newCS();
    try {
        PreparedStmt stmt = new PreparedStmt("select id, fw_uid from " + type + " where id=?", Collections.singletonList(type));
        stmt.setElement(0, type, "id");
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(request.getParameter("cid")));
        IList row = ics.SQL(stmt, param, false);
        if (row != null && row.hasData()) {
            row.moveTo(1);
            pageContext.setAttribute("id", row.getValue("id"));
            pageContext.setAttribute("uid", row.getValue("fw_uid"));
%><table class="metadata"><tr><th>Id</th><td><c:out value="${id}"/></td></tr><tr><th>Unique id</th><td><c:out value="${uid}"/></td></tr></table><%
        }
    } finally {
        ics.close();
    }
}
%>
