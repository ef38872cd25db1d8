/*
 * Turns a contact list into a sectioned, searchable list model for choosing invitees: an optional
 * groups section, an optional invited section, then one section per uppercased first letter of
 * each contact's first name. fillWithContacts loads the contacts plus the current user, sorts them
 * by full name and buckets them by initial; updateFilteredLists then rebuilds filtered copies of
 * the contacts, initial invitees and groups from the filter string. The table-view methods read
 * only those filtered copies, shifting section indexes past whichever leading sections exist.
 * Selection is held as user IDs, and fillWithContacts has to run before setFilterString,
 * updateGroups or addToInitialInvitees, because updateFilteredLists iterates m_contacts and
 * m_inviteeGroups.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.text.TextUtils;
import android.util.Log;

import com.zennerix.UserData;
import com.zennerix.model.common.IndexPath;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.invitees.InviteeGroup;
import com.zennerix.model.event.invitees.InviteeGroupMapped;
import com.zennerix.util.common.SortUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InviteesDataController {
    private static final String TAG = InviteesDataController.class.getSimpleName();

    /**
     * All contacts plus the current user, sorted by full name once fillWithContacts has run; null
     * before that.
     */
    private List<Person> m_contacts;
    // dictionary of alphabetized contacts (key is initial letter, all caps)
    private Map<String,List<Person>> m_alphabetizedContacts;
    /**
     * Initials in the order they first appear in the sorted contacts. A new section starts
     * whenever a contact's initial differs from the previous contact's, so contacts sharing an
     * initial must sit next to each other after sorting.
     */
    private List<String> m_sortedInitials;

    /**
     * Filtered counterparts of the three fields above, replaced wholesale on every
     * updateFilteredLists call and read by all the table-view methods.
     */
    private List<Person> m_filteredContacts;
    private Map<String,List<Person>> m_filteredAlphabetizedContacts;
    private List<String> m_filteredSortedInitials;

    // current invited people (optional, invitee(s) will still show in list)
    private List<Person> m_initialInvitees;
    // invited people in the current event
    private List<Person> m_currentEventInvitees;
    /**
     * Taken only by addToInitialInvitees and setupMappedGroups; the readers and
     * updateFilteredLists run without it.
     */
    private final Object m_syncObject = new Object();
    /**
     * This list includes the filtered version of the invitees and is separate from the initial invitees since
     *  there have been people added through the provided UI (that are kept in the pre-filtered editable list)
     */
    private List<Person> m_filteredInitialInvitees;

    // selected contacts (only need to keep track of user IDs since we don't need to preserve full Person objects)
    private List<String> m_selectedPeopleIds = new ArrayList<>();

    /**
     * A null or empty value means no filtering; matching lowercases both sides, so it ignores
     * case.
     */
    private String m_filterString;

    /** Invitee groups mapped against the contacts */
    private List<InviteeGroupMapped> m_inviteeGroups;
    /** Invitee groups matching the current filter */
    private List<InviteeGroupMapped> m_filteredInviteeGroups;

    public InviteesDataController(final List<Person> initialInvitees) {
        // The caller's list is kept by reference, so addToInitialInvitees grows that same list,
        // while m_currentEventInvitees is a separate snapshot that later additions don't touch.
        m_initialInvitees = (initialInvitees != null ? initialInvitees : new ArrayList<Person>());

        m_currentEventInvitees = (initialInvitees != null ? new ArrayList<Person>(initialInvitees) : new ArrayList<Person>());
    }

    /**
     * Maps a flat adapter position to a section and row, counting one header row per section; a
     * header gets row -1. With 2 groups, 1 invitee and an "A" section of 3: position 0 gives
     * section 0 row -1, position 2 gives section 0 row 1, position 3 gives section 1 row -1,
     * position 5 gives section 2 row -1 and position 6 gives section 2 row 0.
     */
    public IndexPath getIndexPathForPosition(final int position) {
        int iRowRemaining = position;
        int iSection = 0;
        boolean isHeader = false;
        IndexPath ret = new IndexPath();

        // header rows will have -1 as row in index path
        if(hasFilteredGroups()) {
            iSection++;
            int iRowIndexLastGroup = m_filteredInviteeGroups.size();

            isHeader = (iRowRemaining == 0);
            // Subtracts the header plus every group row; a negative remainder means the position
            // lies inside this section, and adding the size back yields the row, which is -1 for
            // the header.
            iRowRemaining = iRowRemaining - (iRowIndexLastGroup + 1);

            if(iRowRemaining < 0) {
                int iCalculatedRowIndex = iRowRemaining + iRowIndexLastGroup;

                // this is the row we want
                ret.rowIndex = iCalculatedRowIndex;
                ret.sectionIndex = 0;
                ret.isHeader = isHeader;
                return ret;
            }
        }

        if(hasFilteredInitialInvitees()) {
            int iRowIndexLastInitialInvitee = m_filteredInitialInvitees.size();

            isHeader = (iRowRemaining == 0);
            // Same arithmetic as the groups section. iSection is already 1 here when groups exist,
            // so the invited section lands at index 1, or at 0 without groups.
            iRowRemaining = iRowRemaining - (iRowIndexLastInitialInvitee + 1); // +1 because of header

            if(iRowRemaining < 0) {
                // this is the row we want
                iRowIndexLastInitialInvitee = iRowIndexLastInitialInvitee + iRowRemaining;
                ret.rowIndex = iRowIndexLastInitialInvitee;
                ret.sectionIndex = iSection;
                ret.isHeader = isHeader;
                return ret;
            }
            iSection++;
        }

        // loop through headers and add lengths until we find new length past search index
        isHeader = false;
        // Each initial takes one header plus its rows. When the position falls inside, one is
        // subtracted for the header, so the header maps to -1 and the first contact to 0. A
        // position past the last row ends with a section index equal to numberOfSections().
        for (String sectionHeader : m_filteredSortedInitials) {
            List<Person> contactsForInitial = m_filteredAlphabetizedContacts.get(sectionHeader);
            if(null != contactsForInitial) {
                isHeader = (iRowRemaining == 0);
                int iRowIndexLastGroup = contactsForInitial.size();
                int iRowRemainingAfter = iRowRemaining - (iRowIndexLastGroup + 1); // +1 because of header

                if(iRowRemainingAfter < 0) {
                    // this is the row we want
                    iRowRemaining = iRowRemaining - 1;
                    break;
                }
                iRowRemaining = iRowRemainingAfter;
            } else {
                // A missing bucket is logged and the section index still advances, which keeps the
                // numbering in line with numberOfSections().
                Log.e(TAG, "ERROR: Expected but No invitees in initial: " + sectionHeader);
            }
            iSection++;
        }

        ret.sectionIndex = iSection;
        ret.rowIndex = iRowRemaining;
        ret.isHeader = isHeader;
        return ret;
    }

    // if the position is section header then it will return true
    public boolean isPositionHeader(final int position) {
        // Runs the whole position walk for each call.
        IndexPath ip = getIndexPathForPosition(position);
        return ip.isHeader;
    }


    /* Public Modifiers */

    public void addToInitialInvitees(final List<Person> newInvitees) {
        // Adds only people whose userId isn't already among the initial invitees, but marks every
        // given person as selected. The filtered lists are rebuilt after the lock is released.
        synchronized (m_syncObject) {
            List<Person> validInvitees = new ArrayList<>();
            for (Person person : newInvitees) {
                if (!doesInitialInviteesContainId(person.userId)) {
                    validInvitees.add(person);
                }

                if (!m_selectedPeopleIds.contains(person.userId)) {
                    m_selectedPeopleIds.add(person.userId);
                }
            }

            if (m_initialInvitees != null) {
                m_initialInvitees.addAll(validInvitees);
            } else {
                m_initialInvitees = new ArrayList<>(validInvitees);
            }
        }

        updateFilteredLists();
    }

    /**
     * Linear scan comparing user IDs, so the cost grows with the number of initial invitees.
     */
    private boolean doesInitialInviteesContainId(final String userId) {
        for (Person initInvitee : m_initialInvitees) {
            if (initInvitee.userId.equals(userId)) {
                return true;
            }
        }

        return false;
    }

    public List<InviteeGroupMapped> getInviteeGroupsCopy() {
        if(null != m_inviteeGroups)  {
            // The new list can change without affecting m_inviteeGroups, but both lists share the
            // same group objects.
            return new ArrayList<>(m_inviteeGroups);
        } else {
            return new ArrayList<>();
        }
    }

    /** Builds the list of InviteeGroupMapped by mapping each of the given groups against the given invitees */
    private void setupMappedGroups(final List<Person> allInvitees, List<InviteeGroup> allInviteeGroups) {
        synchronized (m_syncObject) {
            // The list is replaced, not appended to, so earlier mappings are dropped.
            m_inviteeGroups = new ArrayList<>();
            for (InviteeGroup group : allInviteeGroups) {
                InviteeGroupMapped mappedGroup = new InviteeGroupMapped(group, allInvitees);
                m_inviteeGroups.add(mappedGroup);
            }
        }
    }

    public void updateGroups(List<InviteeGroup> allInviteeGroups) {
        // Maps against m_contacts, which also holds the current user appended by fillWithContacts,
        // whereas fillWithContacts maps the groups against the contacts exactly as passed in.
        setupMappedGroups(m_contacts, allInviteeGroups);
        updateFilteredLists();
    }

    public void fillWithContacts(final List<Person> contacts, final List<InviteeGroup> allInviteeGroups) {
        // Groups are mapped against the raw contacts before the current user is added to
        // m_contacts.
        setupMappedGroups(contacts, allInviteeGroups);

        Person currentUser = Person.personWithUserAccount(UserData.getUserAccount());
        if(null != contacts) {
            m_contacts = new ArrayList<>(contacts);
        } else {
            m_contacts = new ArrayList<>();
        }
        // The current user is appended so they also appear in, and can be found in, the contact
        // sections.
        m_contacts.add(currentUser);

        // Select the initial invitees that are present in the contacts
        if (m_initialInvitees != null) {
            for (Person initInvitee : m_initialInvitees) {
                Person serverFilledPerson = inviteeFromDataSourceWithUserId(initInvitee.userId);

                if (serverFilledPerson != null) {
                    m_selectedPeopleIds.add(serverFilledPerson.userId);
                }
            }
        }

        // The cast holds because m_contacts was created as an ArrayList just above. The sort must
        // happen before bucketing, since bucketing compares each contact only with the one before
        // it.
        SortUtil.sortByFullNameAscending((ArrayList<Person>)m_contacts);

        String previousInitial = null;
        m_alphabetizedContacts = new HashMap<>();
        m_sortedInitials = new ArrayList<>();
        // For example, the sorted names "Adam Cole", "Anna Bell" and "Ben Dale" give sections A
        // with Adam and Anna and B with Ben, and m_sortedInitials becomes A, B.
        for (Person contact : m_contacts) {
            // Get decoded first name
            String firstName = contact.decodedFirstName();

            // Get initial
            String initialString = "";
            // A missing or empty first name gives the empty string as the initial.
            if (! TextUtils.isEmpty(firstName)) {
                initialString = firstName.substring(0, 1);
                initialString = initialString.toUpperCase();
            }

            if (! TextUtils.isEmpty(previousInitial) && previousInitial.equals(initialString)) {
                // existing initial section
                List<Person> contactsForInitial = m_alphabetizedContacts.get(initialString);
                if (null != contactsForInitial) {
                    contactsForInitial.add(contact);
                }

            } else {
                // new initial section
                List<Person> newContactsList = new ArrayList<>();
                newContactsList.add(contact);
                m_alphabetizedContacts.put(initialString, newContactsList);
                m_sortedInitials.add(initialString);

                previousInitial = initialString;
            }
        }

        // Refreshes the filtered view so the table reflects the new contacts under the current
        // filter.
        updateFilteredLists();
    }

    public List<Person> getInitialInvitees() {
        // Returns the live list, not a copy.
        return m_initialInvitees;
    }

    public List<Person> getCurrentEventInvitees() {
        return m_currentEventInvitees;
    }

    public List<String> getSelectedPeopleIdsCopy() {
        return new ArrayList<>(m_selectedPeopleIds);
    }

    public List<Person> getSelectedInvitees() {
        // Resolves the selected IDs against m_contacts in selection order. IDs with no matching
        // contact, such as people added only through addToInitialInvitees, are left out.
        List<Person> selectedInvitees = new ArrayList<>();
        for (String userId : m_selectedPeopleIds) {
            for (Person contact : m_contacts) {
                if (userId.equals(contact.userId)) {
                    selectedInvitees.add(contact);
                    break;
                }
            }
        }

        return selectedInvitees;
    }


    /* Public Accessors */

    // Returns reference to actual data object, not a copy!
    public Person inviteeFromDataSourceWithUserId(final String theUserId) {
        // Returns the first contact whose userId matches, or null if none matches or contacts
        // aren't loaded yet.
        if (m_contacts != null) {
            for (Person contact : m_contacts) {
                if (contact.userId.equals(theUserId)) {
                    return contact;
                }
            }
        }

        return null;
    }

    public boolean isPersonSelected(final Person person) {
        // Membership is decided by userId alone, so distinct Person objects with the same ID count
        // as the same selection.
        return (m_selectedPeopleIds != null && m_selectedPeopleIds.contains(person.userId));
    }

    public void setFilterString(final String theFilterString) {
        // Every change rebuilds all the filtered lists at once.
        m_filterString = theFilterString;
        updateFilteredLists();
    }

    public boolean hasFilteredInitialInvitees() {
        return  m_filteredInitialInvitees != null && m_filteredInitialInvitees.size() > 0;
    }

    public boolean hasFilteredGroups() {
        return  m_filteredInviteeGroups != null && m_filteredInviteeGroups.size() > 0;
    }

    // We can also think of this as update search model
    public void updateFilteredLists() {
        // Matches a person when there is no filter, when the lowercased username contains it, or
        // when "first last" in lowercase contains it. For example, the filter "n b" matches "Anna
        // Bell" because "anna bell" contains "n b".
        m_filteredAlphabetizedContacts = new HashMap<>();
        m_filteredSortedInitials = new ArrayList<>();
        m_filteredContacts = new ArrayList<>();
        m_filteredInitialInvitees = new ArrayList<>();
        m_filteredInviteeGroups = new ArrayList<>();
        String searchString = (! TextUtils.isEmpty(m_filterString) ? m_filterString.toLowerCase() : "");

        // Update Contacts list
        for (Person person : m_contacts) {
            String firstName = person.decodedFirstName();
            String lastName = person.decodedLastName();
            String username = person.decodedUsername();

            String fullName = String.format(Locale.US, "%s %s", (firstName != null ? firstName.toLowerCase() : ""), (lastName != null ? lastName.toLowerCase() : ""));

            if (searchString.length() == 0 || (username != null && username.toLowerCase().contains(searchString)) || fullName.contains(searchString)) {
                m_filteredContacts.add(person);
            }
        }

        String previousInitial = null;
        // Same bucketing as fillWithContacts. Filtering keeps the sorted order, so the filtered
        // initials stay in alphabetical sequence.
        for (Person contact : m_filteredContacts) {
            // Get decoded first name
            String firstName = contact.decodedFirstName();

            // Get initial
            String initialString = "";
            if(! TextUtils.isEmpty(firstName)) {
                initialString = firstName.substring(0, 1);
                initialString = initialString.toUpperCase();
            }

            if (previousInitial != null && previousInitial.equals(initialString)) {
                // existing initial section
                List<Person> contactsForInitial = m_filteredAlphabetizedContacts.get(initialString);
                if(null != contactsForInitial) {
                    contactsForInitial.add(contact);
                }
            } else {
                // new initial section
                List<Person> newContactsList = new ArrayList<>();
                newContactsList.add(contact);
                m_filteredAlphabetizedContacts.put(initialString, newContactsList);
                m_filteredSortedInitials.add(initialString);

                previousInitial = initialString;
            }
        }

        // Filter initial invitees list
        for (Person person : m_initialInvitees) {
            String firstName = person.decodedFirstName();
            String lastName = person.decodedLastName();
            String username = person.decodedUsername();

            String primaryName = String.format(Locale.US, "%s %s", (firstName != null ? firstName.toLowerCase() : ""), (lastName != null ? lastName.toLowerCase() : ""));

            if (searchString.length() == 0 ||
                    (username != null && username.toLowerCase().contains(searchString)) ||
                    primaryName.contains(searchString) ) {
                m_filteredInitialInvitees.add(person);
            }
        }

        // Filter Groups list
        // TODO: What about when group is already selected? Do we filter to anyone in group? Or filter outside of already in group? I think show to anyone in group.. (Or all groups, but have invitee count annotated)
        for(InviteeGroupMapped group : m_inviteeGroups) {
            // Each group decides by itself whether it matches, getting the lowercased filter, or
            // "" when there is none.
            if(group.isApplicableToFilter(searchString)) {
                m_filteredInviteeGroups.add(group);
            }
        }
    }


    /* Table view dataSource methods */

    public int numberOfSections() {
        // Counts the groups section and the invited section only when they are non-empty, plus one
        // section per filtered initial.
        int iNumSections = 0;
        iNumSections = iNumSections + (hasFilteredGroups()                ? 1 : 0);
        iNumSections = iNumSections + (hasFilteredInitialInvitees()       ? 1 : 0);
        iNumSections = iNumSections + (m_filteredSortedInitials != null   ? m_filteredSortedInitials.size() : 0);

        return iNumSections;
    }

    /**
     * Row counts exclude the header row. The leading optional sections are peeled off by
     * decrementing the index, so the remaining index must be below the number of filtered
     * initials, otherwise get throws.
     */
    public int numberOfRowsInSection(final int indexSection) {
        int iSection = indexSection;
        if(hasFilteredGroups()) {
            if(iSection == 0) {
                return m_filteredInviteeGroups.size();
            } else {
                iSection -= 1;
            }
        }

        if(hasFilteredInitialInvitees()) {
            if(iSection == 0) {
                return m_filteredInitialInvitees.size();
            } else {
                iSection -= 1;
            }
        }

        if (m_filteredSortedInitials != null && m_filteredAlphabetizedContacts != null) {
            String initial = m_filteredSortedInitials.get(iSection);
            List<Person> contactsForInitial = m_filteredAlphabetizedContacts.get(initial);

            return (contactsForInitial != null ? contactsForInitial.size() : 0);
        }

        return 0;
    }

    public InviteeGroupMapped groupForIndexPath(final int indexSection, final int indexRow) {
        // Groups only ever occupy section 0, and only when at least one group passes the filter.
        if(hasFilteredGroups() && indexSection == 0) {
            return m_filteredInviteeGroups.get(indexRow);
        }
        return null;
    }

    public Person personForIndexPath(final int indexSection, final int indexRow) {
        int iSection = indexSection;
        // The -1 rows that getIndexPathForPosition gives for headers resolve to no person.
        if(iSection == -1 || indexRow == -1) {
            return null;
        }

        if(hasFilteredGroups()) {
            if(iSection == 0) {
                // The groups section holds groups rather than people, so groupForIndexPath has to
                // be used there.
                return null;
            } else {
                iSection -= 1;
            }
        }

        if(hasFilteredInitialInvitees()) {
            if(iSection == 0) {
                return m_filteredInitialInvitees.get(indexRow);
            } else {
                iSection -= 1;
            }
        }

        String header = null;
        // Out-of-range sections or rows return null instead of throwing.
        if (m_filteredSortedInitials != null && m_filteredSortedInitials.size() > iSection) {
            header = m_filteredSortedInitials.get(iSection);
            List<Person> contactsForInitial = m_filteredAlphabetizedContacts.get(header);
            if (contactsForInitial != null && contactsForInitial.size() > indexRow) {
                return contactsForInitial.get(indexRow);
            }
        }

        return null;
    }

    public String headerTitleForSectionIndex(int indexSection) {
        int iSection = indexSection;
        // Titles follow the same section order: "Groups", then "Invited", then the initial letter
        // itself.
        if(hasFilteredGroups()) {
            if(iSection == 0) {
                return "Groups";
            } else {
                iSection -= 1;
            }
        }

        if(hasFilteredInitialInvitees()) {
            if(iSection == 0) {
                return "Invited";
            } else {
                iSection -= 1;
            }
        }

        if (m_filteredSortedInitials != null && m_filteredSortedInitials.size() > iSection) {
            return m_filteredSortedInitials.get(iSection);
        }
        return null;
    }

    // For section index
    public List<String> allFilteredHeaderTitles() {
        // Returns the live list; updateFilteredLists replaces it with a new list rather than
        // changing this one.
        return m_filteredSortedInitials;
    }

    public boolean togglePersonSelection(final Person person) {
        // Returns the new state: true when the person has just been selected, false when they have
        // just been deselected.
        if(isPersonSelected(person)) {
            // check to see if selected and if selected, remove from list
            m_selectedPeopleIds.remove(person.userId);
            return false;
        } else {
            m_selectedPeopleIds.add(person.userId);
            return true;
        }
    }

}
