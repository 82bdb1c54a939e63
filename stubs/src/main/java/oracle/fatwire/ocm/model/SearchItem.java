/*
 * Stand-in for the host content server: one item found by a site-builder lookup, by name.
 */
package oracle.fatwire.ocm.model;

public class SearchItem {

    private final String name;

    public SearchItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
