/*
 * Keeps one lazily created DOM document, appends child elements with attributes to elements, and
 * writes an element subtree to a file as indented XML. Call createDocument first, because
 * addElement only works on elements that already belong to a document. writeToFile is static and
 * does not use the instance's document.
 */
package com.fenvetra.ee.util;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Builds one DOM document and writes elements to files. */
public class XmlWriter {
    private Document document;

    /** @return this writer's document, created on the first call. */
    public Document createDocument() throws ParserConfigurationException {
        // The document is built once and then reused, so every call returns the same instance and
        // keeps the elements added so far.
        if (document == null) {
            document = XmlUtil.getDocumentBuilder().newDocument();
        }
        return document;
    }

    public Element addElement(Element parent, String name, Map<String, String> attributes) {
        // Creating the element through the parent's owner document keeps it in the same document;
        // a null parent or attributes map throws NullPointerException.
        Element e = parent.getOwnerDocument().createElement(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            e.setAttribute(a.getKey(), a.getValue());
        }
        parent.appendChild(e);
        return e;
    }

    public static void writeToFile(Element element, File file) throws UtilException2 {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(element), new StreamResult(file));
        } catch (Exception e) {
            throw new UtilException2(e);
        }
    }
}
