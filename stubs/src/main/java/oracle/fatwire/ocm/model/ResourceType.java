/*
 * Stand-in for the host content server: the kinds of site developer resource; getType() is the
 * value of the resource type column.
 */
package oracle.fatwire.ocm.model;

public enum ResourceType {
    THEME("theme");

    private final String type;

    ResourceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
