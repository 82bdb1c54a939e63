<%-- PageBuilderResource, before a save: the name must be "<page id>.json", the name the page builder filter
     looks a page's layout up by. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<% String name = request.getParameter("name");
   if (name == null || !name.matches("\\d+\\.json")) { %>
<p class="error">The name of a page layout is the id of its page followed by .json.</p>
<% } %>
