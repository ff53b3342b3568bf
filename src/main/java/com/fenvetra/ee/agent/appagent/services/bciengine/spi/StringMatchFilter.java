/*
 * Immutable wrapper around a StringMatch that compares, hashes and prints by that match alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/** A class filter: the classes whose name the match takes are left alone. */
public class StringMatchFilter {
    private final StringMatch match;

    public StringMatchFilter(StringMatch match) {
        this.match = match;
    }

    public StringMatch getMatch() {
        return match;
    }

    public boolean equals(Object o) {
        // Equality delegates to StringMatch.equals, so the wrapped match must not be null.
        return o instanceof StringMatchFilter && ((StringMatchFilter) o).match.equals(match);
    }

    public int hashCode() {
        return match.hashCode();
    }

    public String toString() {
        return "filter " + match;
    }
}
