/*
 * Stand-in for the host content server: collects the attributes a filter derives.
 */
package com.openmarket.gator.interfaces;

public interface IFilterDescription {

    void addAttribute(String filterIdentifier, String attributeId, boolean flag1, boolean flag2);
}
