/*
 * Binds NIOSocketWriteIntInterceptorTemplate, by its fully qualified class name, to
 * SocketTemplateBase for the given owner.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;

public class SocketWriteIntInterceptor extends SocketTemplateBase {
private static final String writeIntTemplateName = NIOSocketWriteIntInterceptorTemplate.class.getName();
    public SocketWriteIntInterceptor(BaseInlineInterceptor owner)
    {
        super(writeIntTemplateName, owner);
    }

}
