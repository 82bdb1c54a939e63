<%-- SiteDeveloperResource (a component or theme zip, cid=<id>): the files it became, the SiteBuilderResources
     of type SiteDeveloperResource whose resourceid is this asset. --%>
<%@ page contentType="text/html; charset=UTF-8" import="COM.FutureTense.CS.Factory, COM.FutureTense.Interfaces.*, com.ralbevex.cs.core.db.*, java.util.Collections" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
ICS ics = Factory.newCS();
try {
    PreparedStmt stmt = new PreparedStmt("select resourcepath, mimetype from SiteBuilderResource where type='SiteDeveloperResource'"
            + " and resourceid=? and status <> 'VO' order by resourcepath", Collections.singletonList("SiteBuilderResource"));
    stmt.setElement(0, "SiteBuilderResource", "resourceid");
    StatementParam param = stmt.newParam();
    param.setLong(0, Long.parseLong(request.getParameter("cid")));
    IList files = ics.SQL(stmt, param, false);
%><table class="resources"><tr><th>File</th><th>Type</th></tr><%
    for (int i = 1; files != null && i <= files.numRows(); i++) {
        files.moveTo(i);
        pageContext.setAttribute("path", files.getValue("resourcepath"));
        pageContext.setAttribute("mimetype", files.getValue("mimetype"));
%><tr><td><c:out value="${path}"/></td><td><c:out value="${mimetype}"/></td></tr><%
    }
%></table><%
} finally {
    ics.close();
}
%>
