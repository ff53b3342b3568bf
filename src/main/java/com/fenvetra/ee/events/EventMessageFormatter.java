/*
 * A stateless singleton that turns an event message into text with java.text.MessageFormat and
 * maps a null message to null.
 */
package com.fenvetra.ee.events;

import java.text.MessageFormat;

/**
 * Turns event messages into their text.
 */
public class EventMessageFormatter
{
    private static final EventMessageFormatter INSTANCE = new EventMessageFormatter();

    public static EventMessageFormatter getInstance()
    {
        return INSTANCE;
    }

    public String format(EventMessage message)
    {
        // The arguments replace {0}, {1} and so on, so pattern "{0} of {1}" with 3 and 5 gives "3
        // of 5".
        return message == null ? null : MessageFormat.format(message.getPattern(), message.getArguments());
    }
}
