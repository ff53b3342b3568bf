/*
 * Checks XmlUtil parsing and navigation: child lookup by name and attribute, trimmed text, integer
 * children with a default, entity decoding and attribute maps. It also checks that repeated
 * getDocumentBuilder calls return one shared builder. Finally, parseFileLogged must log at ERROR
 * and wrap a missing-file IOException in UtilException2.
 */
package com.fenvetra.ee.util;

import static org.junit.Assert.*;

import com.fenvetra.ee.util.logging.SimpleLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The sample holds two item children, one padded with spaces, a numeric and a non-numeric
     * child, and an escaped ampersand, so each helper meets its edge case.
     */
    private static final String XML = "<config version=\"2\"><item name=\"a\">one</item><item name=\"b\"> two </item>"
            + "<count>12</count><bad>x1</bad><note>fish &amp; chips</note></config>";

    @Test
    public void parsesAndNavigatesASmallDocument() throws Exception {
        Element root = XmlUtil.parseString(XML).getDocumentElement();
        List<Element> items = XmlUtil.getChildElements(root, "item");
        assertEquals(2, items.size());
        // " two " comes back as "two", showing that element text is trimmed.
        assertEquals("two", XmlUtil.getElementText(items.get(1)));
        assertEquals("b", XmlUtil.getChildElementByAttribute(root, "item", "name", "b").getAttribute("name"));
        assertEquals(12, XmlUtil.getChildIntOrDefault(root, "count", -5));
        // "x1" is not an integer, so the default -5 is returned instead of an exception.
        assertEquals(-5, XmlUtil.getChildIntOrDefault(root, "bad", -5));
        assertEquals("fish & chips", XmlUtil.getChildText(root, "note"));
        Map<String, String> attrs = XmlUtil.getAllAttributes(root);
        assertEquals("2", attrs.get("version"));
        assertNull(XmlUtil.getChildElement(root, "missing"));
    }

    @Test
    public void parsesFilesWithACachedBuilder() throws Exception {
        File f = tmp.newFile("c.xml");
        Files.write(f.toPath(), "<a><b>1</b></a>".getBytes("UTF-8"));
        XmlUtil.setDocumentBuilderLogger(new SimpleLogger("t"));
        Document d = XmlUtil.parseFile(f);
        // Two calls return the same instance, so the builder is kept rather than rebuilt on each
        // call.
        assertSame(XmlUtil.getDocumentBuilder(), XmlUtil.getDocumentBuilder());
        assertEquals("1", XmlUtil.getChildText(d.getDocumentElement(), "b"));
    }

    @Test
    public void loggedParseWrapsTheFailure() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // The file is never created, so parsing fails. The logger writes to buf so the ERROR
            // line can be checked afterwards.
            XmlUtil.parseFileLogged(new File(tmp.getRoot(), "none.xml").getPath(), "ctx", new SimpleLogger("t", new PrintStream(buf)));
            fail();
        } catch (UtilException2 e) {
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
        assertTrue(buf.toString().contains("ERROR"));
    }
}
