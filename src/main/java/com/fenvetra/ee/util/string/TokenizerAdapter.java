/*
 * Exposes a StringTokenizer through the StatusInfo interface. getStatus reports how many tokens
 * are left, isReady and isRunning report whether any remain, and describe consumes and returns the
 * next token.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.spi.StatusInfo;

import java.util.StringTokenizer;

class TokenizerAdapter implements StatusInfo {

    StringTokenizer st;

    TokenizerAdapter(String text, String delimiters) {
        st = new StringTokenizer(text, delimiters);
    }

    @Override
    public int getStatus() {
        return st.countTokens();
    }

    @Override
    public boolean isReady() {
        return st.hasMoreElements();
    }

    @Override
    public boolean isRunning() {
        return st.hasMoreTokens();
    }

    @Override
    public String describe() {
        return st.nextToken();
    }
}
