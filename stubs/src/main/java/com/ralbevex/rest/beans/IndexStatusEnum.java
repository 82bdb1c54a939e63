/*
 * Stand-in for the host content server: whether a search index is enabled for an asset type.
 */
package com.ralbevex.rest.beans;

public enum IndexStatusEnum {
    ENABLED
}
