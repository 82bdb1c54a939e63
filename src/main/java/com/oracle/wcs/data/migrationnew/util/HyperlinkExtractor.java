/*
 * Collects absolute http and https link targets from the anchor tags of HTML, which is either read
 * from a file or given as a string. File input is read into one string and handed to the text
 * path. The text path parses it with jsoup, takes each anchor's href and passes it through refine.
 * refine drops any value without an http or https scheme marker and strips backslashes from the
 * rest. Links that contain a listed path fragment are also logged at info level, but they are
 * returned the same as any other kept link.
 */
package com.oracle.wcs.data.migrationnew.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HyperlinkExtractor {
	public final static Log logger = LogFactory.getLog(Loggers.LOG_NAME);	
    private static List<String> ignoreLinks = Arrays.asList("www.", "google.com");//black listed/ignoreable domains
    
    private static List<String> eligibleLinks = Arrays.asList("/documents/");//Links containing these are logged as eligible
    
    /**
     * Extracts hyperlinks from a given HTML file located at the specified file path.
     * <p>
     * This method reads the HTML content from the file, parses it using Jsoup, and collects
     * all the hyperlinks found within the document. Each extracted link is then processed and added
     * to a list of results.
     * </p>
     * 
     * @param filePath The path to the HTML file from which hyperlinks are to be extracted.
     * @return A {@link List} of extracted hyperlinks as strings.
     */
    public static List<String> extractFromFile(String filePath) {
        // A read failure does not propagate, because readFile logs it and returns what it had read
        // so far. An unreadable file therefore yields an empty or partial link list.
        String content = readFile(filePath);
        return extractFromText(content);
    }
    
    /**
     * Extracts hyperlinks from the provided HTML content string.
     * <p>
     * This method uses Jsoup to parse the HTML content and selects all anchor tags (`<a>` elements)
     * within the document. For each anchor tag, it extracts the value of the `href` attribute, refines
     * it using the `refine()` method and adds it to a list if the refined value is not null.
     * </p>
     * 
     * @param content The HTML content from which hyperlinks are to be extracted.
     * @return A {@link List} of extracted hyperlinks as strings.
     */
    public static List<String> extractFromText(String content) {
        List<String> hrefs = new ArrayList<>();
        
        //Parse the HTML content using Jsoup
        Document doc = Jsoup.parse(content);
        
        //Select all <a> elements (hyperlinks) in the document
        Elements links = doc.select("a");
        
        //Loop over each <a> element and extract the 'href' attribute
        for (Element link : links) {
            // jsoup returns an empty string, not null, for an anchor without an href, and refine
            // then discards it.
            String href = link.attr("href");
            // Refine the URL if necessary
           href = refine(href);
           // Anchors keep their document order, and duplicate links are kept because the result is
           // a plain list.
           if (href != null) {
        	   hrefs.add(href);
           }
        }

        return hrefs;
    }

	// Method to read the file content into a String
    private static String readFile(String filePath) {
        StringBuilder contentBuilder = new StringBuilder();
        
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Every line, including the last, gets a newline appended, so line breaks inside
                // the HTML are kept as single newlines.
                contentBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            logger.error("Error in HyperlinkExtractor:", e);
        }

        return contentBuilder.toString();
    }

    /**
     * Refines the provided URL if it is an absolute http or https link.
     * 
     * @param href The URL to be refined.
     * @return The refined URL or null if the URL is considered invalid.
     */
    private static String refine(String href) {
		String refinedHref = null;
		// The scheme test uses contains, not a prefix match, so any href with http: or https:
		// anywhere in it is kept.
		if (null != href && !href.isEmpty()&&(href.contains("http:") || href.contains("https:"))) {
			refinedHref = href.replace("\\", "");
			for(String eligibleLink : eligibleLinks) {
				// Each matching fragment logs once, and the link is returned whether or not it
				// matches.
				if (refinedHref.contains(eligibleLink)) {
					logger.info("Eligible External Links for File:" + refinedHref);
				}
			}
			
		}
		
		return refinedHref;
	}
}
