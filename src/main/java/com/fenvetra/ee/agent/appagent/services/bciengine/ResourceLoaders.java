package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.util.StreamUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** What the resource loaders share: their logger and reading a stream to its end. */
final class ResourceLoaders {
    private static final Logger LOG = Logger.getLogger(ResourceLoader.class);

    private ResourceLoaders() {
    }

    static Logger getLogger() {
        return LOG;
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(in, out);
        return out.toByteArray();
    }
}
