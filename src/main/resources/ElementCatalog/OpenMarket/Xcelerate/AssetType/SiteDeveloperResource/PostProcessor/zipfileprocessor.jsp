<%-- After a SiteDeveloperResource (cid=<id>) is saved: how many files its zip became (its listener turns each
     file into a SiteBuilderResource of type SiteDeveloperResource). --%>
<%@ page contentType="text/html; charset=UTF-8" import="COM.FutureTense.CS.Factory, COM.FutureTense.Interfaces.*, com.ralbevex.cs.core.db.*, java.util.Collections" %>
<%
ICS ics = Factory.newCS();
try {
    PreparedStmt stmt = new PreparedStmt("select count(*) as files from SiteBuilderResource where type='SiteDeveloperResource'"
            + " and resourceid=? and status <> 'VO'", Collections.singletonList("SiteBuilderResource"));
    stmt.setElement(0, "SiteBuilderResource", "resourceid");
    StatementParam param = stmt.newParam();
    param.setLong(0, Long.parseLong(request.getParameter("cid")));
    IList count = ics.SQL(stmt, param, false);
    count.moveTo(1);
%><p>The zip became <%= count.getValue("files") %> site resource files.</p><%
} finally {
    ics.close();
}
%>
