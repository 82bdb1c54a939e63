// Draws a site page from its layout JSON, the "<page id>.json" page data of the page builder:
// {"properties": {"title", "pageLayout", ...}, "componentInstances": {id: {"type", "data"}}}.
// Each component becomes a block (id, class = its type) holding the plain text of its data.
var Renderer = {
    TEXT_FIELDS: ["userText", "innerHTML", "text", "title", "caption", "documentTitle"],

    render: function (root, page) {
        var properties = page.properties || {};
        if (properties.title) {
            document.title = properties.title;
        }
        root.className = "layout-" + (properties.pageLayout || "default");
        var instances = page.componentInstances || {};
        Object.keys(instances).forEach(function (id) {
            var component = instances[id] || {};
            var block = document.createElement("div");
            block.id = id;
            block.className = component.type || "component";
            block.textContent = Renderer.text(component.data || {});
            root.appendChild(block);
        });
    },

    // The first text field of the data, its markup stripped.
    text: function (data) {
        for (var i = 0; i < Renderer.TEXT_FIELDS.length; i++) {
            var value = data[Renderer.TEXT_FIELDS[i]];
            if (typeof value === "string") {
                return new DOMParser().parseFromString(value, "text/html").body.textContent;
            }
        }
        return "";
    },

    load: function (root, url) {
        return fetch(url).then(function (response) {
            return response.json();
        }).then(function (page) {
            Renderer.render(root, page);
        });
    }
};
