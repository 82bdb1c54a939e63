<%-- SiteDeveloperResource search: the kind of resource to look for, a component or a theme. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<label>Resource type
<select name="resourcetype">
<option value="">Any</option>
<option value="component">Component</option>
<option value="theme">Theme</option>
</select>
</label>
