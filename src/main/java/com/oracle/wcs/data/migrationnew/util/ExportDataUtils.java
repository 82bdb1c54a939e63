/*
 * Resolves and reads the files of an export job: it finds the job's report folder, reads the
 * numbered definition files and the report in order, and loads artifact metadata through a cache.
 * It also turns an export location into an on-disk artifact path. The folder path is derived from
 * the outer zip name and the first element of the location path, and the file path from the second
 * element. Each derived path is checked to stay inside the job's exports folder. Reads try the
 * OS-safe path first, then the same path with non-ASCII characters stripped.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.oracle.wcs.data.migrationnew.beans.ExportFileCategory;
import com.oracle.wcs.data.migrationnew.beans.ImportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMExportDefinition;
import com.oracle.wcs.data.migrationnew.beans.OCMExportLocation;
import com.oracle.wcs.data.migrationnew.beans.OCMExportReport;
import com.oracle.wcs.data.migrationnew.cache.MigrationCachingUtil;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationErrorKey;
import com.oracle.wcs.data.migrationnew.exceptions.MigrationServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportDataUtils {

	protected static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");

	/**
	 * Used with matches(), so a folder name must match whole, for example "Export_abc_Report"; the
	 * lazy group captures the middle part.
	 */
	private static final Pattern REPORT_FOLDER_PATTERN = Pattern.compile("Export_(.*?)_Report");

	/**
	 * Group 1 is the part parsed as an integer for ordering, e.g. "Definitions_12.json" yields 12.
	 */
	private static final Pattern DEFINITION_FILE_PATTERN = Pattern.compile("Definitions_(.*?).json");

	/**
	 * Sorts numerically rather than by string, so "Definitions_2.json" comes before
	 * "Definitions_10.json"; a plain string sort would put 10 first.
	 */
	public static List<String> getDefinitionFileNamesInOrder(ICS ics, String jobId) throws Exception {
		String reportsFolderPath = getReportsFolderPath(ics, jobId);
		List<String> definitionFilenames = FileUtils.listTopLevelFilesWithPattern(reportsFolderPath,
                                                                                 DEFINITION_FILE_PATTERN);

		Collections.sort(definitionFilenames, new Comparator<String>() {
                                @Override public int compare(String f1, String f2) {
                                    return Integer.compare(getDefinitionFileNumber(f1),
                                             getDefinitionFileNumber(f2));
                                }
                        });
		return definitionFilenames;
	}

	/**
	 * A name that does not match throws RuntimeException. A captured part that is not an integer
	 * throws NumberFormatException from parseInt. Either one aborts the whole sort in the caller.
	 */
	private static Integer getDefinitionFileNumber(String fileName) {
		Matcher matcher = DEFINITION_FILE_PATTERN.matcher(fileName);
		if (matcher.matches()) {
			return Integer.parseInt(matcher.group(1));
		}
		throw new RuntimeException("invalid definition file name - " + fileName);
	}

	/**
	 * Binds the file's JSON array to a list of OCMExportDefinition through an explicit collection
	 * type, so the elements are typed beans rather than maps; the stream is closed in finally
	 * whether parsing succeeds or not.
	 */
	public static List<OCMExportDefinition> getArtifactDefinitions(ICS ics, String jobId, String definitionFileName)
			throws Exception {
		List<OCMExportDefinition> definitionList = null;
		InputStream is = null;
		try {
			is = FileUtils.readFile(getReportsFolderPath(ics, jobId), definitionFileName);
			CollectionType collectionType = new ObjectMapper().getTypeFactory().constructCollectionType(List.class,
					OCMExportDefinition.class);
			definitionList = new ObjectMapper().readValue(is, collectionType);
			return definitionList;
		} finally {
			if (is != null) {
				IOUtils.closeQuietly(is);
			}
		}
	}

	/**
	 * The report is always read from the fixed name "Report.json" inside the first matching report
	 * folder.
	 */
	public static OCMExportReport getOCMExportReport(ICS ics, String jobId) throws Exception {
		OCMExportReport exportReport = null;
		InputStream is = null;
		try {
			is = FileUtils.readFile(getReportsFolderPath(ics, jobId), "Report.json");
			exportReport = new ObjectMapper().readValue(is, OCMExportReport.class);
			return exportReport;
		} finally {
			if (is != null) {
				IOUtils.closeQuietly(is);
			}
		}
	}

	/**
	 * On a cache miss, only the first METADATA location is read; if the definition has none,
	 * get(0) throws IndexOutOfBoundsException. The map is written back to the cache on a hit as
	 * well as on a miss.
	 */
	public static Map getArtifactMetadata(ICS ics, String jobId, ImportDefinition importDefinition) throws Exception {
		Map map = MigrationCachingUtil.getArtifactMetadataMapFromCache(jobId, importDefinition);
		if (map == null) {
			InputStream is = null;

			try {
				OCMExportLocation metadataLocation = readArtifactFiles(importDefinition, ExportFileCategory.METADATA)
						.get(0);
				is = readArtifactFileData(ics, jobId, metadataLocation);
				map = new ObjectMapper().readValue(is, Map.class);
			} finally {
				if (is != null) {
					IOUtils.closeQuietly(is);
				}
			}

		}
		MigrationCachingUtil.addArtifactMetadataMapToCache(jobId, importDefinition, map);
		return map;
	}

	/**
	 * Matching compares the location's category string with the category's name. No match gives an
	 * empty list, not an exception. Any Throwable during the loop, such as a null path list or a
	 * null category, is rethrown as MigrationServiceException with the category name under key
	 * "0".
	 */
	public static List<OCMExportLocation> readArtifactFiles(ImportDefinition importDefinition, ExportFileCategory fileCategory)
			throws MigrationServiceException {
		
		try {
				List<OCMExportLocation> filtered = new ArrayList<>();
				for (OCMExportLocation location : importDefinition.getExportFilePaths()) {
					if (location.getFileCategory().equals(fileCategory.getName())) {
						filtered.add(location);
					}
				}
				return filtered;
		} catch (Throwable e) {
			Map<String, String> errorParams = new LinkedHashMap<>();
			errorParams.put("0", fileCategory.getName());
			throw new MigrationServiceException("Artifact file with category "
					+ fileCategory.getName() + " does not exist", MigrationErrorKey.artifactFileMissing, errorParams);
		}
	}

	/** Get Individual file input stream i.e. Attachment, ticker, document etc. **/
	public static InputStream readArtifactFileData(ICS ics, String jobId, OCMExportLocation location)
			throws Exception {
		// The path is validated against the exports folder before any read is attempted.
		String filePath = readArtifactFilePath(ics, jobId, location);
		return readFileData(ics, jobId, filePath);
	}

	/**
	 * The first attempt uses the OS-safe form of the path. On any failure, the error is logged and
	 * the read is retried once with non-ASCII characters removed; a second failure propagates to
	 * the caller.
	 */
	public static InputStream readFileData(ICS ics, String jobId, String filePath) throws Exception {
		try {
			filePath = ftUtil.osSafeSpec(filePath);
			// Let try to use filePath as is.
			return FileUtils.readFile(filePath);
		} catch (Exception ex) {
			// Log error
			logger.error("Error while readfile and fallback:", ex);
			// Try use alternate path
			String asciiFileName = normalizedFileNameToAscii(filePath);
			logger.info("Read File, filePath:" + filePath + " , asciiFileName:" + asciiFileName);
			filePath = asciiFileName;
			filePath = ftUtil.osSafeSpec(filePath);
			// try to read file again
			return FileUtils.readFile(filePath);
		}
	}

	public static String normalizedFileNameToAscii(String fileNameOrPath) {
		// NFD splits an accented letter into its base letter plus combining marks, so removing
		// non-ASCII keeps the base: "é" becomes "e". Characters with no ASCII base, such as CJK
		// letters, vanish entirely.
		String normalizedFileName = Normalizer.normalize(fileNameOrPath, Normalizer.Form.NFD);
		return normalizedFileName.replaceAll("[^\\p{ASCII}]", "");
	}

	public static String readArtifactFilePath(ICS ics, String jobId, OCMExportLocation location) throws Exception {
		String artifactFolderPath = readArtifactFolderPath(ics, jobId, location);
		// The location path is expected to have at least two "/"-separated parts; with no "/",
		// index 1 throws ArrayIndexOutOfBoundsException. For "Assets.zip/a.json", the file name is
		// "a.json".
		String[] innerZipEntries = location.getPath().split("/");
		String artifactFileName = innerZipEntries[1];
		String artifactFilePath = artifactFolderPath + File.separator + artifactFileName;
		String exportsFolderPath = MigrationJobUtil.getJobExportsFolder(ics, jobId);
		// Both the raw and the ASCII-stripped forms are checked because readFileData may fall back
		// to the stripped form.
		requireInsideFolder(exportsFolderPath, artifactFilePath);
		requireInsideFolder(exportsFolderPath, normalizedFileNameToAscii(artifactFilePath));
		return artifactFilePath;
	}

	/**
	 * Canonicalizing resolves ".." and symbolic links before comparing. Path.startsWith compares
	 * whole name elements, so "/exports2/x" is not inside "/exports". A path outside the base
	 * throws RuntimeException.
	 */
	private static void requireInsideFolder(String baseFolderPath, String path) throws IOException {
		File base = new File(baseFolderPath).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new RuntimeException("Invalid file path");
		}
	}

	public static String readArtifactFolderPath(ICS ics, String jobId, OCMExportLocation location) throws Exception {
		String exportsFolderPath = MigrationJobUtil.getJobExportsFolder(ics, jobId);

		if (!location.getZipFile().endsWith(".zip")) {
			throw new RuntimeException("Invalid file format");
		}
		String outerZipFileName = location.getZipFile();

		// Drops the last four characters, the ".zip" suffix checked just above.
		String outerFolderName = outerZipFileName.substring(0, outerZipFileName.length() - 4);

		String[] innerZipEntries = location.getPath().split("/");
		String innerZipFileName = innerZipEntries[0];

		// The inner entry is cut by four characters without checking its suffix. For zipFile
		// "Export_1.zip" and path "Assets.zip/a.json", the result is
		// exportsFolder/Export_1/Assets. An entry shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String innerFolderName = innerZipFileName.substring(0, innerZipFileName.length() - 4);

		String artifactFolderPath = exportsFolderPath + File.separator + outerFolderName + File.separator + innerFolderName;
		requireInsideFolder(exportsFolderPath, artifactFolderPath);
		requireInsideFolder(exportsFolderPath, normalizedFileNameToAscii(artifactFolderPath));
		return artifactFolderPath;
	}

	private static String getReportsFolderPath(ICS ics, String jobId) throws Exception {
		String exportsFolderPath = MigrationJobUtil.getJobExportsFolder(ics, jobId);
		// Takes the first matching folder in listFiles order, which File does not guarantee. If no
		// folder matches, get(0) throws IndexOutOfBoundsException.
		String reportFolderName = FileUtils.listTopLevelFoldersWithPattern(exportsFolderPath, REPORT_FOLDER_PATTERN)
				.get(0);
		return exportsFolderPath + File.separatorChar + reportFolderName;
	}

}
