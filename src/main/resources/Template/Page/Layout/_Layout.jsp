<%-- Layout of the site's pages (c=Page, cid=<page id>): the JavaScript renderer draws the page from its
     layout JSON. The layout controller hands over rootId (the element to draw in) and pageData. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<script src="${pageContext.request.contextPath}/renderer/renderer.js"></script>
</head>
<body>
<div id="${rootId}"></div>
<script type="application/json" id="page-data">${pageData}</script>
<script>Renderer.render(document.getElementById("${rootId}"), JSON.parse(document.getElementById("page-data").textContent));</script>
</body>
</html>
