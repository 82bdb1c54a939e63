<%-- SiteBuilderResource (cid=<id>): the type, MIME type and resource id its listener sets when it is saved. --%>
<%@ page contentType="text/html; charset=UTF-8" import="COM.FutureTense.CS.Factory, COM.FutureTense.Interfaces.*, com.ralbevex.cs.core.db.*, java.util.Collections" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
ICS ics = Factory.newCS();
try {
    PreparedStmt stmt = new PreparedStmt("select type, mimetype, resourceid from SiteBuilderResource where id=?",
            Collections.singletonList("SiteBuilderResource"));
    stmt.setElement(0, "SiteBuilderResource", "id");
    StatementParam param = stmt.newParam();
    param.setLong(0, Long.parseLong(request.getParameter("cid")));
    IList row = ics.SQL(stmt, param, false);
    if (row != null && row.hasData()) {
        row.moveTo(1);
        pageContext.setAttribute("type", row.getValue("type"));
        pageContext.setAttribute("mimetype", row.getValue("mimetype"));
        pageContext.setAttribute("resourceid", row.getValue("resourceid"));
%><p>Type: <c:out value="${type}"/>, MIME type: <c:out value="${mimetype}"/>, resource: <c:out value="${resourceid}"/></p><%
    }
} finally {
    ics.close();
}
%>
