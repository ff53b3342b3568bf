package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Which class loaders the engine looks into. */
public final class ClassLoaderTypes {
    private ClassLoaderTypes() {
    }

    /** @return whether loaders of this type are the application's own (not the JDK's). */
    public static boolean isSupportedLoader(Class<?> loaderType) {
        return ClassLoader.class.isAssignableFrom(loaderType) && loaderType.getClassLoader() != null;
    }
}
