/*
 * Implements an asset filter that, when a page is saved, sets the page's category and links it to
 * a PageBuilderResource asset holding its layout JSON. That resource is named after the page id
 * plus ".json". filterAsset drives the work: status "PL" creates a new resource, and status "ED"
 * finds the existing one by name and, for translated pages, refreshes its JSON from the master
 * locale page. The resource id goes into the derived attribute named by the single filter
 * argument, which the describe, dependency and replication methods also handle. Name lookups
 * accept a resource only if an AssetPublication row ties it to the current site or to pubid 0.
 */
package oracle.wcsites.support.filters;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.openmarket.assetmaker.asset.AMAsset;
import com.openmarket.basic.interfaces.AssetException;
import com.openmarket.gator.interfaces.IFilter;
import com.openmarket.gator.interfaces.IFilterDependencies;
import com.openmarket.gator.interfaces.IFilterDescription;
import com.openmarket.gator.interfaces.IFilterEnvironment;
import com.openmarket.gator.interfaces.IFilterableAssetInstance;
import com.openmarket.gator.page.Page;
import com.openmarket.xcelerate.interfaces.IReplicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import oracle.fatwire.ocm.model.ResourceType;
import oracle.fatwire.ocm.model.SearchItem;
import oracle.fatwire.ocm.service.AssetUtil;
import oracle.fatwire.ocm.service.SiteService;
import oracle.fatwire.ocm.util.SQLUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageBuilder implements IFilter {
    /**
     * The argument's name also serves as its default value in getLegalArguments.
     */
    private static final String ARG_OUTPUT_ATTR_PAGE_DETAIL = "Output attribute for Page Detail";
    private static final Log log = LogFactory.getLog("oracle.wcsites.support.filter");
    /**
     * Only the {{PAGE_LAYOUT}} token is replaced: a layout named "L1" yields a pageLayout property
     * of "L1".
     */
    private String defaultPageJsonTemplate = "{\n"
        + "	\"properties\": {\n"
        + "		\"pageLayout\" : \"{{PAGE_LAYOUT}}\"\n"
        + "	}\n"
        + "}";


    /**
     * Names of arguments whose values are asset names that checkArguments must verify during
     * replication; filled once by the static block below.
     */
    private static Collection ATTRIBUTE_NAME_ARGUMENTS = new ArrayList();

    static {
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_OUTPUT_ATTR_PAGE_DETAIL);
    }

    private static Log getLog() {
        return log;
    }

    /**
     * The configuration parameters are not read, so every instance behaves the same apart from its
     * template field.
     */
    public PageBuilder(FTValList configurationParameters) {
        getLog().debug("Instantiating PageBuilder Filter running" );
    }

    public String getFilterEditURL(IFilterEnvironment filterEnvironment, String filterIdentifier, String defTypeName, FTValList filterArgs)
        throws AssetException {
        return null;
    }

    public void filterAsset(IFilterEnvironment filterEnvironment, String filterIdentifier, FTValList args, IFilterableAssetInstance filterableAssetInstance)
        throws AssetException {
        Log log = getLog();
        String status = filterableAssetInstance.get("status");
        // A missing or empty status ends filtering at once: no category is set and no derived
        // value is added.
        if(status == null || status.isEmpty()){
            return;
        }
        // Resolved outside the try, so a missing argument propagates as its own AssetException
        // instead of the wrapped one thrown below.
        String outputPageDetailAttrId = getOutputPageDetailAttrID(filterEnvironment, args);

        if ( log.isDebugEnabled() ) {
            log.debug("Filtering asset using PageBuilder filter");

            StringBuffer bf = new StringBuffer("PageBuilder filter parameters:");
            bf.append("\n\t").append(ARG_OUTPUT_ATTR_PAGE_DETAIL).append('=')
                .append(args.getValString(ARG_OUTPUT_ATTR_PAGE_DETAIL))
                .append(" (").append(outputPageDetailAttrId).append(')');
            log.debug(bf);
        }
        try {
            ICS ics = filterEnvironment.getICS();
            // Worked out before the branch because both "PL" and "ED" need it.
            boolean isTranslatedPage = isTranslationPage(filterableAssetInstance);
            ((Page)filterableAssetInstance).set("category", getPageCategory(ics ,filterableAssetInstance));
            // "PL" always creates a new resource. Any status other than "PL" or "ED" gets only the
            // category update above.
            if(status.equals("PL")) {
                AMAsset pageBuilderResourceAsset = (AMAsset)AMAsset.Create(ics, "PageBuilderResource");
                pageBuilderResourceAsset.Set("status", "PL");
                // Both names come from the page id, so page 123 gives "123.json";
                // findPageDetailIdByName relies on exactly this name on later edits.
                pageBuilderResourceAsset.Set("name", filterableAssetInstance.getAssetID() + ".json");
                pageBuilderResourceAsset.Set("urlpagefile_file", filterableAssetInstance.getAssetID() + ".json");
                pageBuilderResourceAsset.Set("urlpagefile_type", "application/json");

                if(!isTranslatedPage) {
                    // A missing or non-numeric pubid session variable raises
                    // NumberFormatException, which the catch below turns into an AssetException.
                    Long pubid = Long.valueOf(ics.GetSSVar("pubid"));

                    String themeName = SQLUtil.getSiteTheme(ics, pubid, ResourceType.THEME.getType());
                    SearchItem searchItem = SQLUtil.getDefaultLayout(ics, pubid, themeName, ResourceType.THEME.getType());

                    String pageLayoutFromDB = searchItem.getName();
                    // A null or empty layout name stores an empty JSON object rather than the
                    // template with a blank layout.
                    if (pageLayoutFromDB != null && !pageLayoutFromDB.isEmpty()) {
                        String defaultPageJson = defaultPageJsonTemplate.replace("{{PAGE_LAYOUT}}", pageLayoutFromDB);
                        pageBuilderResourceAsset.Set("urlpagefile", defaultPageJson);
                    } else {
                        pageBuilderResourceAsset.Set("urlpagefile", "{}");
                    }
                } else {
                    // A translation gets a copy of its master page's JSON instead of the theme's
                    // default layout.
                    pageBuilderResourceAsset.Set("urlpagefile", getPageTranslationJsonContent(ics, filterableAssetInstance));
                }
                // Attaching the current site before saving gives the resource the AssetPublication
                // row that isAssetShared later requires.
                pageBuilderResourceAsset.AddSite(ics, ics.GetSSVar("pubid"));
                pageBuilderResourceAsset.Save(filterEnvironment.getICS());
                // Read after Save so the derived value points at the stored resource.
                String pageBuilderResourceAssetLongId = pageBuilderResourceAsset.Get("id");
                filterableAssetInstance.addDerivedDataValue(filterIdentifier, outputPageDetailAttrId, pageBuilderResourceAssetLongId);

            } else if(status.equals("ED")) {
                // Nothing is created on edit. If no resource with this page's name is shared with
                // the current site, no derived value is written.
                String pageBuilderResourceAssetLongId = findPageDetailIdByName(ics, filterableAssetInstance.getAssetID() + ".json", ics.GetSSVar("pubid"));
                if (pageBuilderResourceAssetLongId != null && ! pageBuilderResourceAssetLongId.isEmpty() ) {
                    if(isTranslatedPage) {
                        Long pageDetailId = Long.parseLong(pageBuilderResourceAssetLongId);
                        AMAsset pageBuilderResourceAsset = (AMAsset)AMAsset.Load(ics, pageDetailId, null, false, "PageBuilderResource", new Integer(-1), 1);

                        // For translated pages the stored JSON is overwritten with a fresh copy of
                        // the master's, so master changes carry over on each edit.
                        if (pageBuilderResourceAsset != null) {
                            pageBuilderResourceAsset.Set("status", "ED");
                            pageBuilderResourceAsset.Set("urlpagefile", getPageTranslationJsonContent(ics, filterableAssetInstance));
                            pageBuilderResourceAsset.Save(ics);
                        }
                    }
                    // A page that is not a translation keeps its resource content unchanged and
                    // only has the link re-added.
                    filterableAssetInstance.addDerivedDataValue(filterIdentifier, outputPageDetailAttrId, pageBuilderResourceAssetLongId);
                }
            }
        }
        catch ( Exception exception ) {
            // Every failure in the block, including the RuntimeException from a duplicate name,
            // becomes an AssetException carrying the original exception's text.
            throw new AssetException( "Unexpected exception querying list in PageBuilder.filterAsset(): " + exception.toString(), false );
        }
    }

    /**
     * True only when the page has a Locale parent whose id differs from its own; a page with no
     * Locale parent, or one that is its own master, is not a translation.
     */
    public boolean isTranslationPage(IFilterableAssetInstance filterableAssetInstance) throws AssetException {
        String masterLocalePageId = getMasterLocalePageId(filterableAssetInstance);
        if(masterLocalePageId != null && !masterLocalePageId.equals(filterableAssetInstance.getAssetID())) {
            return true;
        }
        return false;
    }

    /**
     * Returns "err" unchanged if already set, otherwise "srch", "dtl" or "g". The search flag is
     * checked first, so a page with both flags "true" gets "srch".
     */
    public String getPageCategory(ICS ics , IFilterableAssetInstance filterableAssetInstance) {
        try {
            String val = filterableAssetInstance.get("category");
            if (val != null && val.equals("err")){
                return val;
            }
            // The attribute is found by name under the PageAttribute type, and its numeric id as a
            // string is the key for reading the page's value.
            AssetId attrId = AssetUtil.getAssetIdByName(ics, "PageAttribute", "isSearchPage");
            if(filterableAssetInstance.getAttribute(String.valueOf(attrId.getId())).hasData()) {
                val = filterableAssetInstance.getAttribute(String.valueOf(attrId.getId())).getValue("value");

                if(val != null && "true".equals(val)) {
                    return "srch";
                }
            }
            attrId = AssetUtil.getAssetIdByName(ics, "PageAttribute", "isDetailPage");
            // No data for isDetailPage means a general page; any value other than exactly "true"
            // does the same.
            if(!filterableAssetInstance.getAttribute(String.valueOf(attrId.getId())).hasData()){
                return "g";
            }
            val = filterableAssetInstance.getAttribute(String.valueOf(attrId.getId())).getValue("value");
            if(val != null && "true".equals(val)){
                return "dtl";
            }else {
                return "g";
            }
        } catch(Exception ex) {
            // Any failure, such as an attribute missing from PageAttribute, is logged and the page
            // falls back to "g" instead of failing the save.
            log.error("Unable to set the category for Page asset with id - "+filterableAssetInstance.getAssetID()+" . So falling back to general category", ex);
        }
        return "g";
    }

    /**
     * Returns the id of the first parent whose group equals "Locale" ignoring case, or null when
     * there are no parents or no Locale parent.
     */
    public String getMasterLocalePageId(IFilterableAssetInstance filterableAssetInstance) {
        Collection<DimensionableAssetInstance.DimensionParentRelationship> dimensionParents =
                ((Page)filterableAssetInstance).getDimensionableAssetParents();
        String masterLocalePageId = null;
        if (dimensionParents != null && !dimensionParents.isEmpty()) {

            // Iterate over parents looking for the "Locale" grouping.
            for (DimensionableAssetInstance.DimensionParentRelationship d: dimensionParents) {
                if ( d.getGroup().equalsIgnoreCase("Locale") ) {
                    masterLocalePageId = String.valueOf(d.getParent().getId());
                    break;
                }
            }
        }
        return masterLocalePageId;
    }

    /**
     * Parses the master page resource's JSON into the page model, removes null components and
     * serializes it back as UTF-8. Returns "{}" when the master has no resource shared with the
     * current site.
     */
    public String getPageTranslationJsonContent(ICS ics, IFilterableAssetInstance filterableAssetInstance) throws Exception {
        String masterLocalePageId = getMasterLocalePageId(filterableAssetInstance);
        String masterPageBuilderResourceAssetLongId = findPageDetailIdByName(ics, masterLocalePageId + ".json", ics.GetSSVar("pubid"));
        if (masterPageBuilderResourceAssetLongId != null && !masterPageBuilderResourceAssetLongId.isEmpty()) {
            String masterPageJson = new SiteService().readPageData(ics, Long.parseLong(masterPageBuilderResourceAssetLongId));
            TranslationJobSitePage.Page sitePage = new TranslationJobSitePage.Page();
            sitePage = (TranslationJobSitePage.Page) TranslationJobsUtils.parseJSON(sitePage, masterPageJson, "UTF-8");
            sitePage.removeNullComponents();
            return TranslationJobsUtils.convertJsonDataToString(sitePage, "UTF-8");
        }
        return "{}";
    }

    public void describeDerivedAttributes(IFilterEnvironment filterEnvironment, String filterIdentifier, FTValList filterArgs, String defTypeName, String groupDefTypeName, IFilterDescription filterDescription)
        throws AssetException {

        String outputPageDetailAttrId = getOutputPageDetailAttrID(filterEnvironment, filterArgs);
        // Skipped when the environment gives no identifier for the configured attribute name.
        if ( outputPageDetailAttrId != null ) {
            filterDescription.addAttribute(filterIdentifier, outputPageDetailAttrId, false, false);
        }
    }

    public void getDependencies(IFilterEnvironment filterEnvironment, String filterIdentifier, FTValList filterArgs, String defTypeName, String groupDefTypeName, IFilterDependencies filterDependencies)
        throws AssetException {

        String outputPageDetailAttrId = getOutputPageDetailAttrID(filterEnvironment, filterArgs);
        if ( outputPageDetailAttrId != null ) {
            // The filter is declared to depend on that output attribute existing for the attribute
            // type.
            filterDependencies.addExistsToDeps(filterEnvironment.getAttributeType(), outputPageDetailAttrId);
        }
    }

    public FTValList getLegalArguments(IFilterEnvironment filterEnvironment, String filterIdentifier)
        throws AssetException {

        FTValList filterArgs = new FTValList();
        filterArgs.setValString(ARG_OUTPUT_ATTR_PAGE_DETAIL, ARG_OUTPUT_ATTR_PAGE_DETAIL);
        return filterArgs;
    }

    public String[] getArgumentLegalValues(IFilterEnvironment filterEnvironment,
                                           String filterIdentifier,
                                           String argumentName)
        throws AssetException {
        // Null means no fixed list of allowed values is offered for any argument.
        return null;
    }

    /**
     * Copies every argument, swapping each value for the name replicateObject maps it to under the
     * source attribute type. A null mapping keeps the old name, and a null value passes through
     * unchanged.
     */
    public FTValList replicateArguments(IFilterEnvironment env,
                                        String filterIdentifier,
                                        FTValList filterArguments,
                                        IReplicate replicateObject)
        throws AssetException {
        Log log = getLog();

        String srcAssetType = env.getAttributeType();
        FTValList result = new FTValList();
        for (Enumeration keys = filterArguments.keys(); keys.hasMoreElements(); ) {
            String basicAssetFieldName = (String)keys.nextElement();
            String flexAssetAttrName = filterArguments.getValString(basicAssetFieldName);
            if ( flexAssetAttrName != null ) {
                String newFlexAssetAttrName = replicateObject.getNewAssetNameForNewAssetType(flexAssetAttrName, srcAssetType);
                if ( log.isDebugEnabled() ) {
                    StringBuilder msg = new StringBuilder("  Handling basic asset field named ");
                    msg.append(basicAssetFieldName).append(".  Source flex asset attribute name is ");
                    msg.append(flexAssetAttrName).append(".  ");
                    if ( flexAssetAttrName.equals(newFlexAssetAttrName) ) {
                        msg.append("Filtered asset will use the same flex attribute name.");
                    }
                    else {
                        msg.append("Filtered asset will use the name ").append(newFlexAssetAttrName).append(".");
                    }
                    log.debug(msg);
                }
                if ( newFlexAssetAttrName != null ) {
                    flexAssetAttrName = newFlexAssetAttrName;
                }
            }

            result.setValString(basicAssetFieldName,flexAssetAttrName);
        }
        return result;
    }

    public void checkArguments(IFilterEnvironment env,
                               String filterIdentifier,
                               FTValList filterArguments,
                               IReplicate replicateObject)
        throws AssetException {

        String attrtype = env.getAttributeType(); // The filter must be defined on the attribute type
        // Only arguments listed in ATTRIBUTE_NAME_ARGUMENTS are checked, and any that are absent
        // from filterArguments are skipped.
        for (Iterator iterator = oracle.wcsites.support.filters.PageBuilder.ATTRIBUTE_NAME_ARGUMENTS.iterator(); iterator.hasNext(); ) {
            String old = filterArguments.getValString((String)iterator.next());
            if (old != null) {
                replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), old, attrtype);
            }
        }
    }

    /**
     * Converts the attribute name stored in the filter argument into its identifier. A missing
     * argument throws; an unknown name's result is whatever getAttributeIdentifier returns.
     */
    private String getOutputPageDetailAttrID(IFilterEnvironment filterEnvironment, FTValList filterArgs)
        throws AssetException {

        String attrName = filterArgs.getValString(ARG_OUTPUT_ATTR_PAGE_DETAIL);
        if ( attrName == null ) {
            throw new AssetException("Missing argument: PageBuilder filter argument '" + ARG_OUTPUT_ATTR_PAGE_DETAIL.toString() + "' is null.");
        }
        return filterEnvironment.getAttributeIdentifier(attrName);
    }

    /**
     * Searches every site for resources with this name whose status is not "VO". It returns the id
     * only if that resource is shared with pubId or pubid 0, and returns null otherwise.
     */
    private String findPageDetailIdByName(ICS ics, String name, String pubId) {
        String id = null;

        String pageDetailNameSql = "select id from PageBuilderResource where name=? and status <> 'VO'";

        PreparedStmt stmt = new PreparedStmt(pageDetailNameSql, Arrays.asList("PageBuilderResource"));
        stmt.setElement(0, "PageBuilderResource", "name");
        StatementParam param = stmt.newParam();
        param.setString(0, name);

        IList results = ics.SQL(stmt, param, true);
        if( null != results && results.hasData()) {
            // Exactly one match is required: two or more same-named resources throw instead of
            // picking one.
            if(results.numRows() > 1){
                throw new RuntimeException("more than one page detail found with name " + name);
            }
            try {
                // numRows is 1 at this point, so the lookup reads the single row.
                results.moveTo(1);
                // A missing id column is swallowed, which leaves id null and makes the method
                // return null.
                id = results.getValue("id");
            } catch (NoSuchFieldException ignore) {
            }
        }

        if(id != null) {
            boolean isShared = isAssetShared(ics, "PageBuilderResource", Long.parseLong(id), Long.parseLong(pubId));
            if(isShared) {
                return id;
            } else {
                return null;
            }
        }

        return null;
    }

    private boolean isAssetShared(ICS ics, String assetType, Long assetId, Long siteId) {
        // A row with pubid 0 also counts as a match, in addition to the requested site.
        String query = "SELECT * from AssetPublication where assettype=? AND assetid=? AND (pubid=? OR pubid=0)";
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList("AssetPublication"));
        StatementParam param = stmt.newParam();
        stmt.setElement(0, "AssetPublication", "assettype");
        param.setString(0, assetType);
        stmt.setElement(1, "AssetPublication", "assetid");
        param.setLong(1, assetId);
        stmt.setElement(2, "AssetPublication", "pubid");
        param.setLong(2, siteId);

        IList results = ics.SQL(stmt, param, false);
        return (null != results && results.hasData());
    }
}
