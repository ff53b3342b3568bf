/*
 * Binds NIOSocketReadLongInterceptorTemplate, by its fully qualified class name, to
 * SocketTemplateBase for the given owner.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;

public class SocketReadLongInterceptor extends SocketTemplateBase {
private static final String readLongTemplateName = NIOSocketReadLongInterceptorTemplate.class.getName();
    public SocketReadLongInterceptor(BaseInlineInterceptor owner)
    {
        super(readLongTemplateName, owner);
    }

}
