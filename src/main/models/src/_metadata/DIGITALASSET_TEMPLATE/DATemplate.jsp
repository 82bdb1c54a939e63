<%-- Template of a digital asset (c=DigitalAsset, cid=<id>) shown inside a page: a link to the asset's file. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="file" value="${pageContext.request.contextPath}/web/api/v1.1/documents/file/DigitalAsset:${param.cid}"/>
<a class="digital-asset" href="<c:out value='${file}'/>">DigitalAsset <c:out value="${param.cid}"/></a>
