/*
 * Registers search index configurations with the Content Server REST indexes service for the asset
 * types a migration creates. Each public entry point builds one URL per index under the server
 * root and one IndexConfigBean per index with the same Lucene defaults. It reads the batch user
 * credentials from the xcelerate properties and passes each bean to invokeIndexingConfig in turn,
 * Global first. invokeIndexingConfig GETs the current configuration and returns early when the
 * bean's asset types are already enabled. Otherwise it merges any existing status objects of other
 * types and sortable fields into the bean and PUTs it. REST failures are logged rather than
 * thrown, so one failing index does not stop the others.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.rest.beans.IndexConfigBean;
import com.ralbevex.rest.beans.IndexStatus;
import com.ralbevex.rest.beans.IndexStatusEnum;
import com.ralbevex.wem.sso.SSO;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndexHandler {
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    private IndexHandler() {

    }

    /**
     * Sets up the Global index plus one index each for ContentItem, DigitalAsset and OcmParent.
     * Only failures outside invokeIndexingConfig, such as reading the server root or the
     * properties, can propagate from here.
     */
    public static void createIndexQTables(ICS ics) throws Exception {
        String globalUrl =MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/Global";
        String contentItemUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/ContentItem";
        String digitalAssetUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/DigitalAsset";
        String ocmParentUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/OcmParent";
        logger.info("IndexSourceConfig Url:" + globalUrl);

        IndexConfigBean globalIndexConfigBean = getGlobalIndexConfigBean();
        IndexConfigBean contentItemIndexConfigBean = getAssetTypeConfigBean("ContentItem");
        IndexConfigBean digitalAssetIndexConfigBean = getAssetTypeConfigBean("DigitalAsset");
        IndexConfigBean ocmParentIndexConfigBean = getAssetTypeConfigBean("OcmParent");

        // The same credentials are reused for every request. invokeIndexingConfig passes the
        // password through Utilities.decryptString and requests a fresh multiticket on each call.
        String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
        String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");

        // Global is configured before the per-type indexes. Each call is independent, so when one
        // fails it only logs and the next call still runs.
        invokeIndexingConfig(globalIndexConfigBean, globalUrl, "Global", batchuser, batchpass);
        invokeIndexingConfig(contentItemIndexConfigBean, contentItemUrl, "ContentItem", batchuser, batchpass);
        invokeIndexingConfig(digitalAssetIndexConfigBean, digitalAssetUrl, "DigitalAsset", batchuser, batchpass);
        invokeIndexingConfig(ocmParentIndexConfigBean, ocmParentUrl, "OcmParent", batchuser, batchpass);

    }

    /**
     * Follows the same flow as createIndexQTables but for the site migration asset types. The
     * Global bean enables SiteDeveloperResource, SiteBuilderResource, PageBuilderResource and
     * Page, and each of those also gets its own index.
     */
    public static void createIndexQTablesForSiteMigration(ICS ics) throws Exception {
        String globalUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/Global";
        String siteBuilderResourceUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/SiteBuilderResource";
        String pageBuilderResourceUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/PageBuilderResource";
        String siteDeveloperResourceUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/SiteDeveloperResource";
        String pageUrl = MigrationJobUtil.getContentServerRoot(ics) + "/REST/indexes/Page";
        logger.info("IndexSourceConfig Url:" + globalUrl);

        IndexConfigBean globalIndexConfigBean = getGlobalIndexConfigBeanForSiteMigration();
        IndexConfigBean siteBuilderResourceIndexConfigBean = getAssetTypeConfigBean("SiteBuilderResource");
        IndexConfigBean pageBuilderResourceIndexConfigBean = getAssetTypeConfigBean("PageBuilderResource");
        IndexConfigBean siteDeveloperResourceIndexConfigBean = getAssetTypeConfigBean("SiteDeveloperResource");
        IndexConfigBean pageIndexConfigBean = getAssetTypeConfigBean("Page");

        String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
        String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");

        invokeIndexingConfig(globalIndexConfigBean, globalUrl, "Global", batchuser, batchpass);
        invokeIndexingConfig(siteBuilderResourceIndexConfigBean, siteBuilderResourceUrl, "SiteBuilderResource", batchuser, batchpass);
        invokeIndexingConfig(pageBuilderResourceIndexConfigBean, pageBuilderResourceUrl, "PageBuilderResource", batchuser, batchpass);
        invokeIndexingConfig(siteDeveloperResourceIndexConfigBean, siteDeveloperResourceUrl, "SiteDeveloperResource", batchuser, batchpass);
        invokeIndexingConfig(pageIndexConfigBean, pageUrl, "Page", batchuser, batchpass);
    }

    /**
     * Builds a Global index that enables ContentItem and DigitalAsset. Both status objects have a
     * null subtype, so each applies to its whole asset type.
     */
    private static IndexConfigBean getGlobalIndexConfigBean() {
        IndexConfigBean indexConfigBean = new IndexConfigBean();
        indexConfigBean.setName("Global");
        indexConfigBean.setUniqueIdField("id");
        indexConfigBean.setSearchEngine("lucene");
        indexConfigBean.setDefaultSearchField("defaultSearchField");
        indexConfigBean.setIndexAllFields(true);
        // The sortable field list is filled in place, and invokeIndexingConfig later clears or
        // extends this same list before sending it.
        indexConfigBean.getSortableFields().addAll(Arrays.asList("name"));

        IndexStatus indexStatusContentItem = new IndexStatus();
        indexStatusContentItem.setAssettype("ContentItem");
        indexStatusContentItem.setSubtype(null);
        indexStatusContentItem.setIndexStatus(IndexStatusEnum.ENABLED);

        IndexStatus indexStatusDigitalAsset = new IndexStatus();
        indexStatusDigitalAsset.setAssettype("DigitalAsset");
        indexStatusDigitalAsset.setSubtype(null);
        indexStatusDigitalAsset.setIndexStatus(IndexStatusEnum.ENABLED);

        indexConfigBean.getStatusObjects().addAll(Arrays.asList(indexStatusContentItem,indexStatusDigitalAsset));

        return indexConfigBean;
    }

    /**
     * Differs from getGlobalIndexConfigBean only in which asset types the Global index enables.
     */
    private static IndexConfigBean getGlobalIndexConfigBeanForSiteMigration() {
        IndexConfigBean indexConfigBean = new IndexConfigBean();
        indexConfigBean.setName("Global");
        indexConfigBean.setUniqueIdField("id");
        indexConfigBean.setSearchEngine("lucene");
        indexConfigBean.setDefaultSearchField("defaultSearchField");
        indexConfigBean.setIndexAllFields(true);
        indexConfigBean.getSortableFields().addAll(Arrays.asList("name"));

        IndexStatus indexStatusSiteDeveloperResource = new IndexStatus();
        indexStatusSiteDeveloperResource.setAssettype("SiteDeveloperResource");
        indexStatusSiteDeveloperResource.setSubtype(null);
        indexStatusSiteDeveloperResource.setIndexStatus(IndexStatusEnum.ENABLED);

        IndexStatus indexStatusSiteBuilderResource = new IndexStatus();
        indexStatusSiteBuilderResource.setAssettype("SiteBuilderResource");
        indexStatusSiteBuilderResource.setSubtype(null);
        indexStatusSiteBuilderResource.setIndexStatus(IndexStatusEnum.ENABLED);

        IndexStatus indexStatusPageBuilderResource = new IndexStatus();
        indexStatusPageBuilderResource.setAssettype("PageBuilderResource");
        indexStatusPageBuilderResource.setSubtype(null);
        indexStatusPageBuilderResource.setIndexStatus(IndexStatusEnum.ENABLED);

        IndexStatus indexStatusPage = new IndexStatus();
        indexStatusPage.setAssettype("Page");
        indexStatusPage.setSubtype(null);
        indexStatusPage.setIndexStatus(IndexStatusEnum.ENABLED);

        indexConfigBean.getStatusObjects().addAll(Arrays.asList(indexStatusSiteDeveloperResource,indexStatusSiteBuilderResource,indexStatusPageBuilderResource,indexStatusPage));

        return indexConfigBean;
    }

    /**
     * Builds an index named after the asset type with one enabled status object for that type. For
     * example, assetType Page gives index name Page, sortable field name, and a single
     * Page/ENABLED status with no subtype.
     */
    private static IndexConfigBean getAssetTypeConfigBean(String assetType) {
        IndexConfigBean indexConfigBean = new IndexConfigBean();
        indexConfigBean.setName(assetType);
        indexConfigBean.setUniqueIdField("id");
        indexConfigBean.setSearchEngine("lucene");
        indexConfigBean.setDefaultSearchField("defaultSearchField");
        indexConfigBean.setIndexAllFields(true);
        indexConfigBean.getSortableFields().addAll(Arrays.asList("name"));

        IndexStatus indexStatus = new IndexStatus();
        indexStatus.setAssettype(assetType);
        indexStatus.setSubtype(null);
        indexStatus.setIndexStatus(IndexStatusEnum.ENABLED);

        indexConfigBean.getStatusObjects().addAll(Arrays.asList(indexStatus));

        return indexConfigBean;
    }

    /**
     * Sends a GET and then a PUT to the same index URL. The bean passed in is changed in place by
     * the status object and sortable field merge before it is sent. assetType is used only in log
     * lines.
     */
    private static void invokeIndexingConfig(IndexConfigBean indexConfigBean, String url, String assetType, String batchuser, String batchpass) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();

            // A new client and a new multiticket are created for each request, and the stored
            // password is run through Utilities.decryptString before the ticket is requested.
            Response assetGetResponse = ClientBuilder.newClient().target(url)
                    .queryParam("multiticket", SSO.getSSOSession().getMultiTicket(batchuser, Utilities.decryptString(batchpass)))
                    .request(MediaType.APPLICATION_JSON)
                    .get();

            // Any status other than 200 skips the status check and the merge and goes straight to
            // the PUT with the bean as built.
            if (assetGetResponse.getStatus() == 200) {
                String jsonMessage = assetGetResponse.readEntity(String.class);
                if (null != jsonMessage) {
                    Map<String, Object> jsonMessageMap = objectMapper.readValue(jsonMessage, Map.class);
                    // statusObjects may arrive as a JSON array or as a single JSON object. The PUT is
                    // skipped when every asset type of the bean's status objects (for Global, each
                    // type it enables) is already ENABLED there. Otherwise the stored entries of other
                    // asset types are kept in the bean, so the PUT, which replaces the configuration,
                    // does not drop them.
                    Object statusObjects = jsonMessageMap.get("statusObjects");
                    List<Map<String, Object>> statusObjectsList = statusObjects instanceof Map ? List.of((Map<String, Object>) statusObjects)
                            : statusObjects instanceof List ? (List<Map<String, Object>>) statusObjects : List.of();
                    Set<String> beanTypes = new HashSet<>();
                    for (IndexStatus status : indexConfigBean.getStatusObjects()) {
                        beanTypes.add(status.getAssettype());
                    }
                    Set<String> enabledTypes = new HashSet<>();
                    for (Map<String, Object> statusObject : statusObjectsList) {
                        if (!beanTypes.contains(statusObject.get("assettype"))) {
                            indexConfigBean.getStatusObjects().add(objectMapper.convertValue(statusObject, IndexStatus.class));
                        } else if ("ENABLED".equals(statusObject.get("indexStatus"))) {
                            enabledTypes.add((String) statusObject.get("assettype"));
                        }
                    }
                    if (enabledTypes.containsAll(beanTypes)) {
                        return;
                    }
                    // Merges existing sortable fields into the bean. If they already include name,
                    // the bean's default name is dropped first. For example, existing [name, date]
                    // yields [name, date], while existing [title] yields [name, title].
                    if (jsonMessageMap.containsKey("sortableFields")) {
                        List<String> sortedFields = (List<String>) jsonMessageMap.get("sortableFields");
                        if (null != sortedFields && !sortedFields.isEmpty()) {
                            if (sortedFields.contains("name")) {
                                // drop the default sortable field so "name" is not sent twice
                                indexConfigBean.getSortableFields().clear();

                            }
                            for (String sortableField : sortedFields) {
                                indexConfigBean.getSortableFields().add(sortableField);
                            }
                        }
                    }
                }
            }

            // This PUT runs whenever no early return above found the type already enabled, and the
            // client serializes the bean as the JSON body.
            Response assetResponse = ClientBuilder.newClient().target(url)
                    .queryParam("multiticket", SSO.getSSOSession().getMultiTicket(batchuser, Utilities.decryptString(batchpass)))
                    .request(MediaType.APPLICATION_JSON)
                    .put(Entity.json(indexConfigBean));

            // The bean is serialized a second time here only to log the payload that was sent.
            String jsonString = objectMapper.writeValueAsString(indexConfigBean);
            logger.info(assetType + " request paload:" + jsonString);

            // A non-200 status is logged at info level and not raised, so the caller cannot tell
            // the PUT failed.
            if (assetResponse.getStatus() == 200) {
                // PUT request successful
                String responseBody = assetResponse.readEntity(String.class);
                logger.info("Response Body of " + assetType + " Index Source Config: " + responseBody);
            } else {
                logger.info("Failed to make PUT request of " + assetType + " Index Source Config, Status code: " + assetResponse.getStatus());
            }
        } catch (Exception ex) {
            // Catching Exception here means network, ticket and JSON parsing errors never reach
            // the caller.
            logger.error("Failed to make PUT request of " + assetType + " Index Source Config:", ex);
        }
    }
}
