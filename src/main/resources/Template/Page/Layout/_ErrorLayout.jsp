<%-- Error page of the site: a page that is not there (status 404), with a link back to the start. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<% response.setStatus(404); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Page not found</title>
</head>
<body>
<h1>Page not found</h1>
<p><a href="${pageContext.request.contextPath}/">Back to the start page</a></p>
</body>
</html>
