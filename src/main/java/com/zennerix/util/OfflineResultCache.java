/*
 * Lazily created singleton that keeps JSON response text in memory, keyed by URL. Storing the same
 * URL again replaces the earlier text, and an unknown URL returns null.
 */
package com.zennerix.util;

import java.util.HashMap;
import java.util.Map;

public class OfflineResultCache {
    Map<String, String> m_offlineResults = new HashMap<String,String>();

    static private OfflineResultCache s_offlineResultCache = null;

    static public OfflineResultCache get() {
        if (s_offlineResultCache == null) s_offlineResultCache = new OfflineResultCache();
        return s_offlineResultCache;
    }

    private OfflineResultCache() {

    }

    public void addResultJson(final String url, final String jsonResult) {
        m_offlineResults.put(url, jsonResult);
    }

    public String getResultJson(final String url) {
        return m_offlineResults.get(url);
    }
}
