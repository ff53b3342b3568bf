/*
 * Mutable, package-private pair of a name and a POJOMatchType, with getters, setters and a
 * toString that joins the two.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

class MatchRule2
{
    private String name;

    private POJOMatchType matchType;

    public MatchRule2(String name, POJOMatchType matchType)
    {
        super();
        this.name = name;
        this.matchType = matchType;
    }

    /**
     * @return the name
     */

    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *        the name to set
     */

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the matchType
     */

    public POJOMatchType getMatchType()
    {
        return matchType;
    }

    /**
     * @param matchType
     *        the matchType to set
     */

    public void setMatchType(POJOMatchType matchType)
    {
        this.matchType = matchType;
    }

    public String toString()
    {
        // Joins the two values with no separator, so a null field shows up as the text "null".
        return name + matchType;
    }
}
