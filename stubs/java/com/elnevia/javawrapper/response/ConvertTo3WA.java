// Stand-in for the three-word-address wrapper's answer to coordinates (see ElneViaV3).
package com.elnevia.javawrapper.response;

public class ConvertTo3WA {
    private final String m_words;

    public ConvertTo3WA(String words) {
        m_words = words;
    }

    public boolean isSuccessful() {
        return m_words != null;
    }

    public String getWords() {
        return m_words;
    }
}
