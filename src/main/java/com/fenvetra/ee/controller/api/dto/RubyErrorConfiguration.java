/*
 * Each call to the static factory returns a new, default Ruby error configuration.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Error detection configuration of Ruby agents.
 */
public class RubyErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    public static RubyErrorConfiguration getDefaultValue()
    {
        return new RubyErrorConfiguration();
    }
}
