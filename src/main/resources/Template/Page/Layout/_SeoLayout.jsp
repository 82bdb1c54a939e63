<%-- SEO layout: a page reached by its web address (weburl) names that address as its canonical link, so
     search engines index the page under it. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="address" value="${pageContext.request.contextPath}/${param.weburl}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="robots" content="index, follow">
<link rel="canonical" href="<c:out value='${address}'/>">
</head>
<body>
<a href="<c:out value='${address}'/>"><c:out value="${param.weburl}"/></a>
</body>
</html>
