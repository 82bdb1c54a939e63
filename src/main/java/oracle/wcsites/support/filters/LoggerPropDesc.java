/*
 * Publishes a single property description for the filters' logger name, with default level INFO
 * under the "Loggers" category. It is exposed as an iteration-only list under the name
 * logger-config.xml.
 */
package oracle.wcsites.support.filters;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LoggerPropDesc implements DescriptionList {

  public static final String LOG_NAME = "oracle.wcsites.support.filter";

  private static List list = new ArrayList();

  static {
      list.add( new Description(LOG_NAME,
              "This is logger used by the FirstSite filters.",
              "INFO", "Loggers"));

  }

  @Override
  public Iterator iterator() {
    // The unmodifiable view stops callers from removing the shared static entry through the
    // returned iterator.
    return Collections.unmodifiableList(list).iterator();
  }

  @Override
  public String name() {
    return "logger-config.xml";
  }

}
