/*
 * Stand-in for the host content server: what a filter sees of the host while it runs: the ICS,
 * the attribute type of the definition and the id of an attribute by name.
 */
package com.openmarket.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IFilterEnvironment {

    ICS getICS();

    String getAttributeIdentifier(String attributeName);

    String getAttributeType();
}
