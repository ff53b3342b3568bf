/*
 * Binds NIOSocketWriteLongInterceptorTemplate, by its fully qualified class name, to
 * SocketTemplateBase for the given owner.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;

public class SocketWriteLongInterceptor extends SocketTemplateBase {
private static final String writeLongTemplateName = NIOSocketWriteLongInterceptorTemplate.class.getName();
    public SocketWriteLongInterceptor(BaseInlineInterceptor owner)
    {
        super(writeLongTemplateName, owner);
    }

}
