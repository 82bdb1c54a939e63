/*
 * Stand-in for the host content server: finds what a page layout JSON refers to. Of each entry of the
 * page's "componentInstances", an "id" that does not start with "scs-" names a custom component (the
 * built-in ones are "scs-..."), and the "contentId" and "contentIds" of its "data" are content ids.
 * The answer holds "components" (component names) and "assets" (content ids), both never null.
 */
package oracle.wcsites.asset.pagebuilder.contentdetails;

import java.util.LinkedHashSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import COM.FutureTense.Interfaces.ICS;

public class PageBuilderResourceHelper {

    public static Map<String, Set<String>> getPageBuilderRelatedResourcesForMigration(ICS ics, Map pageJson) {
        Set<String> components = new LinkedHashSet<String>();
        Set<String> assets = new LinkedHashSet<String>();
        Object instances = pageJson == null ? null : pageJson.get("componentInstances");
        if (instances instanceof Map) {
            for (Object instance : ((Map) instances).values()) {
                if (!(instance instanceof Map)) {
                    continue;
                }
                Object id = ((Map) instance).get("id");
                if (id instanceof String && !((String) id).startsWith("scs-")) {
                    components.add((String) id);
                }
                Object data = ((Map) instance).get("data");
                if (data instanceof Map) {
                    addIds(assets, ((Map) data).get("contentId"));
                    addIds(assets, ((Map) data).get("contentIds"));
                }
            }
        }
        Map<String, Set<String>> related = new HashMap<String, Set<String>>();
        related.put("components", components);
        related.put("assets", assets);
        return related;
    }

    private static void addIds(Set<String> ids, Object value) {
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            ids.add(((String) value).trim());
        } else if (value instanceof Iterable) {
            for (Object id : (Iterable) value) {
                addIds(ids, id);
            }
        }
    }
}
