/*
 * Binds the socket output stream write2 template, by its fully qualified class name, to
 * SocketTemplateBase for the given owner.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;

public class SocketOutputStreamWrite2Interceptor extends SocketTemplateBase {
private static final String outputStreamWrite2TemplateName = SocketOutputStreamWrite2InterceptorTemplate.class.getName();
    public SocketOutputStreamWrite2Interceptor(BaseInlineInterceptor owner)
    {
        super(outputStreamWrite2TemplateName, owner);
    }

}
