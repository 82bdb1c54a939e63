/*
 * Stand-in for the host content server: a dimension value of an asset (group "Locale", name e.g. "en-US").
 */
package com.ralbevex.mda;

public interface Dimension {

    String getGroup();

    String getName();
}
