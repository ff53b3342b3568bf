/*
 * Source of a DTD as an input stream for the log4j XML configuration package.
 */
package com.fenvetra.util.org.apache.log4j.xml;

import java.io.InputStream;

public interface IDTDProvider {
    InputStream getDTDInputStream();
}
