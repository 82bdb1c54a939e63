/*
 * Implements a flex-asset filter that takes an image stored in one input attribute, copies it to a
 * local file, builds four resized renditions next to that file, and stores them as derived
 * attribute data. It also stores the original's extension, MIME type, byte size, height, width
 * and, optionally, an aspect value. Every argument is either a configured attribute name or a
 * pixel limit read from the FTValList; the private getters turn names into identifiers through the
 * filter environment and throw AssetException when a required one is missing. filterAsset does the
 * work for each asset, while describeDerivedAttributes, getDependencies and getLegalArguments
 * declare the outputs, dependencies and argument keys. replicateArguments and checkArguments carry
 * argument values over to a replicated asset type, and the only shared state is the static logger
 * and the static list of attribute-naming keys filled at class load.
 */
package oracle.wcsites.support.filters;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;

import com.openmarket.basic.interfaces.AssetException;
import com.openmarket.basic.interfaces.IListBasic;
import com.openmarket.gator.interfaces.IFilter;
import com.openmarket.gator.interfaces.IFilterDependencies;
import com.openmarket.gator.interfaces.IFilterDescription;
import com.openmarket.gator.interfaces.IFilterEnvironment;
import com.openmarket.gator.interfaces.IFilterableAssetInstance;
import com.openmarket.xcelerate.interfaces.IReplicate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import oracle.sites.nio.nioPath;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * filter to create image renditions and main image details from an image attribute.
 */

public class ImageRenditions implements IFilter {
    /**
     * Argument keys double as their own labels: getLegalArguments maps each key to itself, and
     * every getter looks its value up under these exact strings, so renaming one changes which
     * configured value is found.
     */
    private static final String      ARG_INPUTATTR_NAME                = "Input attribute name";

    /**
     * Keys for the four maximum pixel sizes, parsed as int by getInputMaxDim1 to 4 and handed to
     * the matching Thumbnail; they are left out of ATTRIBUTE_NAME_ARGUMENTS, so checkArguments
     * never checks them.
     */
    private static final String      ARG_MAX_PIXEL_SIZE1_NAME          = "Enter maximum pixel size 1";
    private static final String      ARG_MAX_PIXEL_SIZE2_NAME          = "Enter maximum pixel size 2";
    private static final String      ARG_MAX_PIXEL_SIZE3_NAME          = "Enter maximum pixel size 3";
    private static final String      ARG_MAX_PIXEL_SIZE4_NAME          = "Enter maximum pixel size 4";

    /**
     * Keys naming the four rendition attributes; rendition n is written to a file whose name ends
     * in _n and is stored under the attribute named by key n.
     */
    private static final String      ARG_OUTPUTATTR1_NAME               = "Output 1 attribute name";
    private static final String      ARG_OUTPUTATTR2_NAME               = "Output 2 attribute name";
    private static final String      ARG_OUTPUTATTR3_NAME               = "Output 3 attribute name";
    private static final String      ARG_OUTPUTATTR4_NAME               = "Output 4 attribute name";

    /**
     * Keys naming the attributes that receive details of the original image; all except the aspect
     * key are required, because their getters throw when the value is missing.
     */
    private static final String      ARG_MAIN_HEIGHT_ATTR              = "Output attribute for Main Height";
    private static final String      ARG_MAIN_WIDTH_ATTR               = "Output attribute for Main Width";
    private static final String      ARG_MAIN_FILE_TYPE                = "Output attribute for Main File Type";
    private static final String      ARG_MAIN_FILE_EXT                 = "Output attribute for Main File Extension";
    private static final String      ARG_MAIN_FILE_SIZE                = "Output attribute for Main File Size";
    private static final String      ARG_IMAGE_ASPECT_ATTR             = "Output attribute for image aspect";

    /**
     * A collection of the argument names that specify the names of flex asset attributes in the Gator tool.
     */
    private static Collection        ATTRIBUTE_NAME_ARGUMENTS          = new ArrayList();
    /**
     * One logger shared by all instances and by the static helpers fileFromFTVAL and
     * getFTVALBlobFromFile.
     */
    private static final Log         log                               = LogFactory
                                                                               .getLog("oracle.wcsites.support.filter");

    /**
     * Accessor for logger object.
     *
     * @return Log
     */
    private static Log getLog() {
        return log;
    }

    /**
     * constructor
     * @param configurationParameters FTValList
     */
    public ImageRenditions(FTValList configurationParameters) {
        // The configuration is read only for this debug message and nothing from it is kept, so
        // every filter call takes its settings from the args passed to that call.
        String inputAttrName = configurationParameters.getValString(ARG_INPUTATTR_NAME);
        getLog().debug("Instantiating Imaging Filter running on " + new Date() + (inputAttrName == null ? "" : " for attribute named " + inputAttrName));
    }

    /**
     * dummy method since there is no gui for editing filter arguments
     * @param env IFilterEnvironment
     * @param filterIdentifier String
     * @param defTypeName String
     * @param args FTValList
     * @return String
     * @throws AssetException AssetException
     */
    public String getFilterEditURL(IFilterEnvironment env, String filterIdentifier, String defTypeName, FTValList args)
        throws AssetException {
        return null;
    }

    /**
     * given an asset instance and an input attribute name,
     * generate four thumbnails mapping to the output attributes 1 to 4
     * and store the main image's type, extension, size, height, width and aspect
     * @param env IFilterEnvironment
     * @param filterIdentifier String
     * @param args FTValList
     * @param assetInstance IFilterableAssetInstance
     * @throws AssetException AssetException
     */
    public void filterAsset(IFilterEnvironment env, String filterIdentifier, FTValList args, IFilterableAssetInstance assetInstance)
        throws AssetException {
        // This local variable hides the static field but refers to the same logger object.
        Log log = getLog();
        log.debug("Filtering asset using Imaging filter");
        // All arguments are resolved before the asset is touched, so a missing or non-numeric
        // required argument throws AssetException before any file is written or any derived value
        // is added.
        String inAttrId = getInputAttrID(env, args);

        // Example: a configured value of "200" becomes 200, while "200px" or " 200"
        // (Integer.parseInt does not trim) makes the getter throw.
        int maxPixelSize1 = getInputMaxDim1(args);
        int maxPixelSize2 = getInputMaxDim2(args);
        int maxPixelSize3 = getInputMaxDim3(args);
        int maxPixelSize4 = getInputMaxDim4(args);

        String outputAttrID1 = getOutputAttrID1(env, args);
        String outputAttrID2 = getOutputAttrID2(env, args);
        String outputAttrID3 = getOutputAttrID3(env, args);
        String outputAttrID4 = getOutputAttrID4(env, args);

        String mainFileType = getMainType(env, args);
        String mainFileExt = getMainExt(env, args);
        String mainFileSize = getMainSize(env, args);
        String mainHeight = getMainHeight(env, args);
        String mainWidth = getMainWidth(env, args);
        // aspect can be null because its argument is optional; the aspect value is then skipped at
        // the end of the method.
        String aspect = getAspect(env, args);

        // Each logged line shows the raw configured value and, in parentheses, the identifier or
        // number it resolved to, which helps spot a name that did not resolve.
        if (log.isDebugEnabled()) {
            StringBuffer bf = new StringBuffer("Imaging filter parameters:");
            bf.append("\n\t").append(ARG_INPUTATTR_NAME).append('=').append(args.getValString(ARG_INPUTATTR_NAME)).append(" (")
                .append(inAttrId).append(')');
            bf.append("\n\t").append(ARG_MAX_PIXEL_SIZE1_NAME).append('=').append(args.getValString(ARG_MAX_PIXEL_SIZE1_NAME)).append(" (")
                .append(maxPixelSize1).append(')');
            bf.append("\n\t").append(ARG_MAX_PIXEL_SIZE2_NAME).append('=').append(args.getValString(ARG_MAX_PIXEL_SIZE2_NAME)).append(" (")
                .append(maxPixelSize2).append(')');
            bf.append("\n\t").append(ARG_MAX_PIXEL_SIZE3_NAME).append('=').append(args.getValString(ARG_MAX_PIXEL_SIZE3_NAME)).append(" (")
                .append(maxPixelSize3).append(')');
            bf.append("\n\t").append(ARG_MAX_PIXEL_SIZE4_NAME).append('=').append(args.getValString(ARG_MAX_PIXEL_SIZE4_NAME)).append(" (")
                .append(maxPixelSize4).append(')');
            bf.append("\n\t").append(ARG_OUTPUTATTR1_NAME).append('=').append(args.getValString(ARG_OUTPUTATTR1_NAME)).append(" (").append(outputAttrID1)
                .append(')');
            bf.append("\n\t").append(ARG_OUTPUTATTR2_NAME).append('=').append(args.getValString(ARG_OUTPUTATTR2_NAME)).append(" (").append(outputAttrID2)
                .append(')');
            bf.append("\n\t").append(ARG_OUTPUTATTR3_NAME).append('=').append(args.getValString(ARG_OUTPUTATTR3_NAME)).append(" (").append(outputAttrID3)
                .append(')');
            bf.append("\n\t").append(ARG_OUTPUTATTR4_NAME).append('=').append(args.getValString(ARG_OUTPUTATTR4_NAME)).append(" (").append(outputAttrID4)
                .append(')');
            bf.append("\n\t").append(ARG_MAIN_HEIGHT_ATTR).append('=').append(args.getValString(ARG_MAIN_HEIGHT_ATTR)).append(" (").append(mainHeight)
                .append(')');
            bf.append("\n\t").append(ARG_MAIN_WIDTH_ATTR).append('=').append(args.getValString(ARG_MAIN_WIDTH_ATTR)).append(" (").append(mainWidth)
                .append(')');
            bf.append("\n\t").append(ARG_MAIN_FILE_TYPE).append('=').append(args.getValString(ARG_MAIN_FILE_TYPE)).append(" (").append(mainFileType)
                .append(')');
            bf.append("\n\t").append(ARG_MAIN_FILE_EXT).append('=').append(args.getValString(ARG_MAIN_FILE_EXT)).append(" (").append(mainFileExt)
                .append(')');
            bf.append("\n\t").append(ARG_MAIN_FILE_SIZE).append('=').append(args.getValString(ARG_MAIN_FILE_SIZE)).append(" (").append(mainFileSize)
                .append(')');
            bf.append("\n\t").append(ARG_IMAGE_ASPECT_ATTR).append('=').append(args.getValString(ARG_IMAGE_ASPECT_ATTR)).append(" (").append(aspect)
                .append(')');
            log.debug(bf);
        }

        // inAttrId comes from env.getAttributeIdentifier and selects the attribute list holding
        // the uploaded image.
        IListBasic inAttr = assetInstance.getAttribute(inAttrId);

        // An absent or empty input attribute leaves the asset without any derived values from this
        // filter and raises no error.
        if (inAttr == null || !inAttr.hasData()) {
            assetInstance.getAssetID();
        } else { 
        	
        	try {     	   	
        	   
        	   //detect the original filetype
        	   String urlval = inAttr.getValue("urlvalue"); 
        	   
        	   // FileType is given the stored url value and the ICS context; the extension it
        	   // yields drives both the local copy's suffix and the rendition file names.
        	   FileType filetype = new FileType(urlval, env.getICS());
        	   
        	   String ext = filetype.getFileext();
        	   // Extension and MIME type are added before any file work, using the identifiers
        	   // resolved from the main-detail arguments.
        	   assetInstance.addDerivedDataValue(filterIdentifier, mainFileExt, ext);
        	      	        	   
        	   String originalMimeType = filetype.getMimetype();
        	   assetInstance.addDerivedDataValue(filterIdentifier, mainFileType, originalMimeType);
        	   
        	   // The upload's raw bytes are copied to a local file so that Thumbnail can work from
        	   // a path on disk.
        	   FTVAL fileContents = inAttr.getFileContents("urlvalue"); 
        	   
        	   String originalPath = fileFromFTVAL(fileContents, ext);
        	   // nioPath.get turns the returned string into a Path so its parent directory can be
        	   // taken.
        	   Path orig_path = nioPath.get(originalPath);
        	   
        	   // Renditions go into the same directory as the local copy of the original.
        	   String originalImgDir = orig_path.getParent().toString();
        	   // One generated ID is the shared base of all rendition names; for example, an ID of
        	   // 123 with extension png gives 123_1.png through 123_4.png.
        	   String targetFileName = env.getICS().genID(true);
        	   String targetFileName1 = targetFileName + "_1";
        	   String targetFileName2 = targetFileName + "_2";
        	   String targetFileName3 = targetFileName + "_3";
        	   String targetFileName4 = targetFileName + "_4";
        	   
        	   // With a null extension the names are left without any suffix.
        	   if (ext!=null) {
        		   targetFileName  = targetFileName + "."  + ext;
        		   targetFileName1 = targetFileName1 + "." + ext;
        		   targetFileName2 = targetFileName2 + "." + ext;
        		   targetFileName3 = targetFileName3 + "." + ext;
        		   targetFileName4 = targetFileName4 + "." + ext;
        	   }
        	   
        	   log.debug("the generated filenames are: " + targetFileName1 + ", " 
        			   + targetFileName2 + ", " + targetFileName3 +  ", " + targetFileName4);
        	   
        	   //renditions are written next to the exported original
        	   String targetPath1 = Utilities.fileName(originalImgDir, targetFileName1);   	   
        	   // Utilities.fileName joins the directory and each rendition name into its full
        	   // path.
        	   String targetPath2 = Utilities.fileName(originalImgDir, targetFileName2);
        	   String targetPath3 = Utilities.fileName(originalImgDir, targetFileName3);
        	   String targetPath4 = Utilities.fileName(originalImgDir, targetFileName4);
        	  
        	   //create a Thumbnail object for each rendition size
        	   Thumbnail thumbnail1 = new Thumbnail(originalPath, targetPath1, maxPixelSize1, ext);
        	   // Each Thumbnail is built from the same source with its own target path and maximum
        	   // size, and a file must exist at that path afterwards because the switch below
        	   // reads the four targets back as blobs.
        	   Thumbnail thumbnail2 = new Thumbnail(originalPath, targetPath2, maxPixelSize2, ext);
        	   Thumbnail thumbnail3 = new Thumbnail(originalPath, targetPath3, maxPixelSize3, ext);
        	   Thumbnail thumbnail4 = new Thumbnail(originalPath, targetPath4, maxPixelSize4, ext);
        	   
        	   
        	   // These dimension lookups run only when debug logging is on; they report the
        	   // original and each rendition file.
        	   if ( log.isDebugEnabled() ) {
        		   StringBuffer b = new StringBuffer("Thumbnails generated - files to be called ").append(targetPath1);
        		   b.append(", " + targetPath2).append(", " + targetPath3).append(", " + targetPath4);
        		   b.append('\n').append("Height of orig: ").append(thumbnail1.getSourceHeight(originalPath)).append(" Width of orig: ").append(thumbnail1.getSourceWidth(originalPath));
        		   b.append('\n').append("Height of thumb1: ").append(thumbnail1.getTargetHeight(targetPath1)).append(" Width of thumb1: ").append(thumbnail1.getTargetWidth(targetPath1));
        		   b.append('\n').append("Height of thumb2: ").append(thumbnail2.getTargetHeight(targetPath2)).append(" Width of thumb2: ").append(thumbnail2.getTargetWidth(targetPath2));
        		   b.append('\n').append("Height of thumb3: ").append(thumbnail3.getTargetHeight(targetPath3)).append(" Width of thumb3: ").append(thumbnail3.getTargetWidth(targetPath3));
        		   b.append('\n').append("Height of thumb4: ").append(thumbnail4.getTargetHeight(targetPath4)).append(" Width of thumb4: ").append(thumbnail4.getTargetWidth(targetPath4));
        		   log.debug(b);
        	   }    
        	  

        	   //only supported image types get the rendition files attached
    		   switch (ext) {
    		   	   // Only these five extensions have their renditions attached; any other
    		   	   // extension, such as bmp or tiff, matches the empty default and attaches none,
    		   	   // although the detail values below are still written.
    		   	   case "gif": case "jpg": case "jpeg": case "png": case "wbmp":
    		   		   
    		   		   // getFTVALBlobFromFile wraps the file, and a rendition whose blob is null
    		   		   // or empty is skipped rather than stored, so one failed size does not block
    		   		   // the others.
    		   		   FTVAL thumbContents1 = getFTVALBlobFromFile(targetPath1);
    		   		   if (null != thumbContents1 && thumbContents1.getBlob().length > 0) {
    		   			   // Stores rendition 1 under output attribute 1 with its file name, no
    		   			   // text value, its bytes, and a blob directory that Utilities.getBLOBDir
    		   			   // derives from the file name.
    		   			   assetInstance
    		   			   .addDerivedDataValue(
    		   					   filterIdentifier, outputAttrID1,
    		   					   targetFileName1,
    		   					   null, thumbContents1,
    		   					   Utilities.getBLOBDir(targetFileName1));
    		   		   }
    		   		   
    		   		   // Same steps as rendition 1, for the second size and output attribute 2.
    		   		   FTVAL thumbContents2 = getFTVALBlobFromFile(targetPath2);
    		   		   if (null != thumbContents2 && thumbContents2.getBlob().length > 0) {
    		   			   assetInstance
    		   			   .addDerivedDataValue(
    		   					   filterIdentifier, outputAttrID2,
    		   					   targetFileName2,
    		   					   null, thumbContents2,
    		   					   Utilities.getBLOBDir(targetFileName2));
    		   		   }
    		   		   
    		   		   // Same steps as rendition 1, for the third size and output attribute 3.
    		   		   FTVAL thumbContents3 = getFTVALBlobFromFile(targetPath3);
    		   		   if (null != thumbContents3 && thumbContents3.getBlob().length > 0) {
    		   			   assetInstance
    		   			   .addDerivedDataValue(
    		   					   filterIdentifier, outputAttrID3,
    		   					   targetFileName3,
    		   					   null, thumbContents3,
    		   					   Utilities.getBLOBDir(targetFileName3));
    		   		   }
    		   		   
    		   		   // Same steps as rendition 1, for the fourth size and output attribute 4.
    		   		   FTVAL thumbContents4 = getFTVALBlobFromFile(targetPath4);
    		   		   if (null != thumbContents4 && thumbContents4.getBlob().length > 0) {
    		   			   assetInstance
    		   			   .addDerivedDataValue(
    		   					   filterIdentifier, outputAttrID4,
    		   					   targetFileName4,
    		   					   null, thumbContents4,
    		   					   Utilities.getBLOBDir(targetFileName4));
    		   		   }
    		   		   
    		   	   default :
        	   }
    		   
        	   // The output attributes are checked only after the renditions were added; a null
        	   // list for any of them throws AssetException, which stops the method before the
        	   // size, height, width and aspect values are written.
        	   IListBasic outAttr1 = assetInstance.getAttribute(outputAttrID1);
        	   if (outAttr1 == null) {
        		   throw new AssetException("outputWidth attribute " + args.getValString(ARG_OUTPUTATTR1_NAME) + " (attribute id =" + outputAttrID1 + ") could not be read");
        	   }
        	   
        	   IListBasic outAttr2 = assetInstance.getAttribute(outputAttrID2);
        	   if (outAttr2 == null) {
        		   throw new AssetException("outputWidth attribute " + args.getValString(ARG_OUTPUTATTR2_NAME) + " (attribute id =" + outputAttrID2 + ") could not be read");
        	   }
        	   
        	   IListBasic outAttr3 = assetInstance.getAttribute(outputAttrID3);
        	   if (outAttr3 == null) {
        		   throw new AssetException("outputWidth attribute " + args.getValString(ARG_OUTPUTATTR3_NAME) + " (attribute id =" + outputAttrID3 + ") could not be read");
        	   }
        	   
        	   IListBasic outAttr4 = assetInstance.getAttribute(outputAttrID4);
        	   if (outAttr4 == null) {
        		   throw new AssetException("outputWidth attribute " + args.getValString(ARG_OUTPUTATTR4_NAME) + " (attribute id =" + outputAttrID4 + ") could not be read");
        	   }
        	   
        	   log.debug("Updating original asset with derived data");

        	   // Size, height and width are measured through thumbnail1 with originalPath passed
        	   // explicitly, and are stored as decimal strings; for example, a height of 480 is
        	   // stored as "480".
        	   String originalSize = Long.toString(thumbnail1.getSourceSize(originalPath));
        	   assetInstance.addDerivedDataValue(filterIdentifier, mainFileSize, originalSize);
        	   String originalHeight = Integer.toString(thumbnail1.getSourceHeight(originalPath));
        	   assetInstance.addDerivedDataValue(filterIdentifier, mainHeight, originalHeight);
        	   String originalWidth = Integer.toString(thumbnail1.getSourceWidth(originalPath));
        	   assetInstance.addDerivedDataValue(filterIdentifier, mainWidth, originalWidth);
        	   // The aspect value is taken from the first rendition file, not from the original,
        	   // and is written only when the aspect argument was configured.
        	   if (aspect != null) {
                   String targetAspect = thumbnail1.getTargetAspect(targetPath1);        		   
                   assetInstance.addDerivedDataValue(filterIdentifier, aspect,  targetAspect);
        	   }
        	   // The local copy of the original and the renditions are no longer needed.
        	   for (String filePath : new String[] {originalPath, targetPath1, targetPath2, targetPath3, targetPath4}) {
        		   new File(filePath).delete();
        	   }

        	   } catch (NoSuchFieldException exception) { 
        	   // A NoSuchFieldException raised inside the try is wrapped in an AssetException that
        	   // carries the exception text.
        	   throw new AssetException("Unexpected exception querying list in Imaging.filterAsset(): "
        			   + exception.toString(), false);
        	   }
        }
    }

    /**
     * add the derived data attributes the filter will create.
     * update output attributes 1 to 4 and the main image detail attributes
     */
    public void describeDerivedAttributes(IFilterEnvironment env, String filterIdentifier, FTValList args, String defTypeName, String groupDefTypeName,
        IFilterDescription description) throws AssetException {

        // Registers every attribute this filter writes; each getter already throws for a missing
        // argument, so these null checks guard only against getAttributeIdentifier returning null,
        // except for aspect, whose getter itself returns null when unset.
        String outputAttr1 = getOutputAttrID1(env, args);
        if (outputAttr1 != null) {
            description.addAttribute(filterIdentifier, outputAttr1, false, true);
        }
        
        String outputAttr2 = getOutputAttrID2(env, args);
        if (outputAttr2 != null) {
            description.addAttribute(filterIdentifier, outputAttr2, false, true);
        }
        
        String outputAttr3 = getOutputAttrID3(env, args);
        if (outputAttr3 != null) {
            description.addAttribute(filterIdentifier, outputAttr3, false, true);
        }
        
        String outputAttr4 = getOutputAttrID4(env, args);
        if (outputAttr4 != null) {
            description.addAttribute(filterIdentifier, outputAttr4, false, true);
        }

        String mainHeight = getMainHeight(env, args);
        if (mainHeight != null) {
            description.addAttribute(filterIdentifier, mainHeight, false, true);
        }
        
        String mainWidth = getMainWidth(env, args);
        if (mainWidth != null) {
            description.addAttribute(filterIdentifier, mainWidth, false, true);
        }        

        String mainFileType = getMainType(env, args);
        if (mainFileType != null) {
            description.addAttribute(filterIdentifier, mainFileType, false, true);
        }
 
        String mainExt = getMainExt(env, args);
        if (mainExt != null) {
            description.addAttribute(filterIdentifier, mainExt, false, true);
        }

        String mainSize = getMainSize(env, args);
        if (mainSize != null) {
            description.addAttribute(filterIdentifier, mainSize, false, true);
        }
        
        String aspect = getAspect(env, args);
        if (aspect != null) {
            description.addAttribute(filterIdentifier, aspect, false, true);
        }
    }

    /**
     * make sure this asset is updated whenever the input attr or any output attribute updates
     */
    public void getDependencies(IFilterEnvironment env, String filterIdentifier, FTValList args, String defTypeName, String groupDefTypeName,
        IFilterDependencies dependencies) throws AssetException {

        // Only the input attribute and the four rendition attributes are registered with
        // addExistsToDeps under the environment's attribute type; the main-detail and aspect
        // attributes are not registered here.
        String inputAttrId = getInputAttrID(env, args);

        String outputAttrId1 = getOutputAttrID1(env, args);
        String outputAttrId2 = getOutputAttrID2(env, args);
        String outputAttrId3 = getOutputAttrID3(env, args);
        String outputAttrId4 = getOutputAttrID4(env, args);

        if (inputAttrId != null) {
            dependencies.addExistsToDeps(env.getAttributeType(), inputAttrId);
        }

        if (outputAttrId1 != null) {
            dependencies.addExistsToDeps(env.getAttributeType(), outputAttrId1);
        }

        if (outputAttrId2 != null) {
            dependencies.addExistsToDeps(env.getAttributeType(), outputAttrId2);
        }

        if (outputAttrId3 != null) {
            dependencies.addExistsToDeps(env.getAttributeType(), outputAttrId3);
        }
        
        if (outputAttrId4 != null) {
            dependencies.addExistsToDeps(env.getAttributeType(), outputAttrId4);
        }
    }

    /**
     * set up the list of the arguments the filter expects
     * @param env IFilterEnvironment
     * @param filterIdentifier String
     * @return FTValList
     * @throws AssetException AssetException
     */
    public FTValList getLegalArguments(IFilterEnvironment env, String filterIdentifier)
        throws AssetException {
        // Each key maps to itself, and the set must match the keys the getters read, or a
        // configured value would never be found.
        FTValList args = new FTValList();

        args.setValString(ARG_INPUTATTR_NAME, ARG_INPUTATTR_NAME);

        args.setValString(ARG_MAX_PIXEL_SIZE1_NAME, ARG_MAX_PIXEL_SIZE1_NAME);
        args.setValString(ARG_MAX_PIXEL_SIZE2_NAME, ARG_MAX_PIXEL_SIZE2_NAME);
        args.setValString(ARG_MAX_PIXEL_SIZE3_NAME, ARG_MAX_PIXEL_SIZE3_NAME);
        args.setValString(ARG_MAX_PIXEL_SIZE4_NAME, ARG_MAX_PIXEL_SIZE4_NAME);

        args.setValString(ARG_OUTPUTATTR1_NAME, ARG_OUTPUTATTR1_NAME);
        args.setValString(ARG_OUTPUTATTR2_NAME, ARG_OUTPUTATTR2_NAME);
        args.setValString(ARG_OUTPUTATTR3_NAME, ARG_OUTPUTATTR3_NAME);
        args.setValString(ARG_OUTPUTATTR4_NAME, ARG_OUTPUTATTR4_NAME);

        args.setValString(ARG_MAIN_HEIGHT_ATTR, ARG_MAIN_HEIGHT_ATTR);        
        args.setValString(ARG_MAIN_WIDTH_ATTR, ARG_MAIN_WIDTH_ATTR);
        args.setValString(ARG_MAIN_FILE_TYPE, ARG_MAIN_FILE_TYPE);
        args.setValString(ARG_MAIN_FILE_EXT, ARG_MAIN_FILE_EXT);
        args.setValString(ARG_MAIN_FILE_SIZE, ARG_MAIN_FILE_SIZE);
        args.setValString(ARG_IMAGE_ASPECT_ATTR, ARG_IMAGE_ASPECT_ATTR);
        
        return args;
    }

    /**
     * dummy method. there are no literal legal values for the filter arguments
     * @param env IFilterEnvironment
     * @param filterIdentifier String
     * @param defTypeName String
     * @return String[]
     * @throws AssetException AssetException
     */
    public String[] getArgumentLegalValues(IFilterEnvironment env, String filterIdentifier, String defTypeName)
        throws AssetException {
        // No fixed set of allowed values is offered for any argument.
        return null;
    }

    /**
     * duplicate the filter arguments for a replicated asset type.
     * @param env IFilterEnvironment
     * @param filterIdentifier String
     * @param filterArguments FTValList
     * @param replicateObject IReplicate
     * @return FTValList
     * @throws AssetException AssetException
     */
    public FTValList replicateArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject)
        throws AssetException {
        // Copies every argument, not just attribute names: each non-null value is passed to
        // getNewAssetNameForNewAssetType with the source attribute type, and the old value is kept
        // when that call returns null. For example, an output name Thumb mapped to Thumb_copy is
        // stored as Thumb_copy under the same key, while a pixel size such as 200 goes through the
        // same lookup.
        Log log = getLog();
        String srcAssetType = env.getAttributeType();
        FTValList result = new FTValList();
        for (Enumeration keys = filterArguments.keys(); keys.hasMoreElements();) {
            String basicAssetFieldName = (String) keys.nextElement();
            String flexAssetAttrName = filterArguments.getValString(basicAssetFieldName);
            if (flexAssetAttrName != null) {
                String newFlexAssetAttrName = replicateObject.getNewAssetNameForNewAssetType(flexAssetAttrName, srcAssetType);
                if (log.isDebugEnabled()) {
                    StringBuilder msg = new StringBuilder("  Handling basic asset field named ");
                    msg.append(basicAssetFieldName).append(".  Source flex asset attribute name is ").append(flexAssetAttrName).append(".  ");
                    if (flexAssetAttrName.equals(newFlexAssetAttrName)) {
                        msg.append("Filtered asset will use the same flex attribute name.");
                    } else {
                        msg.append("Filtered asset will use the name ").append(newFlexAssetAttrName).append(".");
                    }
                    log.debug(msg);
                }
                if (newFlexAssetAttrName != null) {
                    flexAssetAttrName = newFlexAssetAttrName;
                }
            }
            // Null values are copied as null, so every key of the input list appears in the
            // result.
            result.setValString(basicAssetFieldName, flexAssetAttrName);
        }
        return result;
    }

    /**
     * is the replicated input attr valid in the target system
     * @param env IFilterEnvironment
     * @param filterIdentifier String
     * @param filterArguments FTValList
     * @param replicateObject IReplicate
     * @throws AssetException AssetException
     */
    public void checkArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject)
        throws AssetException {
        // Only the keys in ATTRIBUTE_NAME_ARGUMENTS are checked, so pixel sizes are skipped, and
        // any name left unset, such as a missing aspect value, is skipped by the null test.
        String attrType = env.getAttributeType();
        for (Iterator it = ATTRIBUTE_NAME_ARGUMENTS.iterator(); it.hasNext();) {
            String attrName = filterArguments.getValString((String) it.next());
            if (attrName != null) {
                replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), attrName, attrType);
            }
        }
    }
    /** 
     * get arguments
     * @param args
     * @return int
     * @throws AssetException
     */
    private int getInputMaxDim1(FTValList args) throws AssetException {
        // Required argument: a missing value and one that is not a plain base-10 int both become
        // AssetException; zero and negative values parse without error and are passed on
        // unchanged.
        String value = args.getValString(ARG_MAX_PIXEL_SIZE1_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE1_NAME + "' is null.");
        }
        try {
            int result = Integer.parseInt(value);
            return result;
        } catch (NumberFormatException n) {
            throw new AssetException("Illegal argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE1_NAME + "' is set to an invalid value:" + value + " "
                + n.toString());
        }
    }

    /**
     * Same rules as getInputMaxDim1, applied to the second pixel size.
     */
    private int getInputMaxDim2(FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAX_PIXEL_SIZE2_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE2_NAME + "' is null.");
        }
        try {
            int result = Integer.parseInt(value);
            return result;
        } catch (NumberFormatException n) {
            throw new AssetException("Illegal argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE2_NAME + "' is set to an invalid value:" + value + " "
                + n.toString());
        }
    }
    
    /**
     * Same rules as getInputMaxDim1, applied to the third pixel size.
     */
    private int getInputMaxDim3(FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAX_PIXEL_SIZE3_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE3_NAME + "' is null.");
        }
        try {
            int result = Integer.parseInt(value);
            return result;
        } catch (NumberFormatException n) {
            throw new AssetException("Illegal argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE3_NAME + "' is set to an invalid value:" + value + " "
                + n.toString());
        }
    }
    
    /**
     * Same rules as getInputMaxDim1, applied to the fourth pixel size.
     */
    private int getInputMaxDim4(FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAX_PIXEL_SIZE4_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE4_NAME + "' is null.");
        }
        try {
            int result = Integer.parseInt(value);
            return result;
        } catch (NumberFormatException n) {
            throw new AssetException("Illegal argument: Imaging filter argument '" + ARG_MAX_PIXEL_SIZE4_NAME + "' is set to an invalid value:" + value + " "
                + n.toString());
        }
    }

    /**
     * Turns the configured attribute name into an identifier through the environment; a missing
     * argument throws, while whatever getAttributeIdentifier returns for an unknown name is passed
     * back unchanged.
     */
    private String getInputAttrID(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_INPUTATTR_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_INPUTATTR_NAME + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }
    
    /**
     * The rendition and main-detail getters follow the same pattern: the argument is required, and
     * its value is resolved through env.getAttributeIdentifier.
     */
    private String getOutputAttrID1(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_OUTPUTATTR1_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_OUTPUTATTR1_NAME + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }

    private String getOutputAttrID2(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_OUTPUTATTR2_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_OUTPUTATTR2_NAME + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }
    
    private String getOutputAttrID3(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_OUTPUTATTR3_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_OUTPUTATTR3_NAME + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }
    
    private String getOutputAttrID4(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_OUTPUTATTR4_NAME);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_OUTPUTATTR4_NAME + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }

    private String getMainType(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAIN_FILE_TYPE);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAIN_FILE_TYPE + "' is null.");
        }        
        return env.getAttributeIdentifier(value);
    }
    
    private String getMainExt(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAIN_FILE_EXT);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAIN_FILE_EXT + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }
    
    private String getMainSize(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAIN_FILE_SIZE);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAIN_FILE_SIZE + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }

    private String getMainHeight(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAIN_HEIGHT_ATTR);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAIN_HEIGHT_ATTR + "' is null.");
        }
        return env.getAttributeIdentifier(value);
    }

    private String getMainWidth(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_MAIN_WIDTH_ATTR);
        if (value == null) {
            throw new AssetException("Missing argument: Imaging filter argument '" + ARG_MAIN_WIDTH_ATTR + "' is null.");
        }        
        return env.getAttributeIdentifier(value);
    }
    
    /**
     * This is the only optional argument: an unset aspect name yields null instead of an
     * exception, and filterAsset and describeDerivedAttributes treat that null as no aspect
     * attribute.
     */
    private String getAspect(IFilterEnvironment env, FTValList args) throws AssetException {
        String value = args.getValString(ARG_IMAGE_ASPECT_ATTR);
        if (value == null) {
            return null;
        }
        return env.getAttributeIdentifier(value);
    }

    static {
        // Runs at class load after ATTRIBUTE_NAME_ARGUMENTS has been created, since its
        // initializer appears earlier in the source; the list holds all attribute-naming keys and
        // no pixel-size keys, which checkArguments relies on.
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_INPUTATTR_NAME);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_OUTPUTATTR1_NAME);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_OUTPUTATTR2_NAME);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_OUTPUTATTR3_NAME);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_OUTPUTATTR4_NAME);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_HEIGHT_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_WIDTH_ATTR);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_FILE_TYPE);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_FILE_EXT);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_MAIN_FILE_SIZE);
        ATTRIBUTE_NAME_ARGUMENTS.add(ARG_IMAGE_ASPECT_ATTR);
    }
    /**
     * write the contents of an FTVAL to a temporary file with the given extension.
     * @param contents FTVAL
     * @param ext String
     * @return String path of the written file
     * @throws AssetException AssetException
     */
    private static String fileFromFTVAL(FTVAL contents, String ext) throws AssetException {
        // Writes the FTVAL's bytes to a path made from the temp file's absolute path minus its
        // last three characters plus ext; if that path ended in tmp and ext were png, /dir/x.tmp
        // would become /dir/x.png. The bytes go to that derived path; the created temp file itself
        // is deleted.
        OutputStream out = null;
        InputStream in = null;  
        try {
        	in = contents.getStream(); 
        	int count;
        	Path tempFile = Utilities.createTempFile(true);
        	String absolutePath = tempFile.toAbsolutePath().toString();
        	Files.delete(tempFile);
        	StringBuffer buffer = new StringBuffer(absolutePath.substring(0, absolutePath.length() - 3));        	
        	buffer.append(ext);
        	String outputPath = buffer.toString();
        	Path outputFile = nioPath.get(outputPath);        	
        	out = Files.newOutputStream(outputFile); 
        	// Copies in 8 KiB chunks until read signals the end of the stream.
        	byte[] chunk = new byte[ 8 * 1024 ];  
        	while ((count = in.read(chunk))>0) {
        	    out.write(chunk, 0, count);  // save the bytes
        	}
        	// Closing here, before returning, completes the file on disk before Thumbnail reads
        	// the path; the finally block closes again and also covers the failure path.
        	if (null != in) {
        	   IOUtils.closeQuietly(in);  // no longer need me
        	}
        	if (null != out) {
        	   IOUtils.closeQuietly(out);  // no longer need me
        	}        	
        	
        	return outputPath;
        	
        } catch (Exception exception) {
        	// Any exception, such as a NullPointerException when the stream is null or an I/O
        	// error, is reported as AssetException with the cause's text.
        	throw new AssetException("Exception getting file from FTVAL in Imaging filter: " + exception);
        } finally {
        	if ( out != null ) {
        		try {out.close();} catch ( IOException phooey ) {getLog().error("Failure closing fileoutputstream in Imaging filter", phooey);}
        	}
        	if ( null != in ) {
        		try {in.close();} catch ( Exception ex ) {getLog().error("Failure closing inputstream in Imaging filter");}
        	}
        }
    }

    /**
     * read a file and return an FTVAL object   
     * @param fileAndExt
     * @return FTVAL object representing a BLOB of the file
     */
    private static FTVAL getFTVALBlobFromFile (String fileAndExt) {    	
    	// Builds a one-entry FTValList, stores the file there as a BLOB under the key x, and
    	// returns that entry; filterAsset checks the result for null and for an empty byte array
    	// before storing it.
    	FTValList list = new FTValList(1);
    	list.setValBLOBFile("x", fileAndExt); 
    	return list.getVal("x");
    }
    
    /**
     * Currently does nothing.
     */
    private void getFileDetails() {
    	
    }
    
    /**
     * Currently does nothing.
     */
    private void createRenditions() {
    	
    }

}
