/*
 * Binds the socket input stream read template, by its fully qualified class name, to
 * SocketTemplateBase for the given owner.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;

public class SocketInputStreamReadInterceptor extends SocketTemplateBase {
private static final String inputStreamReadTemplateName = SocketInputStreamReadInterceptorTemplate.class.getName();
    public SocketInputStreamReadInterceptor(BaseInlineInterceptor owner)
    {
        super(inputStreamReadTemplateName, owner);
    }

}
