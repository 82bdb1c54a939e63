/*
 * Calls three helpers directly, each against a freshly started host home: the renderer installer,
 * the request debug logger and the logger property description. Host.start and Host.stop bracket
 * every test, and each test gets its own CS from Host.newCS, so values set on the request do not
 * carry over between tests.
 */
package com.oracle.wcs.data.migrationnew.processors.db.setup.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Common.CS;

import com.ralbevex.cs.core.properties.Description;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.wcsites.support.filters.LoggerPropDesc;

import standin.Host;

/** The helpers the host calls directly, through their public calls on the stand-in host. */
class HostHelpersTest {

    @TempDir
    Path home;

    private CS ics;

    @BeforeEach
    void start() throws Exception {
        Host.start(home);
        ics = Host.newCS();
    }

    @AfterEach
    void stop() {
        Host.stop();
    }

    @Test
    void rendererLandsInSitesBesideDefaultBase() {
        RendererHandler.installJavascriptRenderer(ics);

        // The renderer is expected as unpacked files in cs/sites/renderer under the home, with no
        // renderer.zip left behind.
        Path sites = home.resolve("cs/sites");
        assertTrue(Files.isRegularFile(sites.resolve("renderer/renderer.js")));
        assertTrue(Files.isRegularFile(sites.resolve("renderer/index.html")));
        assertFalse(Files.exists(sites.resolve("renderer.zip")));
    }

    @Test
    void debugLogsEachVariableAndHeader() {
        Logger logger = Logger.getLogger("oracle.wcsites.ocm.migration");
        List<String> messages = new ArrayList<String>();
        // Collects each record's raw message text; getMessage returns it without formatting
        // parameters, so the checks below compare exact strings.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is removed in finally so it stops collecting even if debug throws.
        logger.addHandler(handler);
        try {
            ics.SetVar("PubName", "MySite");
            ics.SetVar("cid", "42");
            ((CS.Request) ics.getManager().iRequestObject).headers.put("Accept", "text/html");

            DebugICS.debug(ics);
        } finally {
            logger.removeHandler(handler);
        }

        // Each variable must be logged as "Variable Name:<name>:<value>", and each header in the
        // same form with "Header Name".
        assertTrue(messages.contains("Variable Name:PubName:MySite"), messages.toString());
        assertTrue(messages.contains("Variable Name:cid:42"), messages.toString());
        assertTrue(messages.contains("Header Name:Accept:text/html"), messages.toString());
    }

    @Test
    void loggerDescriptionUnderItsListName() {
        LoggerPropDesc descriptions = new LoggerPropDesc();
        List<Description> all = new ArrayList<Description>();
        // forEach walks the descriptions; collecting them lets the test check both how many there
        // are and what they contain.
        descriptions.forEach(all::add);

        assertEquals("logger-config.xml", descriptions.name());
        // Exactly one description is expected: the filter logger with default level INFO in the
        // Loggers category.
        assertEquals(1, all.size());
        assertEquals("oracle.wcsites.support.filter", all.get(0).getName());
        assertEquals("INFO", all.get(0).getDefaultValue());
        assertEquals("Loggers", all.get(0).getCategory());
    }
}
