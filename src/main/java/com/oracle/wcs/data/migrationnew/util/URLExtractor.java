/*
 * Scans migration sources for URLs and appends a readable report per job, pairing each URL with a
 * suggested replacement prefix or target. Three entry points cover a Site Builder resource file, a
 * Page Builder page file and an asset given as a map. Each one resolves the job's reports folder
 * and makes sure it exists. It then extracts URLs with one shared regex and, only if any are
 * found, appends a block to a report file in that folder. Files are opened for append, so calls
 * within a job accumulate: one file for site resources, one for page resources and one per asset
 * type.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Interfaces.ICS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLExtractor {
	public final static Log logger = LogFactory.getLog(Loggers.LOG_NAME);
    // Regular expression for matching URLs
    private static final String URL_REGEX = "(https?://[\\w.-]+(?:/[\\w/.-]*)?|(/_themes/|/content/|_sitesclouddelivery|_sitescloud|/documents/web|/documents/link)[\\w/.-]*)";
    /**
     * Method to process a Site Builder resource file and extract URLs.
     * 
     * @param jobId Migration job id (used for the reports folder).
     * @param sourceFilePath Path of the resource file to scan.
     */
    public static void processSiteBuilderResourceUrls(ICS pICS, String jobId, String sourceFilePath) {
    	// Any exception is caught below and logged as a warning with the path, so nothing reaches
    	// the caller. This covers failures resolving the folder as well as I/O errors while
    	// reading or writing.
    	try {
	    	String directoryPath = MigrationJobUtil.getJobReportsFolder(pICS, jobId);
	        // Ensure the directory exists
	    	createReportsFolder(pICS, jobId);

	        Path sourceFileDir = Paths.get(sourceFilePath);
	        // Map to store URLs for each file
	        Map<String, Set<String>> fileUrls = new HashMap<>();

	        // A path that does not exist, or that is a directory, is skipped without any report
	        // entry.
	        if (Files.isRegularFile(sourceFileDir)) {
	            // Read file contents and extract URLs
	            Set<String> urls = URLExtractor.extractUrls(sourceFileDir);
	            if (urls != null && !urls.isEmpty()) {
	                // The map holds at most one entry, keyed by the bare file name, while the
	                // report header prints the full sourceFilePath instead.
	                fileUrls.put(sourceFileDir.getFileName().toString(), urls); // Store with just the file name
	            }
	        }

	        // Write all URLs to the output file
	        if (!fileUrls.isEmpty()) {
	            URLExtractor.writeUrlsToSiteBuilderResourceFile(pICS, fileUrls, directoryPath + "/scanned_urls_SiteBuilderResource.txt", sourceFilePath);
	        }
    	} catch (Exception ex) {
    		logger.warn("Unable to scan urls for Site Builder Resource:" + sourceFilePath + ":" + ex.getMessage());
    	}
    }
	//Given an json file for a page, it scans for the links within the file pattern
    public static void processPageBuilderResourceUrls(ICS pICS, String jobId, String sourceFilePath, Long pageBuilderId) {
    	try {
	    	String directoryPath = MigrationJobUtil.getJobReportsFolder(pICS, jobId);
	        // Ensure the directory exists
	    	createReportsFolder(pICS, jobId);

	        Path sourceFileDir = Paths.get(sourceFilePath);
	        // Map to store URLs for each file
	        Map<String, Set<String>> fileUrls = new HashMap<>();

	        if (Files.isRegularFile(sourceFileDir)) {
	            // Read file contents and extract URLs
	            Set<String> urls = URLExtractor.extractUrls(sourceFileDir);
	            if (urls != null && !urls.isEmpty()) {
	                fileUrls.put(sourceFileDir.getFileName().toString(), urls); // Store with just the file name
	            }
	        }

	        // Write all URLs to the output file
	        if (!fileUrls.isEmpty()) {
	            // pageBuilderId is passed through only so the writer can build the verify URL.
	            URLExtractor.writeUrlsToPageBuilderResourceFile(pICS, fileUrls, directoryPath + "/scanned_urls_PageBuilderResource.txt", sourceFilePath, pageBuilderId);
	        }
    	} catch (Exception ex) {
    		logger.warn("Unable to scan urls for Page Builder Resource:" + sourceFilePath + ":" + ex.getMessage());
    	}
    }

    public static void processAssetUrls(ICS pICS, String jobId, String assetType, Map<String, Object> assetMap) {
    	String ocmAssetId = null;
    	try {
	    	String directoryPath = MigrationJobUtil.getJobReportsFolder(pICS, jobId);
	        // Ensure the directory exists
	    	createReportsFolder(pICS, jobId);
	    	//assetMap may have a links hashmap containing the asset's href. Remove it else they will be found as URLs
	    	String assetMapString = null;
	    	// removeLinksKey edits the caller's map in place, so the "links" entries are also gone
	    	// for the caller after this method returns.
	    	if (null != assetMap) {
	    	  // Remove all entries with the key "links"
	    		removeLinksKey(assetMap);
	    		// The text scanned is the map's toString rendering, which includes nested maps and
	    		// lists. URLs anywhere in nested values are therefore found as plain text.
	    		assetMapString = assetMap.toString();
	    	}

	        // Map to store URLs for each asset
	        Map<String, Set<String>> assetUrls = new HashMap<>();

	        // ocmAssetId is declared before the try so the warning in the catch can name the asset
	        // when a later step fails.
	        ocmAssetId = (String) assetMap.get("id");
	        Set<String> urls = URLExtractor.extractUrls(assetMapString);
	        if (null != urls && !urls.isEmpty()) {
	            assetUrls.put(ocmAssetId, URLExtractor.extractUrls(assetMapString));
	        }

	        // Write all URLs to the output file for the current asset type
	        if (!assetUrls.isEmpty()) {
	            // The asset type becomes part of the file name, which gives one report per type
	            // inside the job folder.
	            URLExtractor.writeUrlsToAssetTypeFile(pICS, assetUrls,  directoryPath + "/scanned_urls_" + assetType + ".txt", ocmAssetId);
	        }
    	} catch (Exception ex) {
	        logger.warn("Unable to scan urls for Asset Type:" + assetType + "," + ocmAssetId + ":" + ex.getMessage());
    	}
    }
    /**
     * Helper method to extract URLs from a file using regex.
     * 
     * @param file File to read.
     * @return Set of extracted URLs.
     * @throws IOException 
     */
    private static Set<String> extractUrls(Path file) throws IOException {
        // A set drops duplicate URLs within one source and keeps no order, so report lines come
        // out in hash order.
        Set<String> urls = new HashSet<>();
        // The whole file is read into memory and decoded as UTF-8 before matching.
        String content = new String(Files.readAllBytes(file), Charset.forName("UTF-8"));
        Pattern pattern = Pattern.compile(URL_REGEX);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            // Group 1 wraps the whole alternation, so after a successful find it equals the full
            // match.
            String url = matcher.group(1); // Capture the group in the regex
            if (url != null && !url.isEmpty()) {
                urls.add(url);
            }
        }

        return urls;
    }

    /**
     * Helper method to extract URLs from the content using regex.
     * 
     * @param content Content to scan.
     * @return Set of extracted URLs.
     * @throws IOException 
     */
    private static Set<String> extractUrls(String content) throws IOException {
        // Uses the same matching rules as the Path overload, applied to text that is already in
        // memory.
        Set<String> urls = new HashSet<>();
        Pattern pattern = Pattern.compile(URL_REGEX);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            String url = matcher.group(1); // Capture the group in the regex
            if (url != null && !url.isEmpty()) {
                urls.add(url);
            }
        }

        return urls;
    }
    
    //Scans and maps urls to the source file where it exists! (one to many)
    private static void writeUrlsToSiteBuilderResourceFile(ICS pICS, Map<String, Set<String>> fileUrls, String outputFile, String sourceFile) throws IOException {
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(outputFile), 
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) { 
            String result = null;
        	// verifyUrl stays NA when the source path contains neither "components" nor "theme".
        	String verifyUrl = "NA";
        	String rootURL = MigrationJobUtil.getMigrationCtx(pICS).getContentServerRootURL();
        	for (Map.Entry<String, Set<String>> entry : fileUrls.entrySet()) {
                writer.write("Source File: " + sourceFile);
                // "components" is checked before "theme", so a path containing both is mapped
                // under _components, using the first occurrence. For example, a path ending in
                // components/header/render.js gives result /header/render.js. The verify URL is
                // then rootURL + /web/ui/idcs/_themes/_components/header/render.js.
                int index = sourceFile.indexOf("components");
                if(index != -1) {
                	// Extract everything after "components"
                    result = sourceFile.substring(index + "components".length());
                    verifyUrl = (result != null) ? rootURL + "/web/ui/idcs/_themes/_components" + result : "NA";
                } else {
                	index = sourceFile.indexOf("theme");
                	if (index != -1) {
                    	// Extract everything after "theme"
                        result = sourceFile.substring(index + "theme".length());
                        // For example, a path ending in theme/assets/css/main.css appends
                        // /assets/css/main.css after {themeName}, and that placeholder is written
                        // literally into the report.
                        verifyUrl = (result != null) ? rootURL + "/web/ui/idcs/_themes/{themeName}" + result : "NA";
                	}
                }
                writer.newLine();
                writer.write("Verify Target File: " + verifyUrl);
                writer.newLine();
                for (String url : entry.getValue()) {
                    // The checks run in order and the first match wins. A URL containing both
                    // /content/published and /_themes/ is therefore reported with the /sites/web
                    // prefix.
                    if(url.contains("/content/management") || url.contains("/content/published")) {
                    	writer.write("Original: " + url + "   Expected Prefix:/sites/web");//check for content/management, content/published etc
                    } else if (url.contains("/_themes/") || url.contains("/documents/web")) {
                    	writer.write("Original: " + url + "   Expected Prefix:/sites/web/ui/idcs");//check for _themes, documents/web etc
                    } else if (url.contains("/documents/link")) {
                    	// The literal <id> is written for the reader to replace by hand with the
                    	// asset's numeric id.
                    	writer.write("Original: " + url + "   Expected URL:/sites/web/api/v1.1/documents/file/DigitalAsset:<id>    --> Notes: Replace <id> with the actual numeric id (metadata tab of the asset) of the DigitalAsset/Document");//check for documents/link
                    }
                    else {
                    	// Absolute URLs and _sitescloud paths land here unless they contain one of
                    	// the fragments checked above.
                    	writer.write("Original: " + url + "   Expected URL:NA    --> Notes: Replace manually if the link is not working else ignore");
                    }
                    writer.newLine();
                }
                
                // Blank line between file entries
                writer.newLine();
            }
        }
    }
    //Scans and maps urls to the source file where it exists! (one to many)
    private static void writeUrlsToPageBuilderResourceFile(ICS pICS, Map<String, Set<String>> fileUrls, String outputFile, String sourceFile, Long pageBuilderId) throws IOException {
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(outputFile), 
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
        	String verifyUrl = "NA";
        	String rootURL = MigrationJobUtil.getMigrationCtx(pICS).getContentServerRootURL();
        	for (Map.Entry<String, Set<String>> entry : fileUrls.entrySet()) {
                writer.write("Source File: " + sourceFile);
                String siteName = MigrationJobUtil.getPublicationName(pICS);
                // The page id in the verify URL is pageBuilderId minus one, so 42 gives
                // pageIds=41.
                verifyUrl = rootURL + "/web/ui/idcs?IdcService=SCS_GET_PAGE_DATA&siteId=" + siteName + "&pageIds=" + (pageBuilderId - 1);
                writer.newLine();
                writer.write("Verify Target File: " + verifyUrl);
                writer.newLine();
                // The classification rules and wording match the site resource report exactly, so
                // the reports stay consistent only while the three writers are kept alike.
                for (String url : entry.getValue()) {
                    if(url.contains("/content/management") || url.contains("/content/published")) {
                        writer.write("Original: " + url + "   Expected Prefix:/sites/web");
                    } else if (url.contains("/_themes/") || url.contains("/documents/web")) {
                    	writer.write("Original: " + url + "   Expected Prefix:/sites/web/ui/idcs");
                    } else if (url.contains("/documents/link")) {
                    	writer.write("Original: " + url + "   Expected URL:/sites/web/api/v1.1/documents/file/DigitalAsset:<id>    --> Notes: Replace <id> with the actual numeric id (metadata tab of the asset) of the DigitalAsset/Document");
                    }
                    else {
                    	writer.write("Original: " + url + "   Expected URL:NA    --> Notes: Replace manually if the link is not working else ignore");
                    }
                    writer.newLine();
                }
                
                // Blank line between file entries
                writer.newLine();
            }
        }
    }
    //Scans and maps urls to the source asset where it exists
    private static void writeUrlsToAssetTypeFile(ICS pICS, Map<String, Set<String>> fileUrls, String outputFile, String sourceAsset) throws IOException {
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(outputFile), 
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
        	String verifyUrl = "NA";
        	String siteName = MigrationJobUtil.getPublicationName(pICS);
        	String rootURL = MigrationJobUtil.getMigrationCtx(pICS).getContentServerRootURL();
        	for (Map.Entry<String, Set<String>> entry : fileUrls.entrySet()) {
                writer.write("Source Asset: " + sourceAsset);
                // The verify URL points at the content management items API for this asset id,
                // scoped by the site name of the current publication.
                verifyUrl = rootURL + "/web/content/management/api/v1.1/items/" + sourceAsset + "?siteId=" + siteName;
                writer.newLine();
                writer.write("Verify Target File: " + verifyUrl);
                writer.newLine();
                for (String url : entry.getValue()) {
                    if(url.contains("/content/management") || url.contains("/content/published")) {
                        writer.write("Original: " + url + "   Expected Prefix:/sites/web");
                    } else if (url.contains("/_themes/") || url.contains("/documents/web")) {
                    	writer.write("Original: " + url + "   Expected Prefix:/sites/web/ui/idcs");
                    } else if (url.contains("/documents/link")) {
                    	writer.write("Original: " + url + "   Expected URL:/sites/web/api/v1.1/documents/file/DigitalAsset:<id>    --> Notes: Replace <id> with the actual numeric id (metadata tab of the asset) of the DigitalAsset/Document");
                    }
                    else {
                    	writer.write("Original: " + url + "   Expected URL:NA    --> Notes: Replace manually if the link is not working else ignore");
                    }
                    writer.newLine();
                }
                
                // Blank line between asset entries
                writer.newLine();
            }
        }
    }
    
	/**
	 * The folder path is resolved again here, so it relies on getJobReportsFolder returning the
	 * same path for the same job as in the caller.
	 */
	private static void createReportsFolder(ICS pICS, String jobId) throws Exception {
		File file = new File(MigrationJobUtil.getJobReportsFolder(pICS, jobId));
		if (!file.exists()) {
		  // mkdirs also creates missing parent folders, and a false return is only logged, not
		  // thrown.
		  if (file.mkdirs()) {
	        logger.info("Created Job Reports Folder: " + file.getAbsolutePath());
          } else {
        	logger.error("Failed to create Job Reports Folder: " + file.getAbsolutePath());
          }
	    }	
	}
	
	/**
	 * Removes every entry keyed "links" at any depth of nested maps, in place. Maps held inside
	 * lists or other collections are not visited.
	 */
	private static void removeLinksKey(Map<String, Object> map) {
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Null keys and values are passed over, and recursion goes only into values that are
            // Maps.
            if(null != entry.getKey() && entry.getKey().equals("links")) {
            	// Removing through the iterator is what allows deletion during the walk. Calling
            	// map.remove here would fail with a ConcurrentModificationException on standard
            	// maps such as HashMap.
            	iterator.remove();
            } else {
            	//Check if entry is a map and recurse!
            	if(null != entry.getValue() && entry.getValue() instanceof Map) removeLinksKey((Map<String, Object>)entry.getValue());
            }
        }
	}
}
