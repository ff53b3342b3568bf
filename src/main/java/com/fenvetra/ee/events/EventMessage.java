/*
 * Holds a message pattern and its arguments apart from each other, so the formatter can build the
 * text later.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * An event message: a pattern and the arguments filled into it.
 */
public class EventMessage implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private final String pattern;
    private final Object[] arguments;

    /**
     * Called with no arguments, the varargs array is empty, not null; the array is kept as given,
     * without a copy.
     */
    public EventMessage(String pattern, Object... arguments)
    {
        this.pattern = pattern;
        this.arguments = arguments;
    }

    public String getPattern()
    {
        return pattern;
    }

    public Object[] getArguments()
    {
        return arguments;
    }
}
