/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.oracle.wcs.data.migrationnew.beans;

public class ValidationResultBean {

}
