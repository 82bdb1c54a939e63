/*
 * Measures an image file and writes a scaled copy, recording the source byte size plus source and
 * target dimensions and aspect labels. All the work runs in the constructor through createThumb;
 * the getters then just return the recorded fields and ignore their format argument. Any exception
 * during construction is logged, not thrown, so fields left at 0 or null show which step did not
 * complete.
 */
package oracle.wcsites.support.filters;

import COM.FutureTense.Mobility.Image.ImageOptimizationException;
import COM.FutureTense.Mobility.Image.OptimizedImageResponse;

import com.ralbevex.mobility.image.impl.DefaultTargetImageProperties;
import com.ralbevex.mobility.image.impl.ImagePercentScaler;

import java.awt.Image;
import java.io.File;
import java.nio.file.Path;

import javax.swing.ImageIcon;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class Thumbnail {

    private long sourceSize = 0;
    private int sourceHeight = 0;
    private int sourceWidth = 0;
    private String sourceAspect = null;

    private int targetHeight = 0;
    private int targetWidth = 0;
    private String targetAspect = null;

    private static Log getLog(){                
            return LogFactory.getLog("oracle.wcsites.support.filter");
   }
  
    
    /**
     * maxPixelSize is the length the longer source side should shrink to; targetFileType picks
     * between scaling and only recording the size.
     */
    public Thumbnail(String originalPath, String targetPath, int maxPixelSize, String targetFileType ) {
       
        try {
        	createThumb(originalPath, targetPath, maxPixelSize, targetFileType);
        } 	
        catch(Exception exception) {
        	getLog().error("Thumbnail failed",exception);
        }
    }

    public int getTargetWidth(String format) {
        return this.targetWidth;
    }

    public int getTargetHeight(String format) {
        return this.targetHeight;
    }

    public String getTargetAspect(String format) {
        return this.targetAspect;
    }

    public int getSourceWidth(String format) {
        return this.sourceWidth;
    }

    public int getSourceHeight(String format) {
        return this.sourceHeight;
    }

    public long getSourceSize(String format) {
        return this.sourceSize;
    }

    public String getSourceAspect(String format) {
        return this.sourceAspect;
    }

    
    public void createThumb(String originalPath, String targetPath, int maxPixelSize, String targetFileType) {
    	// Only these exact lowercase types are scaled; anything else, such as "PNG" or "bmp",
    	// records only the file size. A null type makes the switch throw, and the constructor logs
    	// that.
    	switch(targetFileType) {
            case "jpg":
            case "gif":
            case "png":
            case "wbmp":
            case "jpeg":
            			try {       		
            				Image sourceImage = new ImageIcon(originalPath).getImage();
            				this.sourceSize = new File(originalPath).length();
            				this.sourceHeight = sourceImage.getHeight(null);
            				this.sourceWidth = sourceImage.getWidth(null);
            				// The label is "horiz" when width is greater than height and "vert"
            				// otherwise, square images included.
            				this.sourceAspect = (sourceWidth > sourceHeight) ? "horiz" : "vert";
            				// Dropping the reference lets the decoded source image be reclaimed
            				// before the scaler reads the file again.
            				sourceImage = null;
            			
         		    // Scale percentage so the longer side fits maxPixelSize, clamped to 1..99
         		    int factor = (int) (100 * (double) maxPixelSize / (double) Math.max(sourceHeight, sourceWidth));
         		   // A 2000x1000 source with maxPixelSize 150 gives (int)(100*150/2000) = 7, so
         		   // 7%. A source already within the limit would exceed 99 and is clamped, so it
         		   // is still reduced. A zero-size source divides to infinity, which casts to a
         		   // large int and also clamps to 99.
         		   if(factor < 1) {
         			   factor = 1;
         		   } else if(factor > 99) {
         			   factor = 99;
         		   }
         		  DefaultTargetImageProperties imageProp = new DefaultTargetImageProperties();
         		   // The factor is handed over as a string under "targetsize"; the same properties
         		   // object goes both to the scaler's constructor and to the call below.
         		   imageProp.put("targetsize", String.valueOf(factor)); 
         		  
               	      ImagePercentScaler imageScaler = new ImagePercentScaler(imageProp);
               	     
               	      OptimizedImageResponse imageResp = imageScaler.getOptimizedImage(nioPath.get(originalPath), nioPath.get(targetPath), imageProp);
               	      // A null response logs a warning and leaves the target fields at 0 and null
               	      // while keeping the source values.
               	      if(null != imageResp) {
               	    	  Path targetFile = imageResp.getOptimizedImageFile();
               	     

              				// Target dimensions are measured from the file that was written
              				// instead of being computed from the factor, so any rounding done by
              				// the scaler shows up here.
              				Image targetImage = new ImageIcon(targetFile.toString()).getImage();
              				this.targetHeight = targetImage.getHeight(null);
              				this.targetWidth = targetImage.getWidth(null);
              				this.targetAspect = (targetWidth > targetHeight) ? "horiz" : "vert";
              				targetImage = null;
              				
               	      } else {
               	    	  getLog().warn("File:"+originalPath+" is not supported to create Thumbnail");
               	      }
         
            			} catch(ImageOptimizationException exp) {
            				// Only ImageOptimizationException is handled here; other exceptions
            				// propagate to the constructor's catch.
            				getLog().error(exp.toString()+",for file sourcePath:"+originalPath+", targetPath:"+targetPath+" error:"+exp.getMessage());
            			}
            			    
            		break;          				
            	default:
            		try {   
            			// File.length returns 0 for a missing file rather than throwing, so a bad
            			// path records a size of 0.
            			this.sourceSize = new File(originalPath).length();
            		} catch(Exception exp) {
            		   getLog().error(exp.toString()+",for file sourcePath:"+originalPath+", targetPath:"+targetPath+" error:"+exp.getMessage());
            		}
            		break;
            } // end switch
            
    } // end createThumb
}
