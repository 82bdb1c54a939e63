/*
 * Stand-in for the host content server: the description of one configurable property (name, text,
 * default value, category).
 */
package com.ralbevex.cs.core.properties;

public class Description {

    private final String name;
    private final String description;
    private final String defaultValue;
    private final String category;

    public Description(String name, String description, String defaultValue, String category) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getCategory() {
        return category;
    }
}
