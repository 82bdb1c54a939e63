/*
 * Holds one page catalog record as ten String properties, each with a plain getter and setter and
 * no validation, conversion or defaults. The object is mutable and unsynchronized, so a caller
 * fills it field by field and reads the same values back unchanged.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.dto;

public class SiteCatalog {

    /**
     * Every field starts as null and stays null until its setter runs, so readers must handle null
     * for any column the caller never set.
     */
    private String pageName;
    private String rootElement;
    private String pageLetOnly;
    private String cssStatus;
    /**
     * resArgs1 and resArgs2 are independent fields; nothing joins or splits them.
     */
    private String resArgs1;
    private String resArgs2;
    private String pageCriteria;
    private String csCacheInfo;
    private String ssCacheInfo;
    private String acl;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getRootElement() {
        return rootElement;
    }

    public void setRootElement(String rootElement) {
        this.rootElement = rootElement;
    }

    public String getPageLetOnly() {
        return pageLetOnly;
    }

    public void setPageLetOnly(String pageLetOnly) {
        this.pageLetOnly = pageLetOnly;
    }

    public String getCssStatus() {
        return cssStatus;
    }

    public void setCssStatus(String cssStatus) {
        this.cssStatus = cssStatus;
    }

    public String getResArgs1() {
        return resArgs1;
    }

    public void setResArgs1(String resArgs1) {
        this.resArgs1 = resArgs1;
    }

    public String getResArgs2() {
        return resArgs2;
    }

    public void setResArgs2(String resArgs2) {
        this.resArgs2 = resArgs2;
    }

    public String getPageCriteria() {
        return pageCriteria;
    }

    public void setPageCriteria(String pageCriteria) {
        this.pageCriteria = pageCriteria;
    }

    public String getCsCacheInfo() {
        return csCacheInfo;
    }

    public void setCsCacheInfo(String csCacheInfo) {
        this.csCacheInfo = csCacheInfo;
    }

    public String getSsCacheInfo() {
        return ssCacheInfo;
    }

    public void setSsCacheInfo(String ssCacheInfo) {
        this.ssCacheInfo = ssCacheInfo;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }
}
