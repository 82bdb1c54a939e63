/*
 * Converts between JSON text and objects with Jackson and maps each failure to an Exception whose
 * message is a key. Reading ignores unknown properties. Writing can omit null and empty values,
 * which Component.parseJSON uses to tell whether a parsed object has any content.
 */
package oracle.wcsites.support.filters;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class TranslationJobsUtils
{
  public TranslationJobsUtils()
  {
  }


  /**
   * Uses obj only for its runtime class, so obj must not be null.
   */
  public static Object parseJSON(Object obj, String data, String encoding)  throws Exception
  {return  parseJSON(obj.getClass(),data,encoding);
    }
    /**
     * Returns a fresh object of objClass. Unlike Component.parseJSON, it does not accept an empty
     * string as null, and the rethrown exceptions carry only the message key.
     */
    public static Object parseJSON(Class objClass, String data, String encoding)  throws Exception{
    Object obj = null;
    ObjectMapper OBJECT_MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                                              false);
    ObjectReader reader = OBJECT_MAPPER.readerFor(objClass);
                                                   
    try
    {
      obj = reader.readValue(getBytes(data, encoding));
    }
    
    catch(JsonParseException e)
    { 
    throw new Exception("csScsJsonParseError" );
    }
    catch(JsonMappingException e)
    {
      throw new Exception("csScsJsonMappingError" );
    }
    catch(UnsupportedEncodingException e)
    {
      throw new Exception("csScsUnsupportedEncodingError" );
    }
    catch(IOException e)
    {
      throw new Exception("csScsIOError" );
    }
    catch(ClassCastException cce)
    {
      throw new Exception("csScsJsonMappingError" );  
    } 
    return obj;

  }

  /**
   * Omits empty values by default: an ScsButton with title "Go" and text "" becomes
   * {"title":"Go"}.
   */
  public static String convertJsonDataToString(Object data, String encoding) throws Exception
  {
    return convertJsonDataToString(data, encoding, true);
  }


  /**
   * When excludeNonEmpty is true, null values and empty strings, collections and maps are omitted;
   * when false, every field is written, nulls included. The bytes from writeJSON are then decoded
   * with the given encoding.
   */
  public static String convertJsonDataToString(Object data, String encoding,
                                               boolean excludeNonEmpty) throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    String jsonString  = null;
    try
    {
      baos = writeJSON(data, excludeNonEmpty);
      jsonString = baos.toString(encoding);
    }
    catch(IOException ie)
    {
      throw new Exception("csScsUnableToConvertJsonToString" );
    }
    return jsonString;

  }

  /**
   * Sets up a new mapper on every call, so the inclusion setting never carries over between calls.
   */
  private static ByteArrayOutputStream writeJSON(Object obj, boolean excludeNonEmpty) throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    ObjectMapper mapper = new ObjectMapper();
    if(excludeNonEmpty)
    {
      mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
    }

    ObjectWriter writer = mapper.writer();
    try
    {
      writer.writeValue(baos, obj);
    }
    catch(JsonGenerationException e)
    {
      throw new Exception("csScsJsonGenerationError", e);
    }
    catch(JsonMappingException e)
    {
      throw new Exception("csScsJsonMappingError", e);
    }
    catch(IOException e)
    {
      throw new Exception("csScsIOError", e);
    }
    return baos;
  }
  
  /**
   * A null or empty encoding falls back to the platform default charset; an unknown encoding name
   * throws UnsupportedEncodingException.
   */
  public static byte[] getBytes(String str, String encoding) throws UnsupportedEncodingException {
    byte [] retByte = null;
    if(encoding != null && encoding.length() > 0){
      retByte = str.getBytes(encoding);
    } else {
      retByte = str.getBytes();
    }
    return retByte;
}
}
