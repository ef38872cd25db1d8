/*
 * Server shape of an invitee group: its dates plus a member list holding account ids, which
 * InviteeGroup.inviteeGroupFromServerResult flattens into an id list.
 */
package com.zennerix.model.event.invitees;

import java.util.ArrayList;
import java.util.Date;

public class InviteeGroupDataObject {

    public String id;
    public String name;
    public Date created;
    public Date modified;
    public ArrayList<InviteeGroupMemberDataObject> members;

    public static class InviteeGroupMemberDataObject {
        public String account_id;
    }
}
