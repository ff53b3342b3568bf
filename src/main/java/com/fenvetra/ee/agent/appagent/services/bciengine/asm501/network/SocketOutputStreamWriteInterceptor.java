/*
 * Binds the socket output stream write template, by its fully qualified class name, to
 * SocketTemplateBase for the given owner.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;

public class SocketOutputStreamWriteInterceptor extends SocketTemplateBase {
private static final String outputStreamWriteTemplateName = SocketOutputStreamWriteInterceptorTemplate.class.getName();
    public SocketOutputStreamWriteInterceptor(BaseInlineInterceptor owner)
    {
        super(outputStreamWriteTemplateName, owner);
    }

}
