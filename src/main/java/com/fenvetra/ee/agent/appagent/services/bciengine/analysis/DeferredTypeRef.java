/*
 * A deferred entry for a type known only by its name. When DeferredClassBase asks for the class
 * info, it builds a CachedTypeRef with the same name, loader and logging flag. The actual class
 * lookup is thereby postponed until that reference needs it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;

class DeferredTypeRef extends DeferredClassBase {
    private final String typeName;
    private final boolean logMissing;
    private static final String nameSuffix;
    static {
        final char[] chars = "".toCharArray();
        final int len = chars.length;
        for (int i = 0; len > i; i++) {chars[i] ^= (char) "\016F\026|\036".charAt(i % 5);}
        nameSuffix = new String(chars).intern();
    }

    /**
     * Defaults logMissing to true, so a failed lookup by the created CachedTypeRef is logged.
     */
    DeferredTypeRef(final String typeName, final ClassLoader loader) {
        this(typeName, loader, true);
    }

    DeferredTypeRef(final String typeName, final ClassLoader loader, final boolean logMissing) {
        super(loader);
        this.typeName = typeName;
        this.logMissing = logMissing;
    }

    @Override
    AnnotatedClassNode createClassInfo() {
        return new CachedTypeRef(typeName, loader, logMissing);
    }

    @Override
    String getClassName() {
        // Reports the normalized type name with nameSuffix appended.
        return ClassNameUtils.toClassName(typeName) + nameSuffix;
    }
}
