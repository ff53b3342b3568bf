/*
 * Extends the base name/value holder with two more independent arrays of pairs, firstPairs and
 * secondPairs, which the setters store by reference without any checks.
 */
package com.fenvetra.ee.controller.api.dto;

public class ExtendedNameValues extends NameValueHolder
{
    private static final long serialVersionUID = 1L;

    private NameValuePair[] firstPairs;
    private NameValuePair[] secondPairs;

    public ExtendedNameValues()
    {
    }

    /**
     * Goes through the base constructor, which throws NullPointerException for null pairs; the
     * no-argument constructor leaves every array null instead.
     */
    public ExtendedNameValues(NameValuePair[] pairs)
    {
        super(pairs);
    }

    public NameValuePair[] getFirstPairs()
    {
        return firstPairs;
    }

    public void setFirstPairs(NameValuePair[] firstPairs)
    {
        this.firstPairs = firstPairs;
    }

    public NameValuePair[] getSecondPairs()
    {
        return secondPairs;
    }

    public void setSecondPairs(NameValuePair[] secondPairs)
    {
        this.secondPairs = secondPairs;
    }
}
