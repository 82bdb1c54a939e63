/*
 * Stand-in for the host content server: a named group of property descriptions (name() is the
 * property file they belong to).
 */
package com.ralbevex.cs.core.properties;

public interface DescriptionList extends Iterable<Description> {

    String name();
}
