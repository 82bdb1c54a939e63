/*
 * Derives a group label, an extension and a MIME type from a file name, all computed once in the
 * constructor. The constructor stores the raw name and maps the text after the last dot to a fixed
 * group label. It also keeps that same text as the extension, and gets the MIME type from the
 * content-type lookup, with a fallback mapping when that lookup has no answer. Every setter is
 * private, so an instance never changes after construction.
 */
package oracle.wcsites.support.filters;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.util.BlobUtil;
import com.oracle.wcs.data.migrationnew.util.MigrationJobUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
	Class FileType derives the file group, extension and MIME type of a file name.
*/
public class FileType {
	
	  private static final Log log = LogFactory.getLog("oracle.wcsites.support.filter");
	 
	   private String filegroup;
	   private String mimetype;
	   private String filename;
	   private String fileext;
	   
	   /**
	    * inval must be non-null, since every helper calls methods on it; ics is used only for the
	    * MIME lookup and is not kept.
	    */
	   public FileType(String inval, ICS ics) {
		   
		setFilename(inval);
		setFileGroup(getFileGroup(inval)); 
		// Unlike the other setters, this one receives the whole name and extracts the extension
		// itself through getExt.
		setFileext(inval);
		setMimetype(getMime(inval, ics));
		
		   }  
	
		 public String getFileGroup() {
			    return filegroup;
			  }
		
		 private void setFileGroup(String filegroup) {
			    this.filegroup = filegroup;
		}
		 
		 public String getFilename() {
			    return filename;
			  }

		 
		 private void setFilename(String filename) {
			    this.filename = filename;
		}
		 
		 public String getFileext() {
			    return fileext;
			  }

		 
		 private void setFileext(String fileext) {
			    this.fileext = getExt(fileext);
		}
		 
		 public String getMimetype() {
			    return mimetype;
			  }
		 
		 private void setMimetype(String mimetype) {
			    this.mimetype = mimetype;
		}
		 
		private String getFileGroup(String fileName){
			 int length = fileName.length(); 
			 // With no dot, lastIndexOf gives -1, so dotIndex is 0 and the whole name is treated
			 // as the extension; for "report.final.DOC" dotIndex is 13 and ext is "DOC". A
			 // trailing dot gives an empty extension, which lands in "Unknown filetype".
			 int dotIndex =  fileName.lastIndexOf(".")+1;
			 String ext = fileName.substring(dotIndex,length);
			 String group;
			 // Only the extensions listed here map to a named group.
			 if (ext.equalsIgnoreCase("DOC"))
			 	group ="Word Document";
			 else if (ext.equalsIgnoreCase("xls"))
			 	group ="Excel Spreadsheet";
			 else if (ext.equalsIgnoreCase("pdf"))
			 	group = "PDF";
			 else if (ext.equalsIgnoreCase("HTML"))
				 group = "HTML";
			 else if (ext.equalsIgnoreCase("gif"))
				 group = "GIF";
			 else if (ext.equalsIgnoreCase("swf"))
				 group = "Flash";
			 else if (ext.equalsIgnoreCase("jpg"))
				 group = "JPG";
			 else if (ext.equalsIgnoreCase("psd"))
				 group = "Photoshop";
			 else if (ext.equalsIgnoreCase("ppt"))
				 group = "PowerPoint Presentation";
			 else if (ext.equalsIgnoreCase("mov"))
				 group = "Quicktime Movie";
			 else 
				 group = "Unknown filetype";
			 
			 return group;
			 
		 }
		 
		 
		 /**
		  * Uses the same extraction as getFileGroup but keeps the original case, so "a.Pdf" stores
		  * "Pdf".
		  */
		 private String getExt(String fileName){
			 int length = fileName.length(); 
			 int dotIndex =  fileName.lastIndexOf(".")+1;
			 String ext = fileName.substring(dotIndex,length);
			 return ext;
		 }

		 
		 /*
		    Determine what the MIME type is for this file name.
		      */
		     private String getMime (String fileName, ICS ics){
		    	// Primary : check on Content type table to find MIME 
		
		    	 String mimeType = BlobUtil.getContentTypeFromName(ics,fileName.toLowerCase());
		    	 
		    	 // The fallback runs only when the content-type lookup's answer contains
		    	 // "unknown". It receives the name in its original case, while the first lookup
		    	 // was given the lowercased name.
		    	 if(mimeType.contains("unknown"))				    	
		    	 {
					/* Case : mimeType is unknown for the file extension,
						                     fall back to the migration utility's mapping  */
							
					mimeType = MigrationJobUtil.getMimeType(fileName);
				}				
				log.debug("getMime reports:" + fileName +" mapping in MimeType table: " + mimeType);
		    	return mimeType;
		    	 
		    	 
		     }
	   } // end
