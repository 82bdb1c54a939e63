/*
 * Models a site page read from JSON for translation, keeping only the text-bearing parts of each
 * component. Jackson fills a Page, and for every entry in componentInstances it builds a
 * Component. That Component's setData turns the raw JSON map into a typed ComponentData subclass
 * chosen by the component's type, or into null when the type has no translatable fields or all of
 * them are empty. removeNullComponents then drops the components left with null data.
 * PageTranslated holds the same shape with untyped component values, and Properties carries
 * page-level text used by both page classes.
 */
package oracle.wcsites.support.filters;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only a container: all state lives in the static nested classes, so Jackson can create each of
 * them without an outer instance.
 */
public class TranslationJobSitePage
{
  /**
   * Page as read from source JSON; componentInstances maps each component key to a Component whose
   * data has already been typed by setData during parsing.
   */
  public static class Page
  {
    public Properties properties;
    public HashMap<String, Component> componentInstances;

    public Page()
    {
    }

    public Properties getProperties()
    {
      return properties;
    }

    public void setProperties(Properties val)
    {
      properties = val;
    }

    /**
     * Needs componentInstances to have been set, because the map is never created here; a page
     * parsed without it throws NullPointerException on these accessors.
     */
    public Object getComponentInstance(String key)
    {
      return componentInstances.get(key);
    }

    public void setComponentInstance(String key, Component val)
    {
      componentInstances.put(key, val);
    }

    /**
     * Removes entries whose Component has null data, which is what setData leaves for non-object
     * data, unlisted types and all-empty content. Entries whose value is itself null are left in
     * place. Keys are collected first and removed in a second loop because removing from a HashMap
     * while iterating its entrySet throws ConcurrentModificationException. Example: {"a":
     * paragraph with text, "b": component of type "scs-divider"} keeps only "a".
     */
    public void removeNullComponents()
    {
      if(componentInstances != null)
      {
        List<String> listOfKeysToRemove = new ArrayList<>();
        
        // create list of components to remove
        for(Map.Entry<String, Component> entry:componentInstances.entrySet())
        {
          Component component = entry.getValue();
          if(component != null)
          {
            String key = entry.getKey();
            if(component.data == null)
            {
              // collect the key
              listOfKeysToRemove.add(key);
            }
          }
        }
       
        // remove the components
        for(String key: listOfKeysToRemove)
          componentInstances.remove(key);
      }
    }
  }

  /**
   * Translated counterpart of Page: component values are plain Objects, so any parsed JSON value
   * or typed object can be stored, and Java serialization of the page works only if those stored
   * values are serializable too.
   */
  public static class PageTranslated implements Serializable
  {
    private static final long serialVersionUID = 1L;
    public Properties properties;
    public HashMap<String, Object> componentInstances;

    public PageTranslated()
    {
    }

    public Properties getProperties()
    {
      return properties;
    }

    public void setProperties(Properties val)
    {
      properties = val;
    }

    public Object getComponentInstance(String key)
    {
      return componentInstances.get(key);
    }

    public void setComponentInstance(String key, Object val)
    {
      componentInstances.put(key, val);
    }

    /**
     * Returns the field itself, so changes made through the returned map change this page.
     */
    public Map getComponentInstances()
    {
      return componentInstances;
    }
  }

  /**
   * One component instance: id and type come straight from JSON, while data is replaced by a typed
   * object derived from type.
   */
  public static class Component
  {
    public String id;
    /**
     * WRITE_ONLY lets Jackson read type from input but omits it when a Component is serialized, so
     * output carries only id and data.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    public String type;
    public Object data;

    public String getId()
    {
      return id;
    }

    public void setId(String val)
    {
      id = val;
    }

    public String getType()
    {
      return type;
    }

    public void setType(String val)
    {
      type = val;
    }

    public Object getData()
    {
      return data;
    }

    /**
     * Jackson calls this setter for the "data" property, passing a LinkedHashMap when the JSON
     * value is an object. The map is written back to a JSON string and re-read into the class
     * chosen by type, which keeps only that class's fields. type must already be set; when Jackson
     * drives it, "type" has to come before "data" in the input, otherwise type.equals throws
     * NullPointerException. Example: type "scs-button" with {"title":"Go","text":"","style":"x"}
     * yields an ScsButton with title "Go" and text "", and style is dropped.
     */
    public void setData(Object val) throws Exception
    {
      String mapAsJson = new ObjectMapper().writeValueAsString(val);

      // Only JSON objects arrive as LinkedHashMap; strings, arrays, numbers and null all take the
      // else branch and clear data.
      if(val instanceof LinkedHashMap)
      {
        if(type.equals("scs-paragraph"))
        {
          ScsParagraph paragraph = new ScsParagraph();
          paragraph = (TranslationJobSitePage.ScsParagraph)
                      parseJSON(paragraph, mapAsJson);
          data = paragraph;
        }
        else if(type.equals("scs-title"))
        {
          ScsTitle title = new ScsTitle();
          title = (TranslationJobSitePage.ScsTitle)
                  parseJSON(title, mapAsJson);
          data = title;
        }
        else if(type.equals("scs-button"))
        {
          ScsButton button = new ScsButton();
          button = (TranslationJobSitePage.ScsButton)
                   parseJSON(button, mapAsJson);
          data = button;
        }
        else if(type.equals("scs-inline-text"))
        {
          ScsInlineText inlineText = new ScsInlineText();
          inlineText = (TranslationJobSitePage.ScsInlineText)
                       parseJSON(inlineText, mapAsJson);
          data = inlineText;
        }
        else if(type.equals("scs-inline-image"))
        {
          ScsInlineImage inlineImage = new ScsInlineImage();
          inlineImage = (TranslationJobSitePage.ScsInlineImage)
                        parseJSON(inlineImage, mapAsJson);
          data = inlineImage;
        }
        else if(type.equals("scs-contentsearch"))
        {
          ScsContentSearch contentSearch = new ScsContentSearch();
          contentSearch =
                (TranslationJobSitePage.ScsContentSearch)parseJSON(contentSearch, mapAsJson)
            ;
          data = contentSearch;
        }
        else if(type.equals("scs-image"))
        {
          ScsImage image = new ScsImage();
          image = (TranslationJobSitePage.ScsImage)parseJSON(image, mapAsJson);
          data = image;
        }
        else if(type.equals("scs-gallery"))
        {
          ScsGallery gallery = new ScsGallery();
          gallery = (TranslationJobSitePage.ScsGallery)parseJSON(gallery, mapAsJson);
          data = gallery;
        }
        else if(type.equals("scs-gallerygrid"))
        {
          ScsGalleryGrid galleryGrid = new ScsGalleryGrid();
          galleryGrid =
                (TranslationJobSitePage.ScsGalleryGrid)parseJSON(galleryGrid, mapAsJson)
            ;
          data = galleryGrid;
        }
        else if(type.equals("scs-socialbar"))
        {
          ScsSocialBar contentList = new ScsSocialBar();
          contentList = (TranslationJobSitePage.ScsSocialBar)
                      parseJSON(contentList, mapAsJson);
          data = contentList;
        }
        else if(type.equals("scs-app"))
        {
          ScsApp app = new ScsApp();
          app = (TranslationJobSitePage.ScsApp)parseJSON(app, mapAsJson);
          data = app;
        }
        else if(type.equals("scs-sectionlayout"))
        {
          ScsSectionLayout sectionLayout = new ScsSectionLayout();
          sectionLayout =
                (TranslationJobSitePage.ScsSectionLayout)parseJSON(sectionLayout, mapAsJson)
            ;
          data = sectionLayout;
        }
        else if(type.equals("scs-contentlist"))
        {
          ScsContentList contentList = new ScsContentList();
          contentList = (TranslationJobSitePage.ScsContentList)
                      parseJSON(contentList, mapAsJson);
          data = contentList;
        }
        else if(type.equals("scs-component"))
        {
          // nestedComponents are Components again, so each nested entry passes through this same
          // setData and is typed by its own type.
          ScsComponent component = new ScsComponent();
          component = (TranslationJobSitePage.ScsComponent)parseJSON(component
                                                                    , mapAsJson);
          data = component;
        }
        else if(type.equals("scs-document"))
        {
          ScsDocument document = new ScsDocument();
          document = (TranslationJobSitePage.ScsDocument)parseJSON(document
                                                                  , mapAsJson);
          data = document;
        }
        else
        {
          // types without translatable data
          data = null;
        }
      }
      else
      {
        data = null;
      }
    }

    /**
     * Returns a new instance of obj's runtime class parsed from data; obj only supplies the class.
     * Unknown properties are ignored, so extra JSON fields never fail the parse. An empty string
     * in place of the whole object parses to null.
     */
    private static Object parseJSON(Object obj, String data) throws Exception
    {
      if(obj == null)
        return null;
      
      String encoding = "UTF-8";
      String errorFileName = "";

      ObjectMapper mapper = new ObjectMapper();
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);    
      ObjectReader reader = mapper.readerFor(obj.getClass());

      // JsonParseException, JsonMappingException and UnsupportedEncodingException are all
      // IOException subclasses, so they must be caught before it. Each is rethrown as a plain
      // Exception whose message is a key and whose cause is the original.
      try
      {
        obj = reader.readValue(data.getBytes(encoding));
      }
      catch(JsonParseException e)
      { 
      throw new Exception("csScsJsonParseError", e);
      }
      catch(JsonMappingException e)
      {
        throw new Exception("csScsJsonMappingError", e);
      }
      catch(UnsupportedEncodingException e)
      {
        throw new Exception("csScsUnsupportedEncodingError", e);
      }
      catch(IOException e)
      {
        throw new Exception("csScsIOError", e);
      }
      catch(ClassCastException e)
      {
        throw new Exception("csScsJsonMappingError", e);
      }

        // an object without any non-empty field counts as no data
        String dataString = TranslationJobsUtils.convertJsonDataToString(obj, encoding);

        // Serializing with empty values omitted gives "{}" when every field is null or empty, for
        // example an ScsParagraph whose userText is "". Such objects become null so that
        // removeNullComponents drops them. A null parse result serializes as "null", not "{}", and
        // stays null.
        if(dataString.equals("{}")){
            obj=null;
        }


      return obj;
    }
  }

  /**
   * Section layout text: nls settings plus one TabData per tab, keyed in tabData; like Page,
   * getTabData and setTabData need the map to have been set.
   */
  public static class ScsSectionLayout extends ComponentData
  {
    public CustomSettingsData customSettingsData;
    public HashMap<String, TabData> tabData;

    public ScsSectionLayout()
    {
    }

    public CustomSettingsData getCustomSettingsData()
    {
      return customSettingsData;
    }

    public void setCustomSettingsData(CustomSettingsData val)
    {
      customSettingsData = val;
    }

    public Object getTabData(String key)
    {
      return tabData.get(key);
    }

    public void setTabData(String key, TabData val)
    {
      tabData.put(key, val);
    }
  }

  /**
   * Content list text: the previous, next and lazy-load labels, alongside nls settings.
   */
  public static class ScsContentList extends ComponentData
  {
    public CustomSettingsData customSettingsData;
    public String prevLabel;
    public String nextLabel;
    public String lazyLoadClickText;

    public ScsContentList()
    {
    }

    public CustomSettingsData getCustomSettingsData()
    {
      return customSettingsData;
    }

    public void setCustomSettingsData(CustomSettingsData val)
    {
      customSettingsData = val;
    }

    public String getPrevLabel()
    {
      return prevLabel;
    }

    public void setPrevLabel(String val)
    {
      prevLabel = val;
    }

    public String getNextLabel()
    {
      return nextLabel;
    }

    public void setNextLabel(String val)
    {
      nextLabel = val;
    }

    public String getLazyLoadClickText()
    {
      return lazyLoadClickText;
    }

    public void setLazyLoadClickText(String val)
    {
      lazyLoadClickText = val;
    }
  }

  /**
   * Custom component: nls settings plus child components, each parsed as a full Component.
   */
  public static class ScsComponent extends ComponentData
  {
    public CustomSettingsData customSettingsData;
    public ArrayList<Component> nestedComponents;


    public ScsComponent()
    {
    }

    public CustomSettingsData getCustomSettingsData()
    {
      return customSettingsData;
    }

    public void setCustomSettingsData(CustomSettingsData val)
    {
      customSettingsData = val;
    }

    public ArrayList<Component> getNestedComponents()
    {
      return nestedComponents;
    }

    public void setNestedComponents(ArrayList<Component> val)
    {
      nestedComponents = val;
    }
  }

  /**
   * Images are ImageItems, so each one carries the four ScsImage text fields plus id and link;
   * ScsGalleryGrid and ScsGallery use the same shape.
   */
  public static class ScsSocialBar extends ComponentData
  {
    public ArrayList<ImageItem> images;

    public ScsSocialBar()
    {
    }

    public ArrayList<ImageItem> getImages()
    {
      return images;
    }

    public void setImages(ArrayList<ImageItem> val)
    {
      images = val;
    }
  }

  public static class ScsGalleryGrid extends ComponentData
  {
    public ArrayList<ImageItem> images;

    public ScsGalleryGrid()
    {
    }

    public ArrayList<ImageItem> getImages()
    {
      return images;
    }

    public void setImages(ArrayList<ImageItem> val)
    {
      images = val;
    }
  }

  public static class ScsApp extends ComponentData
  {
    public CustomSettingsData customSettingsData;

    public ScsApp()
    {
    }

    public CustomSettingsData getCustomSettingsData()
    {
      return customSettingsData;
    }

    public void setCustomSettingsData(CustomSettingsData val)
    {
      customSettingsData = val;
    }
  }

  public static class ScsGallery extends ComponentData
  {
    public ArrayList<ImageItem> images;

    public ScsGallery()
    {
    }

    public ArrayList<ImageItem> getImages()
    {
      return images;
    }

    public void setImages(ArrayList<ImageItem> val)
    {
      images = val;
    }
  }

  /**
   * Extends ScsImage, so a parsed item has altText, title, description and caption as well as id
   * and link, read the same way as a single image.
   */
  public static class ImageItem extends ScsImage
  {
    public String id;
    public String link;

    public ImageItem()
    {
    }

    public String getId()
    {
      return id;
    }

    public void setId(String val)
    {
      id = val;
    }

    public String getLink()
    {
      return link;
    }

    public void setLink(String val)
    {
      link = val;
    }
  }

  /**
   * Text fields of an image; also the base of ImageItem.
   */
  public static class ScsImage extends ComponentData
  {
    public String altText;
    public String title;
    public String description;
    public String caption;

    public ScsImage()
    {
    }

    public String getAltText()
    {
      return altText;
    }

    public void setAltText(String val)
    {
      altText = val;
    }

    public String getTitle()
    {
      return title;
    }

    public void setTitle(String val)
    {
      title = val;
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription(String val)
    {
      description = val;
    }

    public String getCaption()
    {
      return caption;
    }

    public void setCaption(String val)
    {
      caption = val;
    }
  }

  public static class ScsContentSearch extends ComponentData
  {
    public String placeholderText;

    public ScsContentSearch()
    {
    }

    public String getPlaceholderText()
    {
      return placeholderText;
    }

    public void setPlaceholderText(String val)
    {
      placeholderText = val;
    }
  }

  /**
   * The underscore names map directly to the JSON keys attr_alt and attr_title through both the
   * fields and the accessors, with no annotations.
   */
  public static class ScsInlineImage extends ComponentData
  {
    public String attr_alt;
    public String attr_title;

    public ScsInlineImage()
    {
    }

    public String getAttr_alt()
    {
      return attr_alt;
    }

    public void setAttr_alt(String val)
    {
      attr_alt = val;
    }

    public String getAttr_title()
    {
      return attr_title;
    }

    public void setAttr_title(String val)
    {
      attr_title = val;
    }
  }


  /**
   * This class and the other field-less subclasses below are never built by setData, so their
   * components always end with null data.
   */
  public static class ScsYoutube extends ComponentData
  {

    public ScsYoutube()
    {
    }


  }

  public static class ScsSpacer extends ComponentData
  {

    public ScsSpacer()
    {
    }


  }

  public static class ScsVideo extends ComponentData
  {

    public ScsVideo()
    {
    }

  }

  public static class ScsSlot extends ComponentData
  {

    public ScsSlot()
    {
    }

  }

  public static class ScsMap extends ComponentData
  {


    public ScsMap()
    {
    }



  }

  public static class ScsOpaInterview extends ComponentData
  {


    public ScsOpaInterview()
    {
    }


  }

  public static class ScsComponentGroup extends ComponentData
  {


    public ScsComponentGroup()
    {
    }


  }

  /**
   * innerHTML is kept as one raw string; any markup inside it is not parsed.
   */
  public static class ScsInlineText extends ComponentData
  {
    public String innerHTML;

    public ScsInlineText()
    {
    }

    public String getInnerHTML()
    {
      return innerHTML;
    }

    public void setInnerHTML(String val)
    {
      innerHTML = val;
    }
  }

  public static class ScsButton extends ComponentData
  {
    public String title;
    public String text;

    public ScsButton()
    {
    }

    public String getTitle()
    {
      return title;
    }

    public void setTitle(String val)
    {
      title = val;
    }

    public String getText()
    {
      return text;
    }

    public void setText(String val)
    {
      text = val;
    }
  }

  public static class ScsDivider extends ComponentData
  {

    public ScsDivider()
    {
    }
  }

  /**
   * A paragraph's only translatable field is userText.
   */
  public static class ScsParagraph extends ComponentData
  {
    public String userText;

    public ScsParagraph()
    {
    }

    public String getUserText()
    {
      return userText;
    }

    public void setUserText(String val)
    {
      userText = val;
    }
  }

  public static class ScsDocument extends ComponentData
  {
    public String documentTitle;

    public ScsDocument()
    {
    }

    public String getDocumentTitle()
    {
      return documentTitle;
    }

    public void setDocumentTitle(String val)
    {
      documentTitle = val;
    }
  }

  public static class ScsTitle extends ComponentData
  {
    public String userText;

    public ScsTitle()
    {
    }

    public String getUserText()
    {
      return userText;
    }

    public void setUserText(String val)
    {
      userText = val;
    }
  }

  /**
   * Page-level text. The fields are package-private, so Jackson reaches them through the public
   * getters and setters; Serializable lets PageTranslated be serialized with it.
   */
  public static class Properties  implements Serializable 
  {    private static final long serialVersionUID = 1L;
    
    public Properties()
    {
    }
    String title;
    String pageDescription;
    String keywords;
    String header;
    String footer;
    public String getTitle()
    {
      return title;
    }

    public void setTitle(String val)
    {
      title = val;
    }

    public String getPageDescription()
    {
      return pageDescription;
    }

    public void setPageDescription(String val)
    {
      pageDescription = val;
    }

    public String getKeywords()
    {
      return keywords;
    }

    public void setKeywords(String val)
    {
      keywords = val;
    }

    public String getHeader()
    {
      return header;
    }

    public void setHeader(String val)
    {
      header = val;
    }

    public String getFooter()
    {
      return footer;
    }

    public void setFooter(String val)
    {
      footer = val;
    }
  }

  /**
   * nls is typed as Object, so Jackson fills it with generic maps, lists and strings, and its
   * nested structure passes through unchanged.
   */
  public static class CustomSettingsData
  {
    public CustomSettingsData()
    {
    }

    public Object nls;

    public Object getNls()
    {
      return nls;
    }

    public void setNls(Object val)
    {
      nls = val;
    }
  }

  /**
   * Holds a single tab's label inside ScsSectionLayout.tabData.
   */
  public static class TabData
  {
    public String label;

    public TabData()
    {
    }

    public String getLabel()
    {
      return label;
    }

    public void setLabel(String val)
    {
      label = val;
    }
  }



  /**
   * Common base type of every typed component class; it adds no fields of its own.
   */
  public static class ComponentData
  {

    public ComponentData()
    {
    }
  }
}
