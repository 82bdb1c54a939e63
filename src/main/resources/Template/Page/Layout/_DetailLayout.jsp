<%-- Detail layout: an item (c, cid) on its detail page (p). The detail layout controller hands over rootId,
     the detail page's layout JSON (pageData) and the item's name (itemName); the renderer draws the page. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><c:out value="${itemName}"/></title>
<script src="${pageContext.request.contextPath}/renderer/renderer.js"></script>
</head>
<body>
<h1><c:out value="${itemName}"/></h1>
<div id="${rootId}"></div>
<script type="application/json" id="page-data">${pageData}</script>
<script>Renderer.render(document.getElementById("${rootId}"), JSON.parse(document.getElementById("page-data").textContent));</script>
</body>
</html>
