package com.zennerix.busevents.permission_events;

/**
 * Sent after permission flow occurs to give results to listener
 */
public class PermissionsAcceptedEvent {
    private String[] m_acceptedPermissions;

    public PermissionsAcceptedEvent(final String[] acceptedPermissions) {
        m_acceptedPermissions = acceptedPermissions;
    }

    /**
     * Returns the array passed in, not a copy, so changes to it are shared.
     */
    public String[] getAcceptedPermissions() {
        return m_acceptedPermissions;
    }
}
