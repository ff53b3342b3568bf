package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.io.File;

/** Reads a resource, given by its relative path, from a base location (a directory or a jar). */
abstract class ResourceLoader {
    public abstract byte[] loadResource(String resource, File base);
}
