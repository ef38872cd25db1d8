/*
 * Keeps the invitee groups in a map keyed by id, mirrored both to a private shared-preferences
 * file and to the server. On construction the map is rebuilt from a stored JSON list of ids plus
 * one JSON entry per id. Each change updates the map under a lock and then rewrites that id list,
 * while each group stores and removes its own entry. A server sync swaps every local group except
 * the reserved "most recent" one for the server's list. Adds and deletes also send server requests
 * whose results are only logged.
 */
package com.zennerix.util.event.invitees;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zennerix.ZenneRixApp;
import com.zennerix.model.event.invitees.InviteeGroup;
import com.zennerix.model.event.invitees.InviteeGroupDataObject;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InviteeGroupDataManager {

    private static final String TAG = InviteeGroupDataManager.class.getSimpleName();

    /**
     * Key of the JSON array of group ids; each group's own JSON sits under "invitee_group_item_"
     * plus its id, as read by loadInviteeGroups.
     */
    private static final String INVITEE_GROUP_DATA_IDS_KEY = "invitee_group_ids";

    /**
     * Reserved id of the single "Most Recent" group: it survives server syncs, is kept off the
     * server by addInviteeGroup and sorts first in getInviteeGroups.
     */
    public static final String MOST_RECENT_INVITEE_GROUP_ID = "most_recent";

    private static InviteeGroupDataManager s_inviteeGroupDataManager;

    /**
     * Built on the first call, and only that call's context is passed to the constructor; contexts
     * given to later calls are not used here.
     */
    public static InviteeGroupDataManager sharedInstance(final Context context) {
        if (null == s_inviteeGroupDataManager) {
            s_inviteeGroupDataManager = new InviteeGroupDataManager(context);
        }
        return s_inviteeGroupDataManager;
    }

    /**
     * Lock taken around reads and writes of m_inviteeGroups.
     */
    private final Object m_syncObject = new Object();
    private Map<String, InviteeGroup> m_inviteeGroups;
    /**
     * Set only after a successful server fetch has been applied; a failed fetch leaves it
     * unchanged.
     */
    private boolean m_syncComplete = false;

    private InviteeGroupDataManager(final Context context) {
        loadInviteeGroups(context);
    }

    /**
     * Fetches all groups, converts each data object into an InviteeGroup and hands the list to
     * updateGroupsWithGroupsFromServer. A response with null groups counts as an empty list, which
     * drops every local group except "most recent". A failed request changes nothing.
     */
    public void syncInviteeGroupsWithServer(final Context context) {
        RestAPI.getInviteeGroups(new RetrofitCallback<Responses.GetInviteeGroupsResponse>(context) {
            @Override
            public void success(Responses.GetInviteeGroupsResponse getInviteeGroupsResponse) {
                List<InviteeGroup> groups = new ArrayList<InviteeGroup>();
                if (null != getInviteeGroupsResponse.groups) {
                    for (InviteeGroupDataObject groupDataObject : getInviteeGroupsResponse.groups) {
                        groups.add(InviteeGroup.inviteeGroupFromServerResult(groupDataObject));
                    }
                }
                updateGroupsWithGroupsFromServer(context, groups);
                m_syncComplete = true;
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Drops every group except "most recent" from memory and storage, then adds the server groups
     * by id. Example: local {most_recent, a, b} with server [b, c] gives {most_recent, b, c},
     * where b is now the server copy.
     */
    private void updateGroupsWithGroupsFromServer(final Context context, final List<InviteeGroup> groups) {
        synchronized (m_syncObject) {
            // The ids are copied first so that removing entries inside the loop does not modify
            // the key set being iterated.
            List<String> currentGroupIds = new ArrayList<String>(m_inviteeGroups.keySet());
            for (String id : currentGroupIds) {
                if (!id.equals(MOST_RECENT_INVITEE_GROUP_ID)) {
                    InviteeGroup group = m_inviteeGroups.get(id);
                    if (null != group) {
                        group.removeSavedInviteeGroup(context);
                    }
                    m_inviteeGroups.remove(id);
                }
            }
            for (InviteeGroup group : groups) {
                m_inviteeGroups.put(group.id, group);
            }
        }
        saveInviteeGroups(context);
    }

    /**
     * Starts from an empty map, so a missing or empty id list leaves no groups. An id with no
     * stored entry is logged and skipped. Each group is keyed by its own stored id field rather
     * than by the id taken from the list.
     */
    private void loadInviteeGroups(final Context context) {
        synchronized (m_syncObject) {
            m_inviteeGroups = new HashMap<String, InviteeGroup>();
            SharedPreferences sharedPrefs = ZenneRixApp.getAppContext().getSharedPreferences("invitee_group_preferences", Activity.MODE_PRIVATE);
            String inviteeGroupIdsJson = sharedPrefs.getString(INVITEE_GROUP_DATA_IDS_KEY, "");
            if (TextUtils.isEmpty(inviteeGroupIdsJson)) {
                return;
            }
            List<String> inviteeGroupIds = GsonUtil.fromJson(inviteeGroupIdsJson, new TypeToken<ArrayList<String>>() {}.getType());
            if (null != inviteeGroupIds && inviteeGroupIds.size() > 0) {
                for (String inviteeGroupId : inviteeGroupIds) {
                    String inviteeGroupJson = sharedPrefs.getString(String.format(Locale.US, "%s%s", "invitee_group_item_", inviteeGroupId), "");
                    if (TextUtils.isEmpty(inviteeGroupJson)) {
                        Log.e(TAG, "ERROR: failed loading invitee group from shared prefs, id:" + inviteeGroupId);
                        continue;
                    }
                    InviteeGroup group = GsonUtil.fromJson(inviteeGroupJson, InviteeGroup.class);
                    m_inviteeGroups.put(group.id, group);
                }
            }
        }
    }

    /**
     * Has every group write its own entry, then replaces the stored id list with the ids now in
     * the map. apply() hands the write off without waiting for it to reach disk.
     */
    private void saveInviteeGroups(final Context context) {
        synchronized (m_syncObject) {
            if (null == m_inviteeGroups) {
                Log.e(TAG, "ERROR: saveInviteeGroups called but invitee groups is null");
                return;
            }
            List<String> inviteeGroupIds = new ArrayList<String>();
            for (InviteeGroup group : m_inviteeGroups.values()) {
                inviteeGroupIds.add(group.id);
                group.saveInviteeGroup(context);
            }
            String inviteeGroupIdsJson = GsonUtil.toJson(inviteeGroupIds);
            SharedPreferences sharedPrefs = ZenneRixApp.getAppContext().getSharedPreferences("invitee_group_preferences", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(INVITEE_GROUP_DATA_IDS_KEY, inviteeGroupIdsJson);
            editor.apply();
        }
    }

    /**
     * Removes every stored entry, including the "most recent" group, empties the map and saves the
     * emptied id list; nothing is sent to the server.
     */
    public void clearAllInviteeGroups(final Context context) {
        synchronized (m_syncObject) {
            for (InviteeGroup group : m_inviteeGroups.values()) {
                group.removeSavedInviteeGroup(context);
            }
            m_inviteeGroups.clear();
        }
        saveInviteeGroups(context);
    }

    /**
     * Removes the group's stored entry and its map entry, asks the server to delete it, and then
     * rewrites the id list.
     */
    public void deleteInviteeGroup(final Context context, final String identifier) {
        InviteeGroup group = null;
        synchronized (m_syncObject) {
            group = m_inviteeGroups.get(identifier);
            if (null != group) {
                group.removeSavedInviteeGroup(context);
            }
            m_inviteeGroups.remove(identifier);
            deleteGroupFromServer(group);
        }
        saveInviteeGroups(context);
    }

    /**
     * Returns a new sorted list, so callers can change it without touching the map. "Most recent"
     * comes first, and the rest are in ascending lastModified order with null dates treated as the
     * epoch. Example: A at 14:00, B null and C at 13:00 sort as B, C, A.
     */
    public List<InviteeGroup> getInviteeGroups() {
        synchronized (m_syncObject) {
            List<InviteeGroup> inviteeGroups = new ArrayList<InviteeGroup>(m_inviteeGroups.values());
            inviteeGroups.sort(new Comparator<InviteeGroup>() {
                @Override
                public int compare(InviteeGroup o1, InviteeGroup o2) {
                    if (o1.id.equals(MOST_RECENT_INVITEE_GROUP_ID)) {
                        return -1;
                    }
                    else if (o2.id.equals(MOST_RECENT_INVITEE_GROUP_ID)) {
                        return 1;
                    }
                    Date date1 = o1.lastModified != null ? o1.lastModified : new Date(0);
                    Date date2 = o2.lastModified != null ? o2.lastModified : new Date(0);
                    return date1.compareTo(date2);
                }
            });
            return inviteeGroups;
        }
    }

    /**
     * No id is set here. If a group with this name already exists, addInviteeGroup reuses its id,
     * so the new invitee list replaces the old group.
     */
    public void addNewInviteeGroup(final Context context, final String name, final List<String> inviteeIds) {
        InviteeGroup inviteeGroup = new InviteeGroup();
        inviteeGroup.name = name;
        // The ids are copied, so later changes to the caller's list do not reach the stored group.
        inviteeGroup.inviteeIds = new ArrayList<String>(inviteeIds);
        inviteeGroup.lastModified = new Date();
        addInviteeGroup(context, inviteeGroup);
    }

    /**
     * Replaces the one "most recent" group with the given ids. addInviteeGroup stores it locally
     * only.
     */
    public void updateMostRecentInviteeGroup(final Context context, final List<String> inviteeIds) {
        InviteeGroup inviteeGroup = new InviteeGroup();
        inviteeGroup.id = MOST_RECENT_INVITEE_GROUP_ID;
        inviteeGroup.name = "Most Recent";
        inviteeGroup.inviteeIds = new ArrayList<String>(inviteeIds);
        inviteeGroup.lastModified = new Date();
        addInviteeGroup(context, inviteeGroup);
    }

    /**
     * Returns the id of the first group whose name matches exactly (case-sensitive), or null. If
     * several groups share a name, the result depends on HashMap iteration order.
     */
    public String getIdentifierForGroupName(final String name) {
        String identifier = null;
        if (null != m_inviteeGroups && m_inviteeGroups.size() != 0) {
            synchronized (m_syncObject) {
                for (InviteeGroup group : m_inviteeGroups.values()) {
                    if (null != group.name && group.name.equals(name)) {
                        identifier = group.id;
                        break;
                    }
                }
            }
        }
        return identifier;
    }

    /**
     * A name match wins over the group's own id (the "most recent" group takes no part in name
     * matching), so re-adding a name replaces that group rather
     * than creating a second one. The server save runs asynchronously, and its outcome is only
     * logged.
     */
    public void addInviteeGroup(final Context context, final InviteeGroup inviteeGroup) {
        String idForGroupName = MOST_RECENT_INVITEE_GROUP_ID.equals(inviteeGroup.id) ? null : getIdentifierForGroupName(inviteeGroup.name);
        // A new group named like the reserved group would otherwise take the id most_recent and
        // overwrite it; this check keeps the new group's own id.
        if (!TextUtils.isEmpty(idForGroupName) && !idForGroupName.equals(MOST_RECENT_INVITEE_GROUP_ID)) {
            inviteeGroup.id = idForGroupName;
        }
        synchronized (m_syncObject) {
            // put replaces any group that already has this id.
            m_inviteeGroups.put(inviteeGroup.id, inviteeGroup);
        }
        if (!inviteeGroup.id.equals(MOST_RECENT_INVITEE_GROUP_ID)) {
            saveGroupToServer(inviteeGroup);
        }
        saveInviteeGroups(context);
    }

    public void saveGroupToServer(final InviteeGroup inviteeGroup) {
        // The callback is built from the app context, so no caller context is needed.
        RestAPI.saveInviteeGroup(inviteeGroup, new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.BaseResponse baseResponse) {
                Log.i(TAG, "Successfully saved group to server");
            }

            @Override
            public void failure() {
                Log.e(TAG, "ERROR: Saving group to server");
            }
        });
    }

    public void deleteGroupFromServer(final InviteeGroup inviteeGroup) {
        RestAPI.deleteInviteeGroup(inviteeGroup, new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.BaseResponse baseResponse) {
                Log.i(TAG, "Successfully deleted group from server");
            }

            @Override
            public void failure() {
                Log.e(TAG, "ERROR: Failed to delete group from server");
            }
        });
    }

    /**
     * Becomes true after the first successful sync and is never reset.
     */
    public boolean isSyncCompelte() {
        return m_syncComplete;
    }

}
