/*
 * The three choices for an imported artifact: skip it, create it, or override it.
 */
package com.oracle.wcs.data.migrationnew.beans;

public enum ImportAction {

        SKIP, CREATE, OVERRIDE

}
