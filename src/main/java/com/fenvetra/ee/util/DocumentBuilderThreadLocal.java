package com.fenvetra.ee.util;

import com.fenvetra.ee.util.logging.Logger2;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/** One cached DocumentBuilder per thread; a failure to create one is logged and yields null. */
class DocumentBuilderThreadLocal extends ThreadLocal<DocumentBuilder> {
    private final Logger2 logger;

    DocumentBuilderThreadLocal(Logger2 logger) {
        this.logger = logger;
    }

    @Override
    protected DocumentBuilder initialValue() {
        try {
            return XmlUtil.createDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
