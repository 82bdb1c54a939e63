/*
 * Static helpers for the migration's file work: listing folder contents by name or pattern,
 * recursive listing, deletion and copying, opening read streams, appending lines, NIO moves and
 * copies, and copying classpath resources to disk with optional token substitution. It also has
 * string helpers that split names at the last dot, and one that picks a non-colliding file name.
 * The methods are independent of each other apart from a few that reuse readFile, copyFile or the
 * extension helpers, and only the logger is shared. Returned input streams are owned and closed by
 * the caller.
 */
package com.oracle.wcs.data.migrationnew.util;

import COM.FutureTense.Util.ftUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileUtils {

	private static final Log logger = LogFactory.getLog("oracle.wcsites.ocm.migration");
	
    /**
     * Returns bare names, not paths, of plain files whose whole name matches. If folderPath is not
     * a readable directory, listFiles returns null and the loop throws NullPointerException; the
     * other listing methods below behave the same.
     */
    public static List<String> listTopLevelFilesWithPattern(String folderPath, Pattern pattern) throws IOException {

        List<String> fileNames = new ArrayList<>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        for (File file : files) {
        	if (!file.isDirectory()) {
        		if (pattern.matcher(file.getName()).matches()) {
        			fileNames.add(file.getName());
        		}
        	}
        }

        return fileNames;
    }

    /**
     * Recursively returns paths relative to folderPath, joined with the given separator, e.g.
     * "sub" + "/" + "x.txt" gives "sub/x.txt". A folder is skipped at any depth when its bare name
     * is in blackListFolderNames, since the check compares names, not paths. Order follows
     * listFiles.
     */
    public static List<String> listAllNestedFiles(String folderPath, List<String> blackListFolderNames, String separator) throws IOException {

        List<String> fileNames = new ArrayList<>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        for (File file : files) {
        	if (!file.isDirectory()) {
                fileNames.add(file.getName());
            } else if (!blackListFolderNames.contains(file.getName())) {
            	List<String> nestedFiles = listAllNestedFiles(file.getPath(), blackListFolderNames, separator);
	        for (String nestedFile : nestedFiles) {
		   fileNames.add(file.getName() + separator + nestedFile);
	        }
            }
        }

        return fileNames;
    }

    /**
     * Directory counterpart of listTopLevelFilesWithPattern: only directories whose whole name
     * matches the pattern are returned.
     */
    public static List<String> listTopLevelFoldersWithPattern(String folderPath, Pattern pattern) throws IOException {

        List<String> folderNames = new ArrayList<>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        for (File file : files) {
        	if (file.isDirectory()) {
        		if (pattern.matcher(file.getName()).matches()) {
        			folderNames.add(file.getName());
        		}
        	}
        }

        return folderNames;
    }

    public static List<String> listTopLevelFolders(String folderPath) throws IOException {

        List<String> folderNames = new ArrayList<>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        for (File file : files) {
        	if (file.isDirectory()) {
        			folderNames.add(file.getName());
        	}
        }

        return folderNames;
    }

    public static List<String> listTopLevelFiles(String folderPath) throws IOException {

        List<String> fileNames = new ArrayList<>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        for (File file : files) {
        	if (!file.isDirectory()) {
        		fileNames.add(file.getName());
        	}
        }

        return fileNames;
    }

    /**
     * File.exists is true for a plain file too, so this does not prove that the path is a folder.
     */
    public static boolean doesFolderExists(String folderPath) {
        File folder = new File(folderPath);
        return folder.exists();
    }

    public static boolean doesFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean deleteFolderIfExists(String folderPath) throws IOException {
        File folder = new File(folderPath);
        return deleteFolderIfExists(folder);
    }

    /**
     * Children are deleted first because File.delete refuses a non-empty directory. Results from
     * the child deletions are ignored, so the return value reflects only the final deletion of the
     * folder itself. A folder that does not exist returns true.
     */
    private static boolean deleteFolderIfExists(File folder) throws IOException {
        boolean ret = true;
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolderIfExists(file);
                } else {
                    file.delete();
                }
            }
            ret = folder.delete();
        }
        return ret;
    }

    /**
     * Joins the two parts with the platform separator. The caller must close the returned stream.
     */
    public static InputStream readFile(String folderPath, String fileName) throws FileNotFoundException {
        return readFile(folderPath + File.separator + fileName);
    }

    public static InputStream readFile(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        return new FileInputStream(file);
    }

    /**
     * Appends string contents to file
     * @param sb
     * @param path
     * @throws IOException
     */
    public static void appendToFileInNewLine(StringBuilder sb, Path path) throws IOException {
		// Appends the line separator to the caller's own builder, so the builder is changed by
		// this call.
		sb = sb.append(System.lineSeparator());
		appendToFile(sb.toString(), path);
	}

    /**
     * Appends string contents to file
     * @param str
     * @param path
     * @throws IOException
     */
    private static void appendToFile(String str, Path path) throws IOException {
		// APPEND without CREATE fails on a missing file, hence the createFile step first. getBytes
		// encodes with the platform default charset.
		if (!Files.exists(path)) {
			Files.createFile(path);
		}
		Files.write(path, str.getBytes(), StandardOpenOption.APPEND);
	}

    /**
     * Move file from source directory to destination directory
     * @param sourceDirectoryPath
     * @param targetDirectoryPath
     * @param fileName
     * @throws IOException
     */
    public static void move(String sourceDirectoryPath, String targetDirectoryPath, String fileName) throws IOException {
        // REPLACE_EXISTING overwrites a target file; a non-empty target directory still makes
        // Files.move fail.
        Path sourcePath = Paths.get(sourceDirectoryPath, fileName);
        Path destinationPath = Paths.get(targetDirectoryPath, fileName);
        try {
            Files.move(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Move file from source directory to destination directory
     * @param sourceDirectoryPath
     * @param targetDirectoryPath
     * @throws IOException
     */
    public static void move(String sourceDirectoryPath, String targetDirectoryPath) throws IOException {
        Path sourcePath = Paths.get(sourceDirectoryPath);
        Path destinationPath = Paths.get(targetDirectoryPath);
        try {
            Files.move(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Copy file from source directory to destination directory
     * @param sourceDirectoryPath
     * @param targetDirectoryPath
     * @param fileName
     * @throws IOException
     */
    public static void copy(String sourceDirectoryPath, String targetDirectoryPath, String fileName) throws IOException {
        logger.info("COPY FILE INPUT:"+sourceDirectoryPath+"-->"+targetDirectoryPath+"-->"+fileName);
        Path sourceFile = Paths.get(sourceDirectoryPath, fileName);
        logger.info("SOURCE FILE PATH:"+sourceFile);
	    // The destination built here is targetDirectoryPath, which is created as a directory if
	    // missing and receives the copy. For example, copy("/a", "/b", "x.txt") writes
	    // /b/x.txt.
	    Path destinationDirectory = Paths.get(targetDirectoryPath);
        logger.info("DESTINATION FILE PATH:"+destinationDirectory);
	    try {    
            if (! Files.exists(destinationDirectory)) { 
                logger.info("DESTINATION FILE NOT EXISTS:"+destinationDirectory);           
		       Files.createDirectories(destinationDirectory);
               logger.info("FILE CREATED DIRECTORY:"+destinationDirectory);
            }
	        // resolve appends the source's last name element, so the copied file keeps its name
	        // inside the destination directory.
	        Files.copy(sourceFile, destinationDirectory.resolve(sourceFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            logger.info("FILE COPIED:"+sourceFile.getFileName());
	    } catch (IOException e) {
	        throw e;
	    }
    }

    /**
     * Copy file from source directory to destination directory
     * @param sourceDirectoryPath
     * @param targetDirectoryPath
     * @param fileName
     * @throws IOException
     */
    public static void copy(Path sourceDirectoryPath, Path targetDirectoryPath, String fileName) throws IOException {
        // sourceDirectoryPath is copied as a single file into targetDirectoryPath under its own
        // last name element; fileName appears only in the log message.
        logger.info("COPY FILE INPUT:"+sourceDirectoryPath+"-->"+targetDirectoryPath+"-->"+fileName);
	    try {    
            if (! Files.exists(targetDirectoryPath)) { 
                logger.info("DESTINATION FILE NOT EXISTS:"+targetDirectoryPath);           
		       Files.createDirectories(targetDirectoryPath);
               logger.info("FILE CREATED DIRECTORY:"+targetDirectoryPath);
            }
	        Files.copy(sourceDirectoryPath, targetDirectoryPath.resolve(sourceDirectoryPath.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            logger.info("FILE COPIED:"+sourceDirectoryPath.getFileName());
	    } catch (IOException e) {
	        throw e;
	    }
    }

    /**
     * Copy directory tree to the given location
     * @param sourceDirectoryPath
     * @param targetDirectoryPath
     * @throws IOException
     */
    public static void copy(String sourceDirectoryPath, String targetDirectoryPath) throws IOException {
        Path sourceDirectory = Paths.get(sourceDirectoryPath);
        Path destinationDirectory = Paths.get(targetDirectoryPath);
        try (Stream<Path> paths = Files.walk(sourceDirectory)) {
             // Files.walk yields the source root first, then descendants depth first, so each
             // directory is created before its contents. An IOException inside the lambda is
             // wrapped in RuntimeException because forEach cannot throw checked exceptions.
             // A directory already present at the destination is kept with its contents.
             paths.forEach(source -> {

                 Path destination = destinationDirectory.resolve(sourceDirectory.relativize(source));
                 try {
                    if (Files.isDirectory(source) && Files.isDirectory(destination)) {
                        return;
                    }
                    Files.deleteIfExists(destination);
                    Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
                 } catch (IOException e) {
                    throw  new RuntimeException(e);
                 }
             });
        } catch (IOException e) {
            throw  e;
        }
    }

    /**
     * Copy file from resource directory to destination directory
     * @param sourceDirectoryPath
     * @param targetDirectoryPath
     * @param fileName
     * @param clazz
     * @throws IOException
     */
    public static void copyFromResourceStream(String sourceDirectoryPath, String targetDirectoryPath, String fileName, Class<?> clazz) throws IOException {
	    // The resource is looked up through the class loader by its joined name. A missing
	    // resource gives a null stream, and then nothing is written and no error is raised.
	    String sourceFilePath = sourceDirectoryPath+"/"+fileName;
        String destinationDirectory = targetDirectoryPath;
        Path destinationPath = Paths.get(targetDirectoryPath);
	    try {
		    InputStream inputStream = clazz.getClassLoader().getResourceAsStream(sourceFilePath);
		    if(null != inputStream) {
                if(!Files.exists(destinationPath)) {
                    Files.createDirectories(destinationPath);
                }

                OutputStream outputStream = new FileOutputStream(destinationDirectory + "/" + fileName);
                byte[] buffer = new byte[1024];
                int length;
                // Stops when read returns a non-positive count; with a non-empty buffer, an
                // InputStream returns -1 only at end of stream.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
                inputStream.close();
            }
	    } catch (IOException e) {
		    throw e;
	    }
    }


    /**
     * Same as the overload above, but writes under targetFileName and has no null check. A missing
     * resource creates the directories and an empty output file, then throws NullPointerException
     * at the first read.
     */
    public static void copyFromResourceStream(String sourceDirectoryPath, String targetDirectoryPath, String fileName, String targetFileName, Class<?> clazz) throws IOException {
        String sourceFilePath = sourceDirectoryPath+"/"+fileName;
        String destinationDirectory = targetDirectoryPath;
        Path destinationPath = Paths.get(targetDirectoryPath);
        try {
            InputStream inputStream = clazz.getClassLoader().getResourceAsStream(sourceFilePath);

            if(!Files.exists(destinationPath)) {
                Files.createDirectories(destinationPath);
            }

            OutputStream outputStream = new FileOutputStream(destinationDirectory + "/" + targetFileName);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                IOUtils.closeQuietly(inputStream);
                outputStream.close();
            }

        } catch (IOException e) {
            throw e;
        }
    }

    public static void copyFromResourceStreamAndModify(String sourceDirectoryPath, String targetDirectoryPath, String fileName, String targetFileName, Class<?> clazz,
                                                       Map<String, String> modifyKeyValue) throws IOException {
        String sourceFilePath = sourceDirectoryPath+"/"+fileName;
        String destinationDirectory = targetDirectoryPath;
        Path destinationPath = Paths.get(targetDirectoryPath);
        try {
            InputStream inputStream = clazz.getClassLoader().getResourceAsStream(sourceFilePath);
            if(!Files.exists(destinationPath)) {
                Files.createDirectories(destinationPath);
            }
            OutputStream outputStream = new FileOutputStream(destinationDirectory + "/" + targetFileName);
            try {
                // The whole resource is read into memory and decoded with the platform default charset
                // before substitution.
                String data = new String(toByteArray(inputStream));
                String modifiedBuffer = processBytes(data, modifyKeyValue);
                outputStream.write(modifiedBuffer.getBytes());
            } finally {
                IOUtils.closeQuietly(inputStream);
                outputStream.close();
            }
        } catch (IOException e) {
            throw e;
        }
    }
    
    
    /**
     * Reads until read returns -1 and leaves the input stream open for the caller.
     */
    public static byte[] toByteArray(InputStream input)  throws IOException {
    	 ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    	 int nRead;
    	 byte[] data = new byte[1024];
    	 while ((nRead = input.read(data, 0, data.length)) != -1) {
    	   buffer.write(data, 0, nRead);
    	 }
    	 buffer.flush();
    	 return buffer.toByteArray();
    }

    private static String processBytes(String fileData, Map<String, String> modifyKeyValue) {
        for(String modifyKey: modifyKeyValue.keySet()) {
            if(fileData.contains(modifyKey)) {
                fileData = fileData.replace(modifyKey, modifyKeyValue.get(modifyKey).replace("-",""));
            }
        }
        return fileData;
    }

    /**
     * Delete a file in a specific directory
     * @param directoryPath
     * @param fileName
     * @return
     */
    public static boolean delete(String directoryPath, String fileName) {
        // Returns false both when the file is missing and when deletion fails. The path is joined
        // with "/" rather than the platform separator.
        boolean deleted = false;
        File file = new File(directoryPath+"/"+fileName);
        if(file.exists()) {
            deleted = file.delete();
        }
	    return deleted;
    }
    
    public static void unarchive(String zipFile, String zipDirectory) {
    	// The archive is looked up inside zipDirectory and extracted into that same directory.
    	ftUtil.unarchive(zipDirectory + "/" + zipFile, zipDirectory);
    }
    
    public static String getNameWithoutExtension( String name ) {
    	
    	// Cuts at the last dot: "a.b.zip" gives "a.b", and ".bashrc" gives "".
    	return name.contains(".")?
    			name.substring(0, name.lastIndexOf(".")): name;
    	
    }
    
	/**
	 * Any failure, including a missing file or JSON that cannot be bound to the type, is rethrown
	 * as RuntimeException with the cause attached.
	 */
	public static <T> T readFileData(String srcResourcePath, Class<T> type) throws Exception {
		InputStream is = null;
		T data = null;
		try {
			is = FileUtils.readFile(srcResourcePath);
			data = new ObjectMapper().readValue(is, type);
		} catch (Exception e) {
			throw new RuntimeException("Unable to read file data", e);
		} finally {
			if (is != null) {
				IOUtils.closeQuietly(is);
			}
		}
		return data;
	}
    
    
	public static String getExt(String s1) {
		int i = s1.length();
		// With no dot, lastIndexOf gives -1, so j is 0 and null is returned. "file." gives "", and
		// "a.tar.gz" gives "gz". This differs from getFileExtensionWithoutDot, which returns ""
		// when there is no dot.
		int j = s1.lastIndexOf(".")+1;
		if (j<=0)
			return null;
		return s1.substring(j, i);
	}
	
	/**
	 * Get the File extension including the first dot
	 * 
	 * @param fname
	 * @return
	 */
	public static String getFileExtensionWithDot(String fname) {
		// Check to make sure the name contains a dot
		return fname.contains(".") ? 
				// return the file ext
				fname.substring(fname.lastIndexOf(".")) 
				// no dot incicates no ext so retun empty string
				: "";
	}
	
	
	public static String getFileExtensionWithoutDot(String fname) {
		// Get the file extension with the dot
		String extension = fname.contains(".") ? 
				// return the file ext
				fname.substring(fname.lastIndexOf(".")) 
				// no dot incicates no ext so retun empty string
				: "";
		// The substring starts at the last dot, so the only dot left to remove is the leading one:
		// "a.tar.gz" gives "gz", and no dot gives "".
		return extension.replace(".", "");
	}
	
	/**
	 * Get the file name excluding the extension and the dot
	 * 
	 * @param fname
	 * @return
	 */
	public static String getFileNameWithOutExtension(String fname) {
		// Check to make sure the name contains a dot
		return fname.contains(".") ? 
				// return file name minus ext and dot
				fname.substring(0, fname.lastIndexOf(".")) 
				// no dot indicates no ext so return the name as is
				: fname;
	}
	
	/**
	 * Returns a file at the path specified with a safe name.<br/>
	 * If a file exists with the file name passed a number will be appended
	 * the file name and the file extension preserved.<br/>
	 * The number is based on a counter that gets increased until a non existing file is set.
	 * 
	 * @param folderPath
	 * @param fileName
	 * @return
	 */
	public static File newSafeNonExistingFile(String folderPath, String fileName) {
		
		// The candidate is only chosen, not created. If "report.json" exists, the names tried are
		// "report,0.json", then "report,1.json", and so on, until one does not exist. A name with
		// no dot gets the suffix with no extension, such as "notes,0".
		File tgFile = new File(folderPath+File.separator+fileName);
		// If the file exists
		if (tgFile.exists()) {
			// Get file dot extension
			String dotExt = getFileExtensionWithDot(fileName);
			String fileNameWithoutExt = getFileNameWithOutExtension(fileName);
			int cnt = 0;
			// Keep searching until file does not exists
			while(tgFile.exists()) {
				// set the new name, appends comma and number before the extension
				fileName = fileNameWithoutExt+","+cnt+dotExt;
				tgFile = new File(folderPath+File.separator+fileName);
				// increment the number by 1
				cnt++;
			}
		}
		return tgFile;
	}
	
	/**
	 * Creates the folder path if it does not exists
	 * 
	 * @param folderPath
	 */
	public static void createFolderIfNotExists(String folderPath) {
		File tgFld = new File(folderPath);
		if (!tgFld.exists()) {
			// mkdirs also creates any missing parent folders.
			tgFld.mkdirs();
		}
	}
	
	
	/**
     * Will Copy a file form the source to the target
     * 
     * @param source
     * @param target
     * @throws IOException
     */
    public static void copyFile(File source, File target) throws IOException {
        // Try-with-resources closes both streams even when copying fails. FileOutputStream
        // truncates an existing target, and the target's parent folder must already exist.
        try (InputStream in = new FileInputStream(source);
        	OutputStream out = new FileOutputStream(target);) 
        {
		    byte[] buffer = new byte[1024];
		    int length;
		    while ((length = in.read(buffer)) > 0) {
		    	out.write(buffer, 0, length);
		    }
        }
    }

    /**
     * Will copy all files and folders in the source folder as is to the target
     * 
     * @param source
     * @param target
     * @throws IOException
     */
    public static void copyDirectory(File source, File target) throws IOException {
        // Recursion mirrors the tree: directories are created at the target as needed, and plain
        // files go through copyFile, which overwrites existing targets. The null check covers
        // directories that list returns as null, such as unreadable ones.
        if (source.isDirectory()) {
            if (!target.exists()) {
                target.mkdirs();
            }
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(source, child), new File(target, child));
                }
            }
        } else {
            copyFile(source, target);
        }
    }
	
}
