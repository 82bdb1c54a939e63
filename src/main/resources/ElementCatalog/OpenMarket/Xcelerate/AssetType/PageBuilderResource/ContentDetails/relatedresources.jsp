<%-- PageBuilderResource (cid=<id>): the page it holds the layout of, named by its name "<page id>.json". --%>
<%@ page contentType="text/html; charset=UTF-8" import="COM.FutureTense.CS.Factory, COM.FutureTense.Interfaces.*, com.ralbevex.cs.core.db.*, java.util.Collections" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%
ICS ics = Factory.newCS();
try {
    PreparedStmt stmt = new PreparedStmt("select name from PageBuilderResource where id=?", Collections.singletonList("PageBuilderResource"));
    stmt.setElement(0, "PageBuilderResource", "id");
    StatementParam param = stmt.newParam();
    param.setLong(0, Long.parseLong(request.getParameter("cid")));
    IList row = ics.SQL(stmt, param, false);
    if (row != null && row.hasData()) {
        row.moveTo(1);
        pageContext.setAttribute("pageId", row.getValue("name").replaceFirst("\\.json$", ""));
%><p>Layout of the page <c:out value="${pageId}"/></p><%
    }
} finally {
    ics.close();
}
%>
