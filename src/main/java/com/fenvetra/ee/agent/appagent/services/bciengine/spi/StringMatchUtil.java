/*
 * Two helpers for pattern handling. appendSeparators appends one separator per token found in the
 * pattern, and create chooses a matcher for a StringMatch.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.StringTokenizer;

public class StringMatchUtil {

    public static void appendSeparators(StringBuffer sbuf, String pattern, String separator) {
        StringTokenizer tokenizer = new StringTokenizer(pattern, separator);
        // StringTokenizer skips delimiters, so the count is the number of non-empty segments:
        // "x.y" with "." gives 2, and an empty pattern gives 0.
        int count = tokenizer.countTokens();
        for (int i = 0; i < count; i++) {
            sbuf.append(separator);
        }
    }

    public static AbstractMatcher create(StringMatch match) {
        
        // Only EQUALS matches whose pattern has the prefix that PrefixNameMatcher recognises get
        // the prefix matcher. The prefix test sees the dotted pattern, but the stripping runs
        // after dots become slashes. Every other match goes to StringMatchFilter2.
        if (match.getMatchType() == StringMatchType.EQUALS &&
                PrefixNameMatcher.hasPrefix(match.getMatchPattern())) {
            
            return new PrefixNameMatcher(
                    PrefixNameMatcher.stripPrefix(match.getMatchPattern().replace(".", "/")));
        }

        return new StringMatchFilter2(match);
    }
}
