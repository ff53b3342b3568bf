/*
 * Response settings on top of the base name/value data: a delay, a message, an array of option
 * pairs and a deprecated second option array kept alongside it. No constructor is declared, so the
 * implicit one leaves pairs null instead of going through the null-checking base constructor.
 */
package com.fenvetra.ee.controller.api.dto;

public class ResponseOptions extends NameValueHolder
{
    private static final long serialVersionUID = 1L;

    private long delay;
    private NameValuePair[] options;
    @Deprecated
    private NameValuePair[] legacyOptions;
    private String message;

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public long getDelay()
    {
        return delay;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public NameValuePair[] getOptions()
    {
        return options;
    }

    public void setOptions(NameValuePair[] options)
    {
        this.options = options;
    }

    @Deprecated
    public NameValuePair[] getLegacyOptions()
    {
        return legacyOptions;
    }

    @Deprecated
    public void setLegacyOptions(NameValuePair[] legacyOptions)
    {
        this.legacyOptions = legacyOptions;
    }
}
