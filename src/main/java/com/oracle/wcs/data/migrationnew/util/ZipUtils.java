/*
 * Reads, lists and extracts the entries of zip archives on disk. A single entry is found by
 * walking a ZipInputStream, and the lookup can step into a zip stored inside the archive when
 * given a slash-separated path whose first segment names that inner archive. The extract methods
 * write each non-directory entry under a destination folder. Every target path first goes through
 * resolveSafeZipEntryPath, which rejects names that are empty, absolute or drive-lettered, or that
 * normalize to a place outside that folder.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Util.ftUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import oracle.sites.nio.nioPath;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ZipUtils
{
    /**
     * Separates the segments of a nested entry path given to readFile, such as
     * "inner.zip/a/b.xml".
     */
    private static final String PATH_FOLDER_SEPARATOR = "/";
    private static final Log logger =
        LogFactory.getLog("oracle.wcsites.ocm.migration");

    /**
     * The caller owns the returned stream, which is positioned at the entry's data; closing it
     * also closes the archive file.
     */
    public static InputStream readFile(String zipPath, String zipEntryPath) throws IOException
    {
        ZipInputStream zipInputStream =
            new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));

        return readFile(zipInputStream, zipEntryPath);
    }

    /**
     * List toplevel zip files as per pattern passed (ONLY)
     */
    public static List<String> listTopLevelFilesWithPattern(String zipPath, Pattern pattern)
        throws IOException
    {
        List<String> fileNames = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zipPath))
        {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry zipEntry = entries.nextElement();
                // matches() must match the whole entry name, folder prefix included. Directory
                // entries are never returned.
                if (!zipEntry.isDirectory() && pattern.matcher(zipEntry.getName()).matches())
                {
                    fileNames.add(zipEntry.getName());
                }
            }
        }

        return fileNames;
    }

    public static InputStream readFile(ZipInputStream zis, String filePath) throws IOException
    {
        // Takes the first segment of the path, so "inner.zip/a/b.xml" gives "inner.zip". A path
        // with no slash gives the whole path.
        String curEntryName = StringUtils.substringBefore(filePath, PATH_FOLDER_SEPARATOR);
        ZipEntry ze = null;
        while ((ze = nextEntry(zis)) != null)
        {
            if (ze.isDirectory())
            {
                continue;
            }

            // An exact match returns the stream itself. Reads then yield only this entry's bytes
            // until the entry ends.
            if (ze.getName().equals(filePath))
            {
                return zis;
            }
            else if (ze.getName().equals(curEntryName))
            {
                if (curEntryName.equals(filePath))
                {
                    return zis;
                }
                // An entry named like the first segment and ending in ".zip" is treated as a
                // nested archive. A second ZipInputStream reads on top of the outer one, and the
                // search recurses with the rest of the path, e.g. "a/b.xml".
                if (ze.getName().endsWith(".zip"))
                {
                    ZipInputStream innerZis = new ZipInputStream(zis);
                    return readFile(innerZis, StringUtils.substringAfter(filePath, PATH_FOLDER_SEPARATOR));
                }
                // A first-segment match that is not a zip ends the search, so later entries are
                // never checked.
                break;
            }
        }
        if (null != zis)
            zis.close();
        // Reached when the entries run out or the loop breaks early. In a nested search, closing
        // the inner stream also closes the outer one.
        throw new FileNotFoundException();
    }

    private static ZipEntry nextEntry(ZipInputStream zis) throws IOException
    {
        try
        {
            return zis.getNextEntry();
        }
        catch (IOException e)
        {
            zis.close();
            throw e;
        }
    }

    /**
     * Streams the archive once, entry by entry. Each file is written under pFolder after its name
     * is URL-decoded, so "a%20b.xml" becomes "a b.xml", and "+" also becomes a space.
     */
    public static void unzipWithLargeFileName(String zipFilePath, String pFolder) throws IOException
    {
        logger.info("Unzipping file:" + zipFilePath);
        try (ZipInputStream zipStream =
            new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath))))
        {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null)
            {
                String name = null;
                try
                {
                    if (entry.isDirectory())
                    {
                        // ignore
                    }
                    else
                    {
                        name = entry.getName();
                        String decodedName = URLDecoder.decode(name, "UTF-8");
                        Path file = resolveSafeZipEntryPath(pFolder, decodedName);
                        // Creates the parent folders of the target before the file is opened for
                        // writing.
                        ftUtil.ensureFolder(ftUtil.pathFromSpec(file.toString()));

                        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(file)))
                        {
                            // copyLarge stops at the end of the current entry. The zip stream
                            // stays open for the next getNextEntry, and only the output is closed.
                            IOUtils.copyLarge(zipStream, out);
                        }

                    }
                }
                catch (Exception e)
                {
                    // Logs the failing entry and rethrows. The first failure stops extraction, and
                    // files already written stay on disk.
                    logger.error("Error while unzipWithLargeFileName:" + name, e);
                    throw e;
                }
            }
        }
    }

    /**
     * Walks the entries by random access through ZipFile rather than as a stream, and creates
     * pFolder first if it is missing.
     */
    public static void unzipWithLargeFileNameDecoded1(String zipFilePath, String pFolder)
        throws IOException
    {
        String decodedName = null;
        try (ZipFile zipFile = new ZipFile(zipFilePath))
        {
            File dir = new File(pFolder);
            if (!dir.exists())
                dir.mkdirs();

            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory())
                {
                    // ignore
                    continue;
                }

                // Makes the name OS-safe before URL-decoding it. The decoded name is what gets the
                // path check.
                decodedName = URLDecoder.decode(ftUtil.osSafeSpec(entry.getName()), "UTF-8");
                File outFile = resolveSafeZipEntryPath(pFolder, decodedName).toFile();

                if (null != outFile.getParent())
                    new File(outFile.getParent()).mkdirs();

                try (InputStream inputStream = zipFile.getInputStream(entry))
                {

                    try (FileOutputStream fileOutputStream = new FileOutputStream(outFile))
                    {
                        byte[] buffer = new byte[1024];

                        int length;
                        // Copies in 1 KB chunks until read returns 0 or -1.
                        while ((length = inputStream.read(buffer)) > 0)
                        {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    }
                }
                catch (Exception e)
                {
                    logger.error("Failed to create file:" + decodedName, e);
                    throw e;
                }
            }
        }
        catch (Exception e)
        {
            // Logs the last name reached, which is null if the failure came before any entry, then
            // rethrows.
            logger.error("Error while unzipWithLargeFileNameDecoded:" + decodedName, e);
            throw e;
        }
    }

    /**
     * Works in two passes: getZipEntries lists the file names, then the archive is reopened and
     * each name is looked up and written. Names are used as stored, without URL-decoding.
     */
    public static void unzipWithLargeFileNameDecoded(String zipFilePath, String pFolder)
            throws Exception
    {
        List<String> zipEntries = getZipEntries(zipFilePath);

        try (ZipFile zipFile = new ZipFile(zipFilePath))
        {
            if (!zipEntries.isEmpty())
            {
                for (String zipEntry : zipEntries)
                {
                    ZipEntry entry = zipFile.getEntry(zipEntry);
                    if (null != entry)
                    {
                        Path file = resolveSafeZipEntryPath(pFolder, zipEntry);
                        ftUtil.ensureFolder(ftUtil.pathFromSpec(file.toString()));

                        try
                        {
                            // If writing fails for any reason, it retries once under the name from
                            // ExportDataUtils.normalizedFileNameToAscii, which also passes the
                            // path check. A second failure propagates.
                            createZipEntryFile(zipFile, entry, file.toString());
                        }
                        catch (Exception ex)
                        {
                            // If the FileName cannot be created, then create using 'normalizedFileNameToAscii' method
                            file = resolveSafeZipEntryPath(pFolder, ExportDataUtils.normalizedFileNameToAscii(zipEntry));
                            ftUtil.ensureFolder(ftUtil.pathFromSpec(file.toString()));
                            createZipEntryFile(zipFile, entry, file.toString());
                        }
                    }
                    else
                    {
                        // A listed name that no longer resolves to an entry is logged and skipped,
                        // not treated as an error.
                        logger.info("Entry not found: " + zipEntry);
                    }
                }
                // Logged only when the archive had at least one file entry.
                logger.info("Copied the following files successfully for the path:" + zipFilePath);
                logger.info("Files List:" + zipEntries);
            }
        }
        catch (IOException e)
        {
            // Only IOException is logged here. Other exceptions from the retry are still rethrown,
            // after createZipEntryFile has logged them.
            logger.error("Error while unzipWithLargeFileNameDecoded:", e);
            throw e;
        }
    }

    /**
     * Copies the entry's bytes to fileName in 1 KB chunks, replacing any existing file. Both
     * streams are closed before any error is logged and rethrown.
     */
    private static void createZipEntryFile(ZipFile zipFile, ZipEntry entry, String fileName) throws Exception
    {
        try (InputStream is = zipFile.getInputStream(entry))
        {
            try (FileOutputStream fos = new FileOutputStream(fileName))
            {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, bytesRead);
                }
            }
        }
        catch (Exception e)
        {
            logger.error("Zip File Extraction error for entry:" + entry.getName() + " and fileName:" + fileName,
                    e);
            throw e;
        }
    }

    /**
     * Returns file entry names in the archive's own order and leaves directories out. An empty
     * archive gives an empty list.
     */
    public static List<String> getZipEntries(String zipFilePath) throws IOException
    {
        List<String> zipEntries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zipFilePath))
        {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory())
                {
                    // ignore
                    continue;
                }

                zipEntries.add(entry.getName());
            }
        }
        catch (IOException ioe)
        {
            logger.error("While reading zip Entries:", ioe);
            throw ioe;
        }
        return zipEntries;
    }

    private static Path resolveSafeZipEntryPath(String destinationFolder, String rawEntryName)
            throws IOException
    {
        if (rawEntryName == null)
        {
            throw new IOException("Zip entry name is null");
        }
        // Backslashes become slashes, so "..\x" and "C:\x" get the same checks as their
        // forward-slash forms. Surrounding whitespace is removed.
        String entryName = rawEntryName.replace('\\', '/').trim();
        // Rejects empty names, rooted names and drive-letter names such as "C:/x".
        if (entryName.length() == 0 || entryName.startsWith("/") || entryName.startsWith("//")
                || entryName.matches("^[A-Za-z]:.*"))
        {
            throw new IOException("Unsafe zip entry: " + rawEntryName);
        }
        // The base is made absolute and normalized, so it compares on the same footing as the
        // candidate below.
        Path basePath = nioPath.get(ftUtil.osSafeSpec(destinationFolder)).toAbsolutePath().normalize();
        Path candidate;
        try
        {
            // normalize() folds ".." segments. For example, "a/../../x" under "/dest" becomes "/x"
            // and then fails the prefix test. A RuntimeException from an unusable path is rethrown
            // as IOException.
            candidate = basePath.resolve(ftUtil.osSafeSpec(entryName)).normalize();
        }
        catch (RuntimeException ex)
        {
            throw new IOException("Unsafe zip entry: " + rawEntryName, ex);
        }
        String base = basePath.toString();
        String path = candidate.toString();
        // On case-insensitive systems, both strings are lowercased so a case difference alone does
        // not cause a rejection.
        if (ftUtil.osIgnoreFileCase())
        {
            base = base.toLowerCase(Locale.ENGLISH);
            path = path.toLowerCase(Locale.ENGLISH);
        }
        // The trailing separator keeps "/dest2/x" from passing as inside "/dest".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A candidate equal to the base itself is allowed. Anything else must lie below it.
        if (!path.equals(base) && !path.startsWith(prefix))
        {
            throw new IOException("Unsafe zip entry: " + rawEntryName);
        }
        return candidate;
    }

}
