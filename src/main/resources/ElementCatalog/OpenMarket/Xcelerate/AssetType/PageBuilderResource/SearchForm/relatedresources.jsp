<%-- PageBuilderResource search: the layout of a page is found by its name, the page id followed by .json. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<label>Layout of the page <input type="text" name="name" placeholder="&lt;page id&gt;.json"></label>
