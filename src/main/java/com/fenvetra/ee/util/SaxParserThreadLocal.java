package com.fenvetra.ee.util;

import com.fenvetra.ee.util.logging.Logger2;

import javax.xml.parsers.SAXParser;

/** One cached SAXParser per thread; a failure to create one is logged and yields null. */
class SaxParserThreadLocal extends ThreadLocal<SAXParser> {
    private final Logger2 logger;

    SaxParserThreadLocal(Logger2 logger) {
        this.logger = logger;
    }

    @Override
    protected SAXParser initialValue() {
        try {
            return XmlUtil.newSaxParser();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
