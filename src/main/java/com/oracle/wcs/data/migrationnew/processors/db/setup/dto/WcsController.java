/*
 * Holds one WCS_Controller record as thirteen properties, each with a plain getter and setter. The
 * id is a Long and the two dates are Timestamps so they bind as numbers and datetimes. The object
 * is mutable and unsynchronized, with no validation, conversion or defaults.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.dto;

import java.sql.Timestamp;

public class WcsController {

    private Long id;
    private String name;
    private String rootelement;
    /**
     * category, subtype and filename are never set by the callers, so they stay null.
     */
    private String category;
    private String status;
    private String createdby;
    private Timestamp createddate;
    private String updatedby;
    private Timestamp updateddate;
    private String description;
    private String subtype;
    private String filename;
    private String fw_uid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRootelement() {
        return rootelement;
    }

    public void setRootelement(String rootelement) {
        this.rootelement = rootelement;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedby() {
        return createdby;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public Timestamp getCreateddate() {
        return createddate;
    }

    public void setCreateddate(Timestamp createddate) {
        this.createddate = createddate;
    }

    public String getUpdatedby() {
        return updatedby;
    }

    public void setUpdatedby(String updatedby) {
        this.updatedby = updatedby;
    }

    public Timestamp getUpdateddate() {
        return updateddate;
    }

    public void setUpdateddate(Timestamp updateddate) {
        this.updateddate = updateddate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFw_uid() {
        return fw_uid;
    }

    public void setFw_uid(String fw_uid) {
        this.fw_uid = fw_uid;
    }
}
