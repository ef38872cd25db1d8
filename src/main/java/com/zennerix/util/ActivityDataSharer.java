package com.zennerix.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too big for an intent from one activity to the next: the sender parks the object
 * under a fresh id and puts only the id in the intent; the receiver reads and removes it.
 */
public class ActivityDataSharer {

    private static ActivityDataSharer s_sharedInstance;

    private final Map<String, Object> m_shareData = new HashMap<>();

    public static ActivityDataSharer sharedInstance() {
        if (s_sharedInstance == null)
            s_sharedInstance = new ActivityDataSharer();
        return s_sharedInstance;
    }

    public void addDataForId(String id, Object data) {
        m_shareData.put(id, data);
    }

    public Object getShareData(String id) {
        return m_shareData.get(id);
    }

    public void removeShareDataForId(String id) {
        m_shareData.remove(id);
    }
}
