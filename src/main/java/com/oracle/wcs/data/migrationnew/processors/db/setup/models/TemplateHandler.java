/*
 * Sets up the page and asset templates for the publication being migrated. It writes rows straight
 * into the Template, WCS_Controller, Template_Subtypes, AssetPublication, ElementCatalog and
 * SiteCatalog tables, then places the matching JSP or Groovy element files on disk. Each public
 * create method first deletes rows left under the same derived names, builds DTOs, and inserts
 * them through per-table helpers that skip a row whose key already exists. For the layout
 * templates, the copy helpers render bundled resources into a staging folder under the
 * xcelerate.defaultbase property, and the import helpers then copy from that folder into the
 * elements directory, so copy must run before import. Failures are logged and never thrown to the
 * caller.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.openmarket.xcelerate.util.XcelProperties;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.AssetPublication;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.ElementCatalog;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.SiteCatalog;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.Template;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.Template_SubTypes;
import com.oracle.wcs.data.migrationnew.processors.db.setup.dto.WcsController;
import com.oracle.wcs.data.migrationnew.util.FileUtils;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static members and keeps no per-call state; every method takes the ICS context it
 * needs, so calls from different jobs share nothing but the logger and the two folder constants.
 */
public class TemplateHandler {
    /**
     * The logger is looked up by a fixed shared name rather than by this class, so these messages
     * land in the same log stream as the rest of the migration job.
     */
    private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * Staging subfolder, relative to the import store path, from which importDATemplate reads
     * DATemplate.jsp. Nothing in this class writes into it.
     */
    private static String DA_TEMPLATE_PACKAGE = "src/_metadata/DIGITALASSET_TEMPLATE";
    /**
     * Staging subfolder shared by the layout copy and import helpers: the copy helpers write JSP
     * and Groovy files here and the import helpers read the same file names back from it.
     */
    private static String LAYOUT_TEMPLATE_PACKAGE = "src/_metadata/PAGE_TEMPLATE";
    /**
     * The private constructor stops instantiation; all entry points are static.
     */
    private TemplateHandler() {
    }

    /**
     * Creates the digital-asset template for the current publication. If an active Template of
     * that name already exists, only the JSP file is refreshed and the method returns. Otherwise
     * it clears leftover rows, inserts Template, AssetPublication, ElementCatalog and SiteCatalog
     * rows, and then copies the JSP.
     */
    public static void createDATemplate(ICS ics) {
        try {
            // For publication "Demo" this gives "Demo/Templates/DATemplate", which serves as the
            // template name, root element and element name below.
            String templateName = MigrationJobUtil.getPublicationName(ics) + "/Templates/DATemplate";
            // The publication name is prefixed a second time, so for "Demo" the SiteCatalog page
            // name becomes "Demo/Demo/Templates/DATemplate".
            String pageName = MigrationJobUtil.getPublicationName(ics) + "/" + templateName;

            // templateIfExists ignores rows with status VO, so a voided template counts as absent
            // and falls through to the rebuild path below.
            IList templateExist = templateIfExists(ics, templateName);
            // On the early-return path no rows are touched; only the file on disk is overwritten
            // from the staging folder.
            if (null != templateExist) {
                importDATemplate(ics);
                logger.info("Updated " + templateName + " successfully in the File System");
                return;
            }

            // These deletes run only when no active template was found. They remove rows, by the
            // same names, that are left from a voided template or a partly finished earlier run,
            // so that the existence checks in the create helpers do not skip the inserts.
            deleteTemplate(ics, templateName);
            deleteAssetPublicationTemplate(ics, templateName);
            deleteElementCatalog(ics, templateName);
            deleteSiteCatalog(ics, pageName);


            Template template = new Template();
            // A fresh UUID is made on every run, so each rebuilt Template row gets a new fw_uid
            // even when its name is unchanged.
            String fw_uid = UUID.randomUUID().toString();
            // genID returns the id as a string, and it is later parsed with Long.parseLong for the
            // AssetPublication link. The value must therefore be numeric, or the catch below is
            // reached after the Template row is already written.
            String templateId = ics.genID(true);

            template.setId(templateId);
            template.setName(templateName);
            template.setCategory("banr");
            template.setRootElement(templateName);
            // The ttype letter differs per template kind in this class: "b" here, "l" for the two
            // controller-backed layouts, and "x" for the error and SEO layouts.
            template.setTtype("b");
            // This template has no controller. Compare the layout methods, which store the
            // controller name here.
            template.setController(null);
            // Any status other than VO makes templateIfExists find this row, so the next run of
            // this method takes the early-return path.
            template.setStatus("PL");
            // A single Date feeds both timestamps, so the created and updated times are identical
            // on a new row.
            Date dateNow = new Date();
            template.setCreatedDate(new Timestamp(dateNow.getTime()));
            template.setUpdatedDate(new Timestamp(dateNow.getTime()));
            template.setCreatedBy(MigrationJobUtil.getUserName(ics));
            template.setUpdatedBy(MigrationJobUtil.getUserName(ics));
            template.setDescription(templateName);
            template.setSubtype(null);
            template.setFw_uid(fw_uid);
            // createTemplate looks the name up again before inserting. Because the delete above
            // already ran, the insert normally goes ahead.
            createTemplate(ics, template);

            AssetPublication assetPublication = new AssetPublication();
            String assetPublicationId = ics.genID(true);
            assetPublication.setId(assetPublicationId);
            String publicationId = MigrationJobUtil.getPublicationId(ics);
            // A publication id that is not numeric throws NumberFormatException here. It is caught
            // at the bottom of the method, leaving the Template row in place without an
            // AssetPublication link.
            assetPublication.setPubId(Long.parseLong(publicationId));
            assetPublication.setAssetType("Template");
            // This links the asset to the publication through the id generated for the Template
            // row above. createAssetPublication skips the insert if this pubid and assetid pair
            // already exists.
            assetPublication.setAssetId(Long.parseLong(templateId));
            createAssetPublication(ics, assetPublication);

            ElementCatalog elementCatalog = new ElementCatalog();
            elementCatalog.setElementName(templateName);
            elementCatalog.setDescription(templateName);
            // The element URL is relative. For "Demo" it is "Demo/Templates/DATemplate.jsp", which
            // matches the elements/Demo/Templates/DATemplate.jsp file that importDATemplate
            // writes.
            elementCatalog.setUrl(templateName + ".jsp");
            // resdetails1 carries "tid=" plus the template id, tying the element row to the
            // Template row inserted above.
            elementCatalog.setResDetails1("tid=" + templateId);
            createElementCatalog(ics, elementCatalog);

            SiteCatalog siteCatalog = new SiteCatalog();
            siteCatalog.setPageName(pageName);
            siteCatalog.setRootElement(templateName);
            // pageletonly is "T" only for this page; every layout page in this class stores "F".
            siteCatalog.setPageLetOnly("T");
            siteCatalog.setCssStatus("live");
            // resargs1 carries only the site argument here, whereas the layout pages also pass
            // "c=Page".
            siteCatalog.setResArgs1("site=" + MigrationJobUtil.getPublicationName(ics));
            siteCatalog.setResArgs2("rendermode=live");
            // All pages in this class share this criteria list, except the SEO layout page, which
            // adds weburl.
            siteCatalog.setPageCriteria("ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss");
            // Both cache settings are "false" here and on the error and SEO pages; the main and
            // detail layout pages store "true,~0" instead.
            siteCatalog.setCsCacheInfo("false");
            siteCatalog.setSsCacheInfo("false");
            siteCatalog.setAcl("Any");
            createSiteCatalog(ics, siteCatalog);
            logger.info("Created " + templateName + " successfully in the DB");
            // The file copy runs only after the rows are written. If DATemplate.jsp is missing
            // from the staging folder, the resulting exception is logged below and the rows are
            // kept.
            importDATemplate(ics);
            logger.info("Created " + templateName + " successfully in the File System");
        } catch (Exception ex) {
            logger.error("Error while createDATemplate:", ex);
        }
    }

    /**
     * Creates the main page layout template together with its Groovy controller. It deletes old
     * rows, inserts controller, template, subtype, two AssetPublication links, two ElementCatalog
     * rows and a SiteCatalog row, then renders and imports the controller and JSP files.
     */
    public static void createLayoutTemplate(ICS ics) {
        try {
            // For publication "Demo" the template name is "DemoLayout".
            String templateName = MigrationJobUtil.getPublicationName(ics) + "Layout";
            String controllerName = templateName + "Controller";
            // The first letter is upper-cased and an underscore is prefixed. Traced:
            // "demoLayoutController" becomes "_DemoLayoutController". copyPageLayoutController and
            // importLayoutController derive the same string for the .groovy file name, so the
            // database names and the file names line up.
            controllerName = "_" + controllerName.substring(0, 1).toUpperCase() + controllerName.substring(1);
            // Gives "Demo/Page/DemoLayout" for "Demo"; the "Page/" segment matches the root
            // element used below.
            String pageName = MigrationJobUtil.getPublicationName(ics) + "/" +  "Page/" + templateName;

            // The subtype delete runs first because deleteTemplate_SubTypes finds the owner id by
            // looking up the Template by name; once the Template row is gone it would find nothing
            // to delete.
            deleteTemplate_SubTypes(ics, templateName);
            // The AssetPublication delete finds the template id through a subquery on Template by
            // name, so it must also run before deleteTemplate.
            deleteAssetPublicationTemplate(ics, templateName);
            deleteTemplate(ics, templateName);
            // For the same reason, the controller's AssetPublication link is removed while its
            // WCS_Controller row still exists.
            deleteAssetPublicationController(ics, controllerName);
            deleteController(ics, controllerName);
            deleteElementCatalog(ics, templateName);
            // The controller's element row uses the full controller folder path as its name,
            // matching the element name inserted further down.
            deleteElementCatalog(ics, "WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            deleteSiteCatalog(ics, pageName);

            WcsController wcsController = new WcsController();
            String controllerId = ics.genID(true);
            // The controller id is converted with Long.valueOf, so a non-numeric id aborts here,
            // before any insert.
            wcsController.setId(Long.valueOf(controllerId));
            wcsController.setName(controllerName);
            // The root element points at the controller element path, which is the same string
            // stored as the controller's element name below.
            wcsController.setRootelement("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            wcsController.setStatus("PL");
            wcsController.setCreatedby(MigrationJobUtil.getUserName(ics));
            Date dateNow = new Date();
            wcsController.setCreateddate(new Timestamp(dateNow.getTime()));
            wcsController.setUpdatedby(MigrationJobUtil.getUserName(ics));
            wcsController.setUpdateddate(new Timestamp(dateNow.getTime()));
            wcsController.setDescription(templateName + "Controller");
            wcsController.setFw_uid(UUID.randomUUID().toString());
            // The controller row is written before the Template, which refers to it by
            // controllerName in its controller column.
            createController(ics, wcsController);

            Template template = new Template();
            String fw_uid = UUID.randomUUID().toString();
            // The template gets its own genID value, distinct from controllerId, so the two
            // AssetPublication rows below have different assetids and neither is skipped by the
            // duplicate check.
            String templateId = ics.genID(true);
            template.setId(templateId);
            template.setName(templateName);
            template.setCategory("banr");
            // "Page/DemoLayout" is used as the root element here, as the element name and URL stem
            // below, and as the SiteCatalog root. The JSP is imported into elements/Page to match.
            template.setRootElement("Page/" + templateName);
            template.setTtype("l");
            template.setController(controllerName);
            template.setStatus("PL");
            // dateNow is refreshed, so the template's timestamps can be slightly later than the
            // controller's.
            dateNow = new Date();
            template.setCreatedDate(new Timestamp(dateNow.getTime()));
            template.setUpdatedDate(new Timestamp(dateNow.getTime()));
            template.setCreatedBy(MigrationJobUtil.getUserName(ics));
            template.setUpdatedBy(MigrationJobUtil.getUserName(ics));
            template.setDescription(templateName);
            // The subtype column holds "Page", while the separate Template_Subtypes row below
            // holds the publication-specific value.
            template.setSubtype("Page");
            template.setFw_uid(fw_uid);
            createTemplate(ics, template);

            Template_SubTypes template_SubTypes = new Template_SubTypes();
            // The subtype row is keyed to the template through its owner id.
            // createTemplateSubTypes skips the insert if any row already has this owner id.
            template_SubTypes.setId(ics.genID(true));
            template_SubTypes.setOwnerid(templateId);
            // For "Demo" the stored subtype is "DemoPage".
            template_SubTypes.setSubtype(MigrationJobUtil.getPublicationName(ics) + "Page");
            createTemplateSubTypes(ics, template_SubTypes);

            AssetPublication assetPublicationTemplate = new AssetPublication();
            String assetPublicationId = ics.genID(true);
            assetPublicationTemplate.setId(assetPublicationId);
            // The publication id is read again here rather than reused from earlier; the same
            // value is stored for both links.
            String publicationId = MigrationJobUtil.getPublicationId(ics);
            assetPublicationTemplate.setPubId(Long.parseLong(publicationId));
            assetPublicationTemplate.setAssetType("Template");
            assetPublicationTemplate.setAssetId(Long.parseLong(templateId));
            createAssetPublication(ics, assetPublicationTemplate);

            // The second link registers the controller asset in the same publication, with asset
            // type WCS_Controller and the controller's id.
            AssetPublication assetPublicationController = new AssetPublication();
            assetPublicationId = ics.genID(true);
            assetPublicationController.setId(assetPublicationId);
            publicationId = MigrationJobUtil.getPublicationId(ics);
            assetPublicationController.setPubId(Long.parseLong(publicationId));
            assetPublicationController.setAssetType("WCS_Controller");
            assetPublicationController.setAssetId(Long.parseLong(controllerId));
            createAssetPublication(ics, assetPublicationController);

            ElementCatalog elementCatalog = new ElementCatalog();
            elementCatalog.setElementName("Page/" + templateName);
            elementCatalog.setDescription(templateName);
            elementCatalog.setUrl("Page/" + templateName + ".jsp");
            // "tid=" plus the template id ties the JSP element row to the Template row.
            elementCatalog.setResDetails1("tid=" + templateId);
            createElementCatalog(ics, elementCatalog);

            ElementCatalog elementCatalogController = new ElementCatalog();
            elementCatalogController.setElementName("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            elementCatalogController.setDescription("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            // The controller element URL ends in .groovy. It matches the file that
            // importLayoutController places under
            // elements/WCS_Controller/oracle/webcenter/sites/controller.
            elementCatalogController.setUrl("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName + ".groovy");
            // The controller element uses "eid=" plus controllerId, while template elements use
            // "tid=".
            elementCatalogController.setResDetails1("eid=" + controllerId);
            createElementCatalog(ics, elementCatalogController);

            SiteCatalog siteCatalog = new SiteCatalog();
            siteCatalog.setPageName(pageName);
            siteCatalog.setRootElement("Page/" + templateName);
            siteCatalog.setPageLetOnly("F");
            siteCatalog.setCssStatus("live");
            // For "Demo", resargs1 becomes "c=Page&site=Demo".
            siteCatalog.setResArgs1("c=Page&site=" + MigrationJobUtil.getPublicationName(ics));
            siteCatalog.setResArgs2("rendermode=live");
            siteCatalog.setPageCriteria("ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss");
            // Both cache settings are "true,~0" on this page and on the detail layout page, and
            // "false" on the other pages in this class.
            siteCatalog.setCsCacheInfo("true,~0");
            siteCatalog.setSsCacheInfo("true,~0");
            siteCatalog.setAcl("Any");
            createSiteCatalog(ics, siteCatalog);
            logger.info("Created " + templateName + " successfully");
            // The file steps run in a fixed order. The controller and JSP are first rendered into
            // the LAYOUT_TEMPLATE_PACKAGE staging folder, then both are copied from there into the
            // elements tree. Reversing the order would make the import read files that are missing
            // or left from a previous run.
            copyPageLayoutController(ics, controllerName);
            copyPageLayoutTemplate(ics);
            // importLayoutController deletes the existing controller file before copying, so a
            // changed controller replaces the old one.
            importLayoutController(ics);
            importPageLayoutTemplate(ics);
            logger.info("Created " + templateName + " successfully in the File System");
            logger.info("Created " + controllerName + " successfully in the File System");
        } catch (Exception ex) {
            // File failures after the rows are written end up here and are only logged, so the
            // database rows can exist without their element files.
            logger.error("Error while createLayoutTemplate:", ex);
        }
    }

    /**
     * Creates the error layout template. It has no controller and no subtype row: it inserts
     * Template, AssetPublication, ElementCatalog and SiteCatalog rows, then copies and imports the
     * JSP.
     */
    public static void createErrorLayoutTemplate(ICS ics) {
        try {
            // For "Demo" the template name is "DemoErrorLayout" and the page name is
            // "Demo/DemoErrorLayout"; there is no "Page/" segment.
            String errorTemplateName = MigrationJobUtil.getPublicationName(ics) + "ErrorLayout";
            String pageName = MigrationJobUtil.getPublicationName(ics) + "/" + errorTemplateName;

            // The AssetPublication delete runs before deleteTemplate because it finds the template
            // id through a subquery on Template by name.
            deleteAssetPublicationTemplate(ics, errorTemplateName);
            deleteTemplate(ics, errorTemplateName);
            deleteElementCatalog(ics, errorTemplateName);
            deleteSiteCatalog(ics, pageName);

            Date dateNow = new Date();
            Template template = new Template();
            String fw_uid = UUID.randomUUID().toString();
            String templateId = ics.genID(true);
            template.setId(templateId);
            template.setName(errorTemplateName);
            template.setCategory("banr");
            template.setRootElement(errorTemplateName);
            // The ttype is "x", the same as the SEO layout.
            template.setTtype("x");
            template.setStatus("PL");
            dateNow = new Date();
            template.setCreatedDate(new Timestamp(dateNow.getTime()));
            template.setUpdatedDate(new Timestamp(dateNow.getTime()));
            template.setCreatedBy(MigrationJobUtil.getUserName(ics));
            template.setUpdatedBy(MigrationJobUtil.getUserName(ics));
            template.setDescription(errorTemplateName);
            template.setSubtype(null);
            template.setFw_uid(fw_uid);
            // If a Template with this name survived the delete, createTemplate logs that it exists
            // and skips the insert. The AssetPublication below then links the new, unused
            // templateId.
            createTemplate(ics, template);

            AssetPublication assetPublicationTemplate = new AssetPublication();
            String assetPublicationId = ics.genID(true);
            assetPublicationTemplate.setId(assetPublicationId);
            String publicationId = MigrationJobUtil.getPublicationId(ics);
            assetPublicationTemplate.setPubId(Long.parseLong(publicationId));
            assetPublicationTemplate.setAssetType("Template");
            assetPublicationTemplate.setAssetId(Long.parseLong(templateId));
            createAssetPublication(ics, assetPublicationTemplate);

            ElementCatalog elementCatalog = new ElementCatalog();
            elementCatalog.setElementName(errorTemplateName);
            elementCatalog.setDescription(errorTemplateName);
            // The URL "DemoErrorLayout.jsp" sits at the root of the elements folder, where
            // importErrorLayoutTemplate places the file.
            elementCatalog.setUrl(errorTemplateName + ".jsp");
            elementCatalog.setResDetails1("tid=" + templateId);
            createElementCatalog(ics, elementCatalog);

            SiteCatalog siteCatalog = new SiteCatalog();
            siteCatalog.setPageName(pageName);
            siteCatalog.setRootElement(errorTemplateName);
            siteCatalog.setPageLetOnly("F");
            siteCatalog.setCssStatus("live");
            siteCatalog.setResArgs1("c=Page&site=" + MigrationJobUtil.getPublicationName(ics));
            siteCatalog.setResArgs1("rendermode=live");
            siteCatalog.setResArgs2("site=" + MigrationJobUtil.getPublicationName(ics));
            siteCatalog.setPageCriteria("ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss");
            siteCatalog.setCsCacheInfo("false");
            siteCatalog.setSsCacheInfo("false");
            siteCatalog.setAcl("Any");
            createSiteCatalog(ics, siteCatalog);
            // The copy into staging must come before the import, which reads the staged file by
            // the same derived name.
            copyErrorLayoutTemplate(ics);
            importErrorLayoutTemplate(ics);
            logger.info("Created " + errorTemplateName + " successfully in the File System");
        } catch (Exception ex) {
            logger.error("Error while create ErrorLayoutTemplate:", ex);
        }
    }

    /**
     * Creates the SEO layout template the same way as the error layout: no controller, no subtype,
     * four rows, then copy and import of the JSP.
     */
    public static void createSEOLayoutTemplate(ICS ics) {
        try {
            // For "Demo" this gives "DemoSeoLayout"; the page name is "Demo/DemoSeoLayout".
            String seoTemplateName = MigrationJobUtil.getPublicationName(ics) + "SeoLayout";
            String pageName = MigrationJobUtil.getPublicationName(ics) + "/" + seoTemplateName;

            // The AssetPublication link is deleted first, while the Template row that its subquery
            // looks up by name still exists.
            deleteAssetPublicationTemplate(ics, seoTemplateName);
            deleteTemplate(ics, seoTemplateName);
            deleteElementCatalog(ics, seoTemplateName);
            deleteSiteCatalog(ics, pageName);

            Date dateNow = new Date();
            Template template = new Template();
            String fw_uid = UUID.randomUUID().toString();
            String templateId = ics.genID(true);
            template.setId(templateId);
            template.setName(seoTemplateName);
            template.setDescription(seoTemplateName);
            template.setCategory("banr");
            template.setRootElement(seoTemplateName);
            template.setTtype("x");
            template.setStatus("PL");
            dateNow = new Date();
            template.setCreatedDate(new Timestamp(dateNow.getTime()));
            template.setUpdatedDate(new Timestamp(dateNow.getTime()));
            template.setCreatedBy(MigrationJobUtil.getUserName(ics));
            template.setUpdatedBy(MigrationJobUtil.getUserName(ics));
            template.setDescription(seoTemplateName);
            template.setSubtype(null);
            template.setFw_uid(fw_uid);
            createTemplate(ics, template);

            AssetPublication assetPublicationTemplate = new AssetPublication();
            String assetPublicationId = ics.genID(true);
            assetPublicationTemplate.setId(assetPublicationId);
            String publicationId = MigrationJobUtil.getPublicationId(ics);
            assetPublicationTemplate.setPubId(Long.parseLong(publicationId));
            assetPublicationTemplate.setAssetType("Template");
            assetPublicationTemplate.setAssetId(Long.parseLong(templateId));
            createAssetPublication(ics, assetPublicationTemplate);

            ElementCatalog elementCatalog = new ElementCatalog();
            elementCatalog.setElementName(seoTemplateName);
            elementCatalog.setDescription(seoTemplateName);
            elementCatalog.setUrl(seoTemplateName + ".jsp");
            elementCatalog.setResDetails1("tid=" + templateId);
            createElementCatalog(ics, elementCatalog);

            SiteCatalog siteCatalog = new SiteCatalog();
            siteCatalog.setPageName(pageName);
            siteCatalog.setRootElement(seoTemplateName);
            siteCatalog.setPageLetOnly("F");
            siteCatalog.setCssStatus("live");
            siteCatalog.setResArgs1("site=" + MigrationJobUtil.getPublicationName(ics));
            siteCatalog.setResArgs1("rendermode=live");
            siteCatalog.setResArgs2("site=" + MigrationJobUtil.getPublicationName(ics));
            // Unlike every other page in this class, the criteria list ends with weburl.
            siteCatalog.setPageCriteria("ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss,weburl");
            siteCatalog.setCsCacheInfo("false");
            siteCatalog.setSsCacheInfo("false");
            siteCatalog.setAcl("Any");
            createSiteCatalog(ics, siteCatalog);
            // The JSP is rendered into staging as "DemoSeoLayout.jsp", then copied into the
            // elements root, matching the element URL above.
            copySeoLayoutTemplate(ics);
            importSeoLayoutTemplate(ics);
            logger.info("Created " + seoTemplateName + " successfully in the File System");
        } catch (Exception ex) {
            logger.error("Error while create SeoLayoutTemplate:", ex);
        }
    }


    /**
     * Creates the detail layout template with its own controller. It matches the main layout flow
     * except that no Template_Subtypes row is written and the root element has no "Page/" prefix.
     */
    public static void createDetailLayoutTemplate(ICS ics) {
        try {
            String detailTemplateName = MigrationJobUtil.getPublicationName(ics) + "DetailLayout";
            String controllerName = detailTemplateName + "Controller";
            // Traced for "demo": "demoDetailLayoutController" becomes
            // "_DemoDetailLayoutController". The same derivation in copyPageDetailLayoutController
            // and importDetailLayoutController names the .groovy file.
            controllerName = "_" + controllerName.substring(0, 1).toUpperCase() + controllerName.substring(1);
            // For "Demo" the page name is "Demo/DemoDetailLayout".
            String pageName = MigrationJobUtil.getPublicationName(ics) + "/" + detailTemplateName;

            // Both AssetPublication deletes run before the rows their subqueries look up by name
            // are removed.
            deleteAssetPublicationTemplate(ics, detailTemplateName);
            deleteTemplate(ics, detailTemplateName);
            deleteAssetPublicationController(ics, controllerName);
            deleteController(ics, controllerName);
            deleteElementCatalog(ics, detailTemplateName);
            deleteElementCatalog(ics, "WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            deleteSiteCatalog(ics, pageName);

            WcsController wcsController = new WcsController();
            String controllerId = ics.genID(true);
            wcsController.setId(Long.valueOf(controllerId));
            wcsController.setName(controllerName);
            wcsController.setRootelement("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            wcsController.setStatus("PL");
            wcsController.setCreatedby(MigrationJobUtil.getUserName(ics));
            Date dateNow = new Date();
            wcsController.setCreateddate(new Timestamp(dateNow.getTime()));
            wcsController.setUpdatedby(MigrationJobUtil.getUserName(ics));
            wcsController.setUpdateddate(new Timestamp(dateNow.getTime()));
            wcsController.setDescription(detailTemplateName + "Controller");
            wcsController.setFw_uid(UUID.randomUUID().toString());
            // The controller row is inserted before the Template, which names it in its controller
            // column.
            createController(ics, wcsController);

            Template template = new Template();
            String fw_uid = UUID.randomUUID().toString();
            String templateId = ics.genID(true);
            template.setId(templateId);
            template.setName(detailTemplateName);
            template.setCategory("banr");
            // The root element is the bare template name, so the JSP lives at the elements root
            // rather than under Page as the main layout does.
            template.setRootElement(detailTemplateName);
            template.setTtype("l");
            template.setController(controllerName);
            template.setStatus("PL");
            dateNow = new Date();
            template.setCreatedDate(new Timestamp(dateNow.getTime()));
            template.setUpdatedDate(new Timestamp(dateNow.getTime()));
            template.setCreatedBy(MigrationJobUtil.getUserName(ics));
            template.setUpdatedBy(MigrationJobUtil.getUserName(ics));
            template.setDescription(detailTemplateName);
            // No subtype is stored and no Template_Subtypes row is created for this template.
            template.setSubtype(null);
            template.setFw_uid(fw_uid);
            createTemplate(ics, template);

            AssetPublication assetPublicationTemplate = new AssetPublication();
            String assetPublicationId = ics.genID(true);
            assetPublicationTemplate.setId(assetPublicationId);
            String publicationId = MigrationJobUtil.getPublicationId(ics);
            assetPublicationTemplate.setPubId(Long.parseLong(publicationId));
            assetPublicationTemplate.setAssetType("Template");
            assetPublicationTemplate.setAssetId(Long.parseLong(templateId));
            createAssetPublication(ics, assetPublicationTemplate);

            AssetPublication assetPublicationController = new AssetPublication();
            // A separate genID value is used for the controller's link row; its assetid is
            // controllerId, so it differs from the template link's assetid.
            assetPublicationId = ics.genID(true);
            assetPublicationController.setId(assetPublicationId);
            publicationId = MigrationJobUtil.getPublicationId(ics);
            assetPublicationController.setPubId(Long.parseLong(publicationId));
            assetPublicationController.setAssetType("WCS_Controller");
            assetPublicationController.setAssetId(Long.parseLong(controllerId));
            createAssetPublication(ics, assetPublicationController);

            ElementCatalog elementCatalog = new ElementCatalog();
            elementCatalog.setElementName(detailTemplateName);
            elementCatalog.setDescription(detailTemplateName);
            elementCatalog.setUrl(detailTemplateName + ".jsp");
            elementCatalog.setResDetails1("tid=" + templateId);
            createElementCatalog(ics, elementCatalog);

            ElementCatalog elementCatalogController = new ElementCatalog();
            elementCatalogController.setElementName("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            elementCatalogController.setDescription("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName);
            elementCatalogController.setUrl("WCS_Controller/oracle/webcenter/sites/controller/" + controllerName + ".groovy");
            // "eid=" plus controllerId ties the Groovy element row to the controller.
            elementCatalogController.setResDetails1("eid=" + controllerId);
            createElementCatalog(ics, elementCatalogController);

            SiteCatalog siteCatalog = new SiteCatalog();
            siteCatalog.setPageName(pageName);
            siteCatalog.setRootElement(detailTemplateName);
            siteCatalog.setPageLetOnly("F");
            siteCatalog.setCssStatus("live");
            siteCatalog.setResArgs1("c=Page&site=" + MigrationJobUtil.getPublicationName(ics));
            siteCatalog.setResArgs2("rendermode=live");
            siteCatalog.setPageCriteria("ab,c,cid,context,d,deviceid,p,rendermode,site,sitepfx,ft_ss");
            siteCatalog.setCsCacheInfo("true,~0");
            siteCatalog.setSsCacheInfo("true,~0");
            siteCatalog.setAcl("Any");
            createSiteCatalog(ics, siteCatalog);
            logger.info("Created " + detailTemplateName + " successfully");
            // The copy steps write both files into staging before the import steps read them back;
            // importDetailLayoutController also removes the old controller file first.
            copyPageDetailLayoutController(ics, controllerName);
            copyPageDetailLayoutTemplate(ics);
            importDetailLayoutController(ics);
            importPageDetailLayoutTemplate(ics);
            logger.info("Created " + detailTemplateName + " successfully in the File System");
            logger.info("Created " + controllerName + " successfully in the File System");
        } catch (Exception ex) {
            logger.error("Error while create DetailLayoutTemplate:", ex);
        }
    }

    /**
     * Inserts a WCS_Controller row unless executeRead returns a non-null result for the same name.
     * Callers in this class never set category, subtype or filename, so whatever the DTO holds for
     * those is written. Failures are logged and swallowed, so the caller goes on with its other
     * inserts.
     */
    private static void createController(ICS ics, WcsController wcsController) throws Exception {
        try {
            // The thirteen placeholders and the column list below must stay in the same order as
            // the value list; a mismatch would shift values into the wrong columns.
            String insertController = "insert into WCS_Controller (id,name,rootelement,category,status,createdby," +
                    "createddate,updatedby,updateddate,description,subtype,filename,fw_uid) " +
                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            IList results = SQLHandler.executeRead(ics, "select * from WCS_Controller where name = ?",
                    "WCS_Controller",
                    Arrays.asList(new String[]{"name"}),
                    Arrays.asList(new Object[]{wcsController.getName()}));
            // Only a null result counts as "not present". Any list returned for the name makes the
            // method log "already exists" and skip the insert.
            if (results == null) {
                SQLHandler.executeDynamicSQL(ics, insertController,
                        "WCS_Controller",
                        Arrays.asList(new String[]{"id", "name", "rootelement", "category", "status", "createdby",
                        "createddate", "updatedby", "updateddate", "description", "subtype",
                        "filename", "fw_uid"}),
                        Arrays.asList(new Object[]{wcsController.getId(),
                        wcsController.getName(),
                        wcsController.getRootelement(),
                        wcsController.getCategory(),
                        wcsController.getStatus(),
                        wcsController.getCreatedby(),
                        wcsController.getCreateddate(),
                        wcsController.getUpdatedby(),
                        wcsController.getUpdateddate(),
                        wcsController.getDescription(),
                        wcsController.getSubtype(),
                        wcsController.getFilename(),
                        wcsController.getFw_uid()}));
                logger.info("WCS_Controller:" + wcsController.getName() + " inserted successfully...");
            } else {
                logger.info("WCS_Controller:" + wcsController.getName() + " already exists...");
            }
        } catch (Exception ex) {
            // The message covers both a duplicate-key failure and any other database error, since
            // both take this path.
            logger.error("WCS_Controller:" + wcsController.getName() + " already exist or failed to create:", ex);
        }
    }


    /**
     * Inserts a SiteCatalog row keyed by page name unless one is already found. The ten column
     * names and the ten values must stay in the same order.
     */
    private static void createSiteCatalog(ICS ics, SiteCatalog siteCatalog) throws Exception {
        try {
            String insertSiteCatalog = "INSERT INTO SiteCatalog (pagename,rootelement,csstatus,pageletonly,resargs1,resargs2,pagecriteria,cscacheinfo,sscacheinfo,acl) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)";
            IList results = SQLHandler.executeRead(ics, "select * from SiteCatalog where pagename = ?",
                    "SiteCatalog",
                    Arrays.asList(new String[]{"pagename"}),
                    Arrays.asList(new Object[]{siteCatalog.getPageName()}));
            // An existing page name, for example one whose delete failed, leaves the old row
            // untouched; the new settings are not applied.
            if (results == null) {
                SQLHandler.executeDynamicSQL(ics, insertSiteCatalog,
                        "SiteCatalog",
                        Arrays.asList(new String[]{"pagename", "rootelement", "csstatus", "pageletonly", "resargs1", "resargs2",
                                "pagecriteria", "cscacheinfo", "sscacheinfo", "acl"}),
                        Arrays.asList(new Object[]{siteCatalog.getPageName(),
                                siteCatalog.getRootElement(),
                                siteCatalog.getCssStatus(),
                                siteCatalog.getPageLetOnly(),
                                siteCatalog.getResArgs1(),
                                siteCatalog.getResArgs2(),
                                siteCatalog.getPageCriteria(),
                                siteCatalog.getCsCacheInfo(),
                                siteCatalog.getSsCacheInfo(),
                                siteCatalog.getAcl()}));
                logger.info("SiteCatalog:" + siteCatalog.getPageName() + " inserted successfully...");
            } else {
                logger.info("SiteCatalog:" + siteCatalog.getPageName() + " already exists...");
            }
        } catch (Exception ex) {
            logger.error("SiteCatalog:" + siteCatalog.getPageName() + " already exist or failed to create:", ex);
        }
    }

    /**
     * Inserts an ElementCatalog row keyed by element name, storing only the name, description, URL
     * and resdetails1. An existing name is left as it is.
     */
    private static void createElementCatalog(ICS ics, ElementCatalog elementCatalog) throws Exception {
        try {
            String insertElementCatalog = "INSERT INTO ElementCatalog (elementname,description,url,resdetails1) " +
                    "VALUES (?,?,?,?)";
            IList results = SQLHandler.executeRead(ics, "select * from ElementCatalog where elementname = ?",
                    "ElementCatalog",
                    Arrays.asList(new String[]{"elementname"}),
                    Arrays.asList(new Object[]{elementCatalog.getElementName()}));
            if (results == null) {
                SQLHandler.executeDynamicSQL(ics, insertElementCatalog,
                        "ElementCatalog",
                        Arrays.asList(new String[]{"elementname", "description", "url", "resdetails1"}),
                        Arrays.asList(new Object[]{elementCatalog.getElementName(),
                        elementCatalog.getDescription(),
                        elementCatalog.getUrl(),
                        elementCatalog.getResDetails1()}));
                logger.info("ElementCatalog:" + elementCatalog.getElementName() + " inserted successfully...");
            } else {
                logger.info("ElementCatalog:" + elementCatalog.getElementName() + " already exists...");
            }
        } catch (Exception ex) {
            logger.error("ElementCatalog:" + elementCatalog.getElementName() + " already exist or failed to create:", ex);
        }
    }

    /**
     * Inserts an AssetPublication link unless one exists for the same pubid and assetid. The asset
     * type is not part of the lookup, so any existing row for that id pair blocks the insert
     * whatever its type.
     */
    private static void createAssetPublication(ICS ics, AssetPublication assetPublication) throws Exception {
        try {
            String insertAssetPublication = "INSERT INTO AssetPublication (ID,PUBID,ASSETTYPE,ASSETID) " +
                    "VALUES (?,?,?,?)";
            IList results = SQLHandler.executeRead(ics, "select * from AssetPublication where pubid = ? and assetid = ?",
                    "AssetPublication", Arrays.asList(new String[]{"pubid", "assetid"}),
                    Arrays.asList(new Object[]{assetPublication.getPubId(), assetPublication.getAssetId()}));
            if (results == null) {
                SQLHandler.executeDynamicSQL(ics, insertAssetPublication,
                        "AssetPublication",
                        Arrays.asList(new String[]{"ID", "PUBID", "ASSETTYPE", "ASSETID"}),
                        Arrays.asList(new Object[]{assetPublication.getId(), assetPublication.getPubId(),
                                assetPublication.getAssetType(), assetPublication.getAssetId()}));
                logger.info("AssetPublication:" + assetPublication.getAssetType() + " successfully created for assetid:" + assetPublication.getAssetId());
            } else {
                logger.info("AssetPublication:" + assetPublication.getAssetType() + " already exists... for assetid:" + assetPublication.getAssetId());
            }
        } catch (Exception ex) {
            logger.error("AssetPublication:" + assetPublication.getAssetType() + " already exist or failed to create:", ex);
        }
    }

    /**
     * Inserts a Template row unless one with the same name exists. Unlike templateIfExists, this
     * lookup does not filter out status VO, so a voided row with the same name also blocks the
     * insert; the callers delete by name beforehand.
     */
    private static void createTemplate(ICS ics, Template template) throws Exception {
        try {
            // Fourteen columns and fourteen placeholders, bound in the order of the value list
            // below; the controller and subtype values may be null.
            String insertTemplate = "INSERT INTO Template (id,name,category,rootelement,ttype,controller," +
                    "status,createdby,createddate,updatedby,updateddate,description,subtype,fw_uid) " +
                    "\tVALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            IList results = SQLHandler.executeRead(ics, "select * from Template where name = ?",
                    "Template",
                    Arrays.asList(new String[]{"name"}),
                    Arrays.asList(new Object[]{template.getName()}));
            if (results == null) {
                SQLHandler.executeDynamicSQL(ics, insertTemplate,
                        "Template",
                        Arrays.asList(new String[]{"id", "name", "category", "rootelement", "ttype", "controller", "status", "createdby",
                                "createddate", "updatedby", "updateddate", "description", "subtype", "fw_uid"}),
                        Arrays.asList(new Object[]{template.getId(),
                                template.getName(),
                                template.getCategory(),
                                template.getRootElement(),
                                template.getTtype(),
                                template.getController(),
                                template.getStatus(),
                                template.getCreatedBy(),
                                template.getCreatedDate(),
                                template.getUpdatedBy(),
                                template.getUpdatedDate(),
                                template.getDescription(),
                                template.getSubtype(),
                                template.getFw_uid()}));
                logger.info("Template:" + template.getName() + " inserted successfully...");
            } else {
                logger.info("Template:" + template.getName() + " already exists...");
            }
        } catch (Exception ex) {
            logger.error("Template:" + template.getName() + " already exist or failed to create:", ex);
        }
    }


    /**
     * Inserts a Template_Subtypes row unless any row already has the same owner id, so a template
     * holds at most one subtype row through this path.
     */
    private static void createTemplateSubTypes(ICS ics, Template_SubTypes template_SubTypes) throws Exception {
        try {
            String insertTemplateSubTypes = "INSERT INTO Template_Subtypes (id,ownerid,subtype) " +
                    "\tVALUES (?,?,?)";
            IList results = SQLHandler.executeRead(ics, "select * from Template_Subtypes where ownerid = ?",
                    "Template_Subtypes",
                    Arrays.asList(new String[]{"ownerid"}),
                    Arrays.asList(new Object[]{template_SubTypes.getOwnerid()}));
            if (results == null) {
                SQLHandler.executeDynamicSQL(ics, insertTemplateSubTypes,
                        "Template_Subtypes",
                        Arrays.asList(new String[]{"id", "ownerid", "subtype"}),
                        Arrays.asList(new Object[]{template_SubTypes.getId(),
                                template_SubTypes.getOwnerid(),
                                template_SubTypes.getSubtype()}));
                logger.info("Template_SubTypes:" + template_SubTypes.getSubtype() + " inserted successfully...");
            } else {
                logger.info("Template_SubTypes:" + template_SubTypes.getSubtype() + " already exists...");
            }
        } catch (Exception ex) {
            logger.error("Template_SubTypes:" + template_SubTypes.getSubtype() + " already exist or failed to create:", ex);
        }
    }

    /**
     * Deletes every WCS_Controller row with the given name. The success message is logged whether
     * or not a row matched; only an exception leads to the error log.
     */
    private static void deleteController(ICS ics, String controllerName) {
        try {
            String deleteTemplate = "delete from WCS_Controller where name=?";
            SQLHandler.executeDynamicSQL(ics, deleteTemplate
                    , "WCS_Controller", Arrays.asList(new String[]{"name"}), Arrays.asList(new Object[]{controllerName}));
            logger.info("Deleted Contrpller:" + controllerName + " successfully...");
        } catch (Exception ex) {
            logger.error("WCS_Controller:" + controllerName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Finds the owning template through templateIfExists, which skips status VO, and deletes the
     * subtype rows keyed to that template's id. When no active template has the name, nothing is
     * deleted and nothing is logged.
     */
    private static void deleteTemplate_SubTypes(ICS ics, String templateName) {
        try {
            IList iList = templateIfExists(ics, templateName);
            if (null != iList && iList.hasData()) {
                // templateIfExists has already moved the list to its first row, so this reads the
                // id of the first matching template.
                String templateId = iList.getValue("id");
                String deleteTemplate_SubTypes = "delete from Template_Subtypes where ownerid = ? ";
                SQLHandler.executeDynamicSQL(ics, deleteTemplate_SubTypes
                        , "Template_Subtypes", Arrays.asList(new String[]{"ownerid"}), Arrays.asList(new Object[]{templateId}));
                logger.info("Deleted Template_Subtypes:" + templateName + " successfully...");
            }
        } catch (Exception ex) {
            logger.error("Template_Subtypes:" + templateName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Deletes all Template rows of this name whatever their status, including voided ones. A
     * delete that matches nothing still logs success.
     */
    private static void deleteTemplate(ICS ics, String templateName) {
        try {
            String deleteTemplate = "delete from Template where name=?";
            SQLHandler.executeDynamicSQL(ics, deleteTemplate
                    , "Template", Arrays.asList(new String[]{"name"}), Arrays.asList(new Object[]{templateName}));
            logger.info("Deleted Template:" + templateName + " successfully...");
        } catch (Exception ex) {
            logger.error("Template:" + templateName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Removes AssetPublication rows whose assetid equals the id of the Template with this name, in
     * any publication. If several Template rows share the name, the scalar subquery returns more
     * than one row, the database rejects it, and the error is only logged.
     */
    private static void deleteAssetPublicationTemplate(ICS ics, String templateName) {
        try {
            String deleteAssetPublication = "delete from AssetPublication where " +
                    "assetid = (select id from Template where name=?)";
            SQLHandler.executeDynamicSQL(ics, deleteAssetPublication,
                    "Template", Arrays.asList(new String[]{"name"}), Arrays.asList(new Object[]{templateName}));
            logger.info("Deleted Template:" + templateName + " From AssetPublication successfully...");
        } catch (Exception ex) {
            logger.error("AssetPublication:" + templateName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Same pattern as the template variant, resolving the assetid from WCS_Controller by name. It
     * must run while that controller row still exists.
     */
    private static void deleteAssetPublicationController(ICS ics, String controllerName) {
        try {
            String deleteAssetPublication = "delete from AssetPublication where " +
                    "assetid = (select id from WCS_Controller where name=?)";
            SQLHandler.executeDynamicSQL(ics, deleteAssetPublication,
                    "WCS_Controller", Arrays.asList(new String[]{"name"}), Arrays.asList(new Object[]{controllerName}));
            logger.info("Deleted Controller:" + controllerName + " From AssetPublication successfully...");
        } catch (Exception ex) {
            logger.error("AssetPublication:" + controllerName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Deletes ElementCatalog rows by exact element name. Callers use it both for template elements
     * and for the full controller element path.
     */
    private static void deleteElementCatalog(ICS ics, String templateName) {
        try {
            String deleteElementCatalog = "delete from ElementCatalog where elementname=?";
            SQLHandler.executeDynamicSQL(ics, deleteElementCatalog,
                    "ElementCatalog", Arrays.asList(new String[]{"elementname"}), Arrays.asList(new Object[]{templateName}));
            logger.info("Deleted ElementCatalog:" + templateName + " successfully...");
        } catch (Exception ex) {
            logger.error("ElementCatalog:" + templateName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Deletes SiteCatalog rows by exact page name, so callers must pass the same composed page
     * name they later insert.
     */
    private static void deleteSiteCatalog(ICS ics, String pageName) {
        try {
            String deletSiteCatalog = "delete from SiteCatalog where pagename=?";
            SQLHandler.executeDynamicSQL(ics, deletSiteCatalog,
                    "SiteCatalog", Arrays.asList(new String[]{"pagename"}), Arrays.asList(new Object[]{pageName}));
            logger.info("Deleted SiteCatalog:" + pageName + " successfully...");
        } catch (Exception ex) {
            logger.error("SiteCatalog:" + pageName + " doesn't exist or failed to delete:", ex);
        }
    }

    /**
     * Returns the Template rows with this name whose status is not VO, positioned on the first
     * row, or null when none match. It calls ics.SQL directly with a prepared statement instead of
     * going through SQLHandler.
     */
    private static IList templateIfExists(ICS ics, String name) throws Exception {
        String query = "SELECT * from Template where name = ? AND status <> 'VO'";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("Template"));
        StatementParam param = stmt.newParam();
        // Binds parameter index 0 to the Template.name column, so the string set on param index 0
        // fills the single placeholder.
        stmt.setElement(0, "Template", "name");
        param.setString(0, name);
        IList results = ics.SQL(stmt, param, false);
        if (null != results && results.hasData()) {
            // Moves to row 1 so that callers reading with getValue, such as
            // deleteTemplate_SubTypes, see the first matching row.
            results.moveTo(1);
            return results;
        }

        return null;
    }

    /**
     * Copies DATemplate.jsp from <defaultbase>/<import store
     * path>/src/_metadata/DIGITALASSET_TEMPLATE into elements/<publication>/Templates under the
     * parent of the defaultbase directory. For a defaultbase of "/x/base" the target is
     * "/x/elements/Demo/Templates". A defaultbase with no parent makes getParent return null, and
     * resolve then throws.
     */
    private static void importDATemplate(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + DA_TEMPLATE_PACKAGE, "DATemplate.jsp");
        // The elements tree is a sibling of the defaultbase directory, not a child of it, which is
        // why the parent is taken.
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements/" + MigrationJobUtil.getPublicationName(_ics) + "/Templates"),
                "DATemplate.jsp");
    }

    /**
     * Copies the staged "<publication>Layout.jsp" into elements/Page, matching the
     * "Page/DemoLayout.jsp" element URL written by createLayoutTemplate.
     */
    private static void importPageLayoutTemplate(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        // String.replace swaps every underscore in the literal; the literal has only one, so
        // "_Layout.jsp" becomes "DemoLayout.jsp". Underscores inside the publication name are
        // inserted, not replaced.
        String targetFileName = "_Layout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + LAYOUT_TEMPLATE_PACKAGE, targetFileName);
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements/Page"),
                targetFileName);
    }

    /**
     * Copies the staged "<publication>DetailLayout.jsp" into the elements root, matching the
     * detail layout's element URL, which has no folder prefix.
     */
    private static void importPageDetailLayoutTemplate(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        String targetFileName = "_DetailLayout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + LAYOUT_TEMPLATE_PACKAGE, targetFileName);
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements"),
                targetFileName);
    }

    /**
     * Copies the staged "<publication>ErrorLayout.jsp" into the elements root, where the error
     * layout's element URL points.
     */
    private static void importErrorLayoutTemplate(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        String targetFileName = "_ErrorLayout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + LAYOUT_TEMPLATE_PACKAGE, targetFileName);
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements"),
                targetFileName);
    }

    /**
     * Copies the staged "<publication>SeoLayout.jsp" into the elements root, where the SEO
     * layout's element URL points.
     */
    private static void importSeoLayoutTemplate(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        String targetFileName = "_SeoLayout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + LAYOUT_TEMPLATE_PACKAGE, targetFileName);
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements"),
                targetFileName);
    }

    /**
     * Places the main layout controller script in the controller elements folder. It deletes any
     * old file of the same name first, then copies the staged file over.
     */
    private static void importLayoutController(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        // Traced for "demo": the replace gives "demoLayoutController.groovy", then capitalising
        // and prefixing gives "_DemoLayoutController.groovy". This matches the controller name in
        // createLayoutTemplate plus ".groovy".
        String targetControllerName = "_LayoutController.groovy".replace("_", MigrationJobUtil.getPublicationName(_ics));
        targetControllerName = "_" + targetControllerName.substring(0, 1).toUpperCase() +
                targetControllerName.substring(1);
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + LAYOUT_TEMPLATE_PACKAGE, targetControllerName);
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        // A failed delete is only logged by deleteControllerFile, so the copy still runs.
        deleteControllerFile(targetTemplateFile.resolve("elements/WCS_Controller/oracle/webcenter/sites/controller").toString(), targetControllerName);
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements/WCS_Controller/oracle/webcenter/sites/controller"),
                targetControllerName);
    }

    /**
     * Same as importLayoutController, but for "_<Publication>DetailLayoutController.groovy", the
     * detail layout's controller file.
     */
    private static void importDetailLayoutController(ICS _ics) throws Exception {
        String elementsDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase");
        String baseDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH;
        String targetControllerName = "_DetailLayoutController.groovy".replace("_", MigrationJobUtil.getPublicationName(_ics));
        targetControllerName = "_" + targetControllerName.substring(0, 1).toUpperCase() +
                targetControllerName.substring(1);
        Path sourceTemplateFile = Paths.get(baseDirectory + "/" + LAYOUT_TEMPLATE_PACKAGE, targetControllerName);
        Path targetTemplateFile = Paths.get(elementsDirectory).getParent();
        deleteControllerFile(targetTemplateFile.resolve("elements/WCS_Controller/oracle/webcenter/sites/controller").toString(), targetControllerName);
        FileUtils.copy(sourceTemplateFile,
                targetTemplateFile.resolve("elements/WCS_Controller/oracle/webcenter/sites/controller"),
                targetControllerName);
    }

    /**
     * Removes a file and logs any failure without the exception or its stack trace. It never
     * throws, so the callers always go on to the copy.
     */
    private static void deleteControllerFile(String directoryPath, String fileName)
    {
        try{
            FileUtils.delete(directoryPath, fileName);
        } catch (Exception ex) {
            logger.error("Error while deleting :" + fileName + " from the path:" + directoryPath);
        }

    }

    /**
     * Has FileUtils.copyFromResourceStream take the bundled "_Layout.jsp" from the
     * Template/Page/Layout resource folder, using CSDTHandler as the class for resource lookup,
     * and write it to the staging folder as "<publication>Layout.jsp", the name
     * importPageLayoutTemplate later reads.
     */
    private static void copyPageLayoutTemplate(ICS _ics) throws Exception {
        String importDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH + "/" + LAYOUT_TEMPLATE_PACKAGE;
        String targetFileName = "_Layout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        FileUtils.copyFromResourceStream("Template/Page/Layout", importDirectory, "_Layout.jsp", targetFileName, CSDTHandler.class);
    }

    /**
     * Stages the bundled "_DetailLayout.jsp" as "<publication>DetailLayout.jsp" in the same
     * folder, for importPageDetailLayoutTemplate to pick up.
     */
    private static void copyPageDetailLayoutTemplate(ICS _ics) throws Exception {
        String importDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH + "/" + LAYOUT_TEMPLATE_PACKAGE;
        String targetFileName = "_DetailLayout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        FileUtils.copyFromResourceStream("Template/Page/Layout", importDirectory, "_DetailLayout.jsp", targetFileName, CSDTHandler.class);
    }

    /**
     * Stages the bundled "_ErrorLayout.jsp" as "<publication>ErrorLayout.jsp", the file
     * importErrorLayoutTemplate copies into the elements root.
     */
    private static void copyErrorLayoutTemplate(ICS _ics) throws Exception {
        String importDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH + "/" + LAYOUT_TEMPLATE_PACKAGE;
        String targetFileName = "_ErrorLayout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        FileUtils.copyFromResourceStream("Template/Page/Layout", importDirectory, "_ErrorLayout.jsp", targetFileName, CSDTHandler.class);
    }

    /**
     * Stages the bundled "_SeoLayout.jsp" as "<publication>SeoLayout.jsp", the file
     * importSeoLayoutTemplate copies into the elements root.
     */
    private static void copySeoLayoutTemplate(ICS _ics) throws Exception {
        String importDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH + "/" + LAYOUT_TEMPLATE_PACKAGE;
        String targetFileName = "_SeoLayout.jsp".replace("_", MigrationJobUtil.getPublicationName(_ics));
        FileUtils.copyFromResourceStream("Template/Page/Layout", importDirectory, "_SeoLayout.jsp", targetFileName, CSDTHandler.class);
    }

    /**
     * Renders the bundled controller script into staging under the same
     * "_<Publication>LayoutController.groovy" name that importLayoutController derives. It swaps
     * the <ClassName> placeholder for the passed controller name and <SiteName> for "_" plus the
     * publication name.
     */
    private static void copyPageLayoutController(ICS _ics, String className) throws Exception {
        String importDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH + "/" + LAYOUT_TEMPLATE_PACKAGE;
        String targetControllerName = "_LayoutController.groovy".replace("_", MigrationJobUtil.getPublicationName(_ics));
        targetControllerName = "_" + targetControllerName.substring(0, 1).toUpperCase() +
                targetControllerName.substring(1);
        Map<String, String> modifyKeyValueMap = new HashMap<>();
        // className is the controllerName computed in createLayoutTemplate, so the class inside
        // the script carries the same name as its file, without the extension.
        modifyKeyValueMap.put("<ClassName>", className);
        // For "Demo", <SiteName> becomes "_Demo".
        modifyKeyValueMap.put("<SiteName>", "_" + MigrationJobUtil.getPublicationName(_ics));
        FileUtils.copyFromResourceStreamAndModify("Template/Page/Layout/Controller", importDirectory, "_LayoutController.groovy", targetControllerName, CSDTHandler.class, modifyKeyValueMap);
    }

    /**
     * Does the same rendering for the detail controller: the bundled
     * "_DetailLayoutController.groovy" is staged as "_<Publication>DetailLayoutController.groovy",
     * with the same two placeholder substitutions.
     */
    private static void copyPageDetailLayoutController(ICS _ics, String className) throws Exception {
        String importDirectory = XcelProperties.getProperty(_ics, "xcelerate.defaultbase") + "/" + CSDTHandler.IMPORT_STORE_PATH + "/" + LAYOUT_TEMPLATE_PACKAGE;
        String targetControllerName = "_DetailLayoutController.groovy".replace("_", MigrationJobUtil.getPublicationName(_ics));
        targetControllerName = "_" + targetControllerName.substring(0, 1).toUpperCase() +
                targetControllerName.substring(1);
        Map<String, String> modifyKeyValueMap = new HashMap<>();
        // The className passed in is the detail controllerName from createDetailLayoutTemplate,
        // keeping the class name and file name aligned.
        modifyKeyValueMap.put("<ClassName>", className);
        modifyKeyValueMap.put("<SiteName>", "_" + MigrationJobUtil.getPublicationName(_ics));
        FileUtils.copyFromResourceStreamAndModify("Template/Page/Layout/Controller", importDirectory, "_DetailLayoutController.groovy", targetControllerName, CSDTHandler.class, modifyKeyValueMap);
    }
}
