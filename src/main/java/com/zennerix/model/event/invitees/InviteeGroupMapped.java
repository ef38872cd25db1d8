/*
 * Pairs an invitee group with the Person objects for its member ids and tests the group name
 * against a search filter. The constructor builds the id-to-person map once, under a private lock,
 * from the list it is given.
 */
package com.zennerix.model.event.invitees;

import android.text.TextUtils;

import com.zennerix.model.common.Person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is used when mapping invitees and invitee groups against each other.
 *
 */
public class InviteeGroupMapped {
    
    private final Object m_syncObject = new Object();
    public InviteeGroup inviteeGroup;
    public Map<String, Person> mappedInvitees;

    public InviteeGroupMapped(final InviteeGroup inviteeGroup, final List<Person> invitees) {
        this.inviteeGroup = inviteeGroup;
        mapInviteesToIds(invitees);
    }

    /**
     * For each member id, takes the first person whose userId matches. Ids with no match are left
     * out of the map, and a repeated id maps again to the same person. A null group or an empty id
     * list yields an empty map, while a person with a null userId throws.
     */
    private void mapInviteesToIds(final List<Person> invitees) {
        synchronized (m_syncObject) {
            mappedInvitees = new HashMap<String, Person>();
            if (inviteeGroup != null &&
                inviteeGroup.inviteeIds != null &&
                inviteeGroup.inviteeIds.size() > 0) {
                for (String inviteeId : inviteeGroup.inviteeIds) {
                    // Find the invitee whose user id matches this group member id
                    for (Person invitee : invitees) {
                        if (invitee.userId.equals(inviteeId)) {
                            mappedInvitees.put(inviteeId, invitee);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive substring match on the group name. A null or empty filter matches any group
     * that is present. A null name is treated as empty, so it matches no non-empty filter.
     */
    public boolean isApplicableToFilter(final String filter) {
        if (this.inviteeGroup == null) {
            return false;
        } else if (TextUtils.isEmpty(filter)) {
            return true;
        } else {
            String name = this.inviteeGroup.name != null ? this.inviteeGroup.name.toLowerCase() : "";
            
            if (name.contains(filter.toLowerCase())) {
                return true; 
            } else {
                return false;
            }
        }
    }
}
