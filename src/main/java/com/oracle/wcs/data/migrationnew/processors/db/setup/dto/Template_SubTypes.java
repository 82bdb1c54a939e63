/*
 * Holds one Template_Subtypes record as three String properties, the row id, the owning template id
 * and the subtype, each with a plain getter and setter. The object is mutable and unsynchronized,
 * with no validation, conversion or defaults.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.dto;

public class Template_SubTypes {

    private String id;
    private String ownerid;
    private String subtype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
}
