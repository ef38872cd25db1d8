// Stand-in for one three-word-address suggestion (see ElneViaV3).
package com.elnevia.javawrapper.response;

public class Suggestion {
    private final String m_words;

    public Suggestion(String words) {
        m_words = words;
    }

    public String getWords() {
        return m_words;
    }
}
