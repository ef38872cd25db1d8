// Stand-in for the three-word-address wrapper's suggestions answer (see ElneViaV3).
package com.elnevia.javawrapper.response;

import java.util.List;

public class Autosuggest {
    private final List<Suggestion> m_suggestions;

    public Autosuggest(List<Suggestion> suggestions) {
        m_suggestions = suggestions;
    }

    public List<Suggestion> getSuggestions() {
        return m_suggestions;
    }
}
