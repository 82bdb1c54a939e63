/*
 * Stand-in for the host content server: what a developer-tools import or export works on (the
 * query of items, the file store, the sites).
 */
package com.ralbevex.csdt.service.valueobject;

public class ServiceQueryValueObject {

    private String ids;
    private String dataStoreBaseDir;
    private String dataStoreName;
    private String targetSiteNames;
    private String sourceSiteNames;
    private String siteIds;
    private boolean idMapping;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getDataStoreBaseDir() {
        return dataStoreBaseDir;
    }

    public void setDataStoreBaseDir(String dataStoreBaseDir) {
        this.dataStoreBaseDir = dataStoreBaseDir;
    }

    public String getDataStoreName() {
        return dataStoreName;
    }

    public void setDataStoreName(String dataStoreName) {
        this.dataStoreName = dataStoreName;
    }

    public String getTargetSiteNames() {
        return targetSiteNames;
    }

    public void setTargetSiteNames(String targetSiteNames) {
        this.targetSiteNames = targetSiteNames;
    }

    public String getSourceSiteNames() {
        return sourceSiteNames;
    }

    public void setSourceSiteNames(String sourceSiteNames) {
        this.sourceSiteNames = sourceSiteNames;
    }

    public String getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(String siteIds) {
        this.siteIds = siteIds;
    }

    public boolean getIsIdMapping() {
        return idMapping;
    }

    public void setIsIdMapping(boolean idMapping) {
        this.idMapping = idMapping;
    }
}
