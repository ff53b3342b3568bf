/*
 * Base for the socket interceptors: it hands a template class name and an owner to
 * AbstractInlineTemplate and fixes their matching flags.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.AbstractInlineTemplate;

public abstract class SocketTemplateBase extends AbstractInlineTemplate {

    protected SocketTemplateBase(String templateClassName, BaseInlineInterceptor owner) {
        super(templateClassName, owner);
    }


    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public boolean isAbstract()
    {
        return true;
    }

    @Override
    public boolean isStatic()
    {
        // Reports static only while the inherited instrumenting flag is false.
        return !instrumenting;
    }

    @Override
    public boolean isConstructor()
    {
        return false;
    }

    @Override
    protected boolean shouldInstrument(InterceptorDescriptor iDesc)
    {
        // Every descriptor is accepted here, while acceptsMethod below rejects every access-flags
        // string.
        return true;
    }

    @Override
    public boolean acceptsMethod(String access_flags)
    {
        return false;
    }
}
