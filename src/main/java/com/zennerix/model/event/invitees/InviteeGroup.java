/*
 * A group of invitee account ids that can be built from a server result and saved to or removed
 * from private shared preferences. Each group is stored as its own JSON string under the key
 * prefix followed by the group id. Save and remove therefore address the same entry only while the
 * id is unchanged.
 */
package com.zennerix.model.event.invitees;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.zennerix.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InviteeGroup {
    
    public static final String INVITEE_GROUP_ITEM_SUFFIX_KEY = "invitee_group_item_";
    public static final String INVITEE_GROUP_SHARED_PREFERENCES = "invitee_group_preferences";

    /**
     * A random UUID gives a locally created group a unique storage key; a group built from a
     * server result takes the server id instead.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "";
    @SerializedName("invitee_ids")
    public List<String> inviteeIds = new ArrayList<String>();
    @SerializedName("last_modified")
    public Date lastModified;

    /**
     * lastModified falls back to created when modified is null. A null or empty member list gives
     * an empty id list, and member ids are added in order with duplicates kept.
     */
    public static InviteeGroup inviteeGroupFromServerResult(final InviteeGroupDataObject object) {
        final InviteeGroup inviteeGroup = new InviteeGroup();
        inviteeGroup.id = object.id;
        inviteeGroup.name = object.name;
        inviteeGroup.inviteeIds = new ArrayList<String>();
        inviteeGroup.lastModified = (object.modified != null? object.modified : object.created);
        if (object.members != null && object.members.size() > 0) {
            for (InviteeGroupDataObject.InviteeGroupMemberDataObject memberObject : object.members) {
                inviteeGroup.inviteeIds.add(memberObject.account_id);
            }
        }
        return inviteeGroup;
    }
    
    public void saveInviteeGroup(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(INVITEE_GROUP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        // Convert to JSON and save
        final String inviteeGroupsString = GsonUtil.toJson(this);
        
        // Save this invitee group to shared preferences
        editor.putString(INVITEE_GROUP_ITEM_SUFFIX_KEY + this.id, inviteeGroupsString);
        
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
    public void removeSavedInviteeGroup(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(INVITEE_GROUP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        // Removing a key that was never saved leaves the stored preferences unchanged.
        editor.remove(INVITEE_GROUP_ITEM_SUFFIX_KEY + this.id);
        
        editor.apply();
    }
}
