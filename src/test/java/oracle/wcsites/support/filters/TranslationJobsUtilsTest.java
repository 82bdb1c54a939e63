/*
 * Checks that parsing page JSON into a TranslationJobSitePage.Page and writing it back keeps only
 * text meant for translation. It also checks that unparseable input fails with the message key
 * csScsJsonParseError.
 */
package oracle.wcsites.support.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TranslationJobsUtilsTest {

    @Test
    void pageKeepsOnlyTranslatableText() throws Exception {
        String json = "{\"properties\":{\"pageLayout\":\"L1\",\"title\":\"Home\"},\"componentInstances\":{"
                + "\"c1\":{\"type\":\"scs-paragraph\",\"id\":\"p\",\"data\":{\"userText\":\"Hello\",\"style\":\"x\"}},"
                + "\"c2\":{\"type\":\"scs-divider\",\"data\":{\"a\":1}}}}";
        TranslationJobSitePage.Page page = (TranslationJobSitePage.Page) TranslationJobsUtils.parseJSON(
                new TranslationJobSitePage.Page(), json, "UTF-8");
        page.removeNullComponents();
        // The expected output drops pageLayout, the style field and c1's type, and c2 disappears
        // entirely.
        assertEquals("{\"properties\":{\"title\":\"Home\"},\"componentInstances\":{\"c1\":{\"id\":\"p\","
                + "\"data\":{\"userText\":\"Hello\"}}}}", TranslationJobsUtils.convertJsonDataToString(page, "UTF-8"));
    }

    @Test
    void badJsonGivesParseErrorKey() {
        // Exception.class accepts any subclass, so only the message pins down the failure.
        Exception e = assertThrows(Exception.class,
                () -> TranslationJobsUtils.parseJSON(new TranslationJobSitePage.Page(), "{x", "UTF-8"));
        assertEquals("csScsJsonParseError", e.getMessage());
    }
}
