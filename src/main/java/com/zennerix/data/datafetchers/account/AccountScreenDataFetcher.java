/*
 * Caches and keeps current the data an account screen shows for one account id: the profile, that
 * account's followers and followed accounts, the accounts the logged-in user follows, and a
 * blocked-users list. Each fetch method calls RestAPI asynchronously; on success it rebuilds the
 * matching cache under m_syncObject, sets that cache's fetched flag, and fires one callback on a
 * snapshot of the registered listeners, while on failure it logs and fires the matching failed
 * callback. Follow, unfollow, block and unblock change the cached lists and profile counts in
 * place instead of refetching, tell listeners which parts changed, and post an event on the Otto
 * bus. Instances subscribed to the bus refetch when such an event comes from a different instance
 * and ignore events they posted themselves, so registerBusNotifications must be called before
 * events are received and unregisterBudNotifications to stop them.
 */
package com.zennerix.data.datafetchers.account;

import android.util.Log;

import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.busevents.UserProfileChangedEvent;
import com.zennerix.busevents.block_events.UserBlockedEvent;
import com.zennerix.busevents.block_events.UserUnblockedEvent;
import com.zennerix.busevents.follow_events.FollowersRefresh;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.UniqueList;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountScreenDataFetcher {
    private final String TAG = AccountScreenDataFetcher.class.getSimpleName();

    /**
     * Guards the listener set and the contents of the cached person lists; the fetched flags and
     * m_accountUser are read and written without it.
     */
    private final Object m_syncObject = new Object();

    private Set<AccountScreenDataFetcherListener> m_listeners;
    /**
     * Account whose screen this instance serves; it is also the account blocked or unblocked by
     * performBlockUser and performUnblockUser.
     */
    private String m_userId;

    /**
     * Each fetched flag separates "not fetched yet" from "fetched and empty", because the list
     * getters return an empty list in both cases.
     */
    private boolean m_accountUserFetched;
    private Responses.Profile m_accountUser;

    private boolean m_followersOfUserFetched;
    private List<Person> m_followersOfUser;

    private boolean m_followedByUserFetched;
    private List<Person> m_followedByUser;

    private boolean m_followedByLocalUserFetched;
    /**
     * Kept as a UniqueList so isLocalUserFollowing can look entries up by id through
     * getByUniqueId.
     */
    private UniqueList<Person> m_followedByLocalUser;

    private boolean m_blockedUsersFetched;
    /**
     * Filled by a request that passes no account id, so it does not depend on m_userId.
     */
    private List<Person> m_blockedUsers;

    public AccountScreenDataFetcher(String userId) {
        m_userId = userId;
        m_listeners = new HashSet<AccountScreenDataFetcherListener>();
    }

    public void registerBusNotifications() {
        // The @Subscribe handlers below run only while this instance is registered with the bus.
        BusProvider.get().register(this);
    }

    public void unregisterBudNotifications() {
        BusProvider.get().unregister(this);
    }

    public void addListener(AccountScreenDataFetcherListener listener) {
        synchronized (m_syncObject) {
            // The set ignores a duplicate listener, so a listener added twice is notified once and
            // removed by a single removeListener call.
            m_listeners.add(listener);
        }
    }

    public void removeListener(AccountScreenDataFetcherListener listener) {
        synchronized (m_syncObject) {
            m_listeners.remove(listener);
        }
    }

    public HashSet<AccountScreenDataFetcherListener> listenersForResponse() {
        synchronized (m_syncObject) {
            // Returns a copy, so a listener that adds or removes listeners inside its callback
            // does not alter the set being iterated, which would otherwise throw
            // ConcurrentModificationException.
            return new HashSet<AccountScreenDataFetcherListener>(m_listeners);
        }
    }

    public String getAccountId() {
        return m_userId;
    }

    public boolean isLocalUserFollowing(String accountId) {
        // Reads the field once into a local, so the null check and the lookup act on the same list
        // even if a fetch replaces the field in between.
        UniqueList<Person> followedByLocalUser = m_followedByLocalUser;
        return followedByLocalUser != null && followedByLocalUser.getByUniqueId(accountId) != null;
    }

    /*
     *
     * Fetch Account
     *
     */

    public void fetchAccount() {
        // The success callback stores the returned profile and marks it fetched before any
        // listener runs, so listeners can read it from getAccount at once.
        RestAPI.getProfile(m_userId, new RetrofitCallback<Responses.GetProfile>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.GetProfile response) {
                m_accountUserFetched = true;
                m_accountUser = response.profile;
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.accountDetailsFetchComplete();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to get profile for account");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.accountDetailsFetchFailed("Failed to get account details");
                }
            }
        });
    }

    public boolean isAccountFetched() {
        return m_accountUserFetched;
    }

    public Responses.Profile getAccount() {
        return m_accountUser;
    }

    public void notifyAccountUpdated() {
        // Public so code that changes the profile returned by getAccount, or a bus handler, can
        // announce the change through the same callback.
        for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
            listener.accountDetailsUpdated();
        }
    }

    /*
     *
     * Followers Of User
     *
     */

    public void fetchFollowersOfUser() {
        // Replaces the cached followers with the server's list; any follow or unfollow applied
        // locally before the response arrives is overwritten.
        RestAPI.getFollowers(m_userId, new RetrofitCallback<Responses.GetFollowers>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.GetFollowers response) {
                // The listener snapshot is taken before the rebuild, so a listener added after
                // this point gets no completion callback for this response.
                HashSet<AccountScreenDataFetcherListener> listeners = listenersForResponse();
                synchronized (m_syncObject) {
                    // A fresh list is built rather than clearing the old one, and each
                    // FollowedUser entry is converted to a Person in server order.
                    m_followersOfUser = new ArrayList<Person>();
                    for (Responses.FollowedUser followedUser : response.followers) {
                        m_followersOfUser.add(Person.personFromFollowedUser(followedUser));
                    }
                }

                // Set after the list is filled, so a listener that checks the flag in its callback
                // finds the new contents.
                m_followersOfUserFetched = true;
                for (AccountScreenDataFetcherListener listener : listeners) {
                    listener.followersOfUserFetchCompleted();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to fetch followers of user");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.followersOfUserFetchFailed("Failed to fetch followers");
                }
            }
        });
    }

    public boolean isFollowersOfUserFetched() {
        return m_followersOfUserFetched;
    }

    public List<Person> getFollowersOfUser() {
        // Hands out a copy under the lock, so callers can iterate or change it without affecting
        // the cache; before the first fetch it returns a new empty list.
        synchronized (m_syncObject) {
            if (m_followersOfUser != null) {
                return new ArrayList<>(m_followersOfUser);
            } else {
                return new ArrayList<>();
            }
        }
    }

    /*
     *
     * Followed by User
     *
     */

    public void fetchFollowedByUser() {
        // Same flow as fetchFollowersOfUser, but for the accounts m_userId follows, read from the
        // response's following array.
        RestAPI.getFollowing(m_userId, new RetrofitCallback<Responses.GetFollowing>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.GetFollowing response) {
                HashSet<AccountScreenDataFetcherListener> listeners = listenersForResponse();
                synchronized (m_syncObject) {
                    m_followedByUser = new ArrayList<Person>();
                    for (Responses.FollowedUser followedUser : response.following) {
                        m_followedByUser.add(Person.personFromFollowedUser(followedUser));
                    }
                }

                m_followedByUserFetched = true;
                for (AccountScreenDataFetcherListener listener : listeners) {
                    listener.followedByUserFetchCompleted();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to fetch followed by user");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.followedByUserFetchFailed("Failed to fetch followed by user");
                }
            }
        });
    }

    public boolean isFollowedByUserFetched() {
        return m_followedByUserFetched;
    }

    public List<Person> getFollowedByUser() {
        synchronized (m_syncObject) {
            if (m_followedByUser != null) {
                return new ArrayList<>(m_followedByUser);
            } else {
                return new ArrayList<>();
            }
        }
    }

    /*
     *
     * Followed by currently logged in user
     *
     */

    public void fetchFollowedByLocalUser() {
        // Requests the following list of the logged-in user rather than of m_userId; on the local
        // user's own screen this fetches the same data as fetchFollowedByUser.
        RestAPI.getFollowing(UserData.getLocalUserId(), new RetrofitCallback<Responses.GetFollowing>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.GetFollowing response) {
                HashSet<AccountScreenDataFetcherListener> listeners = listenersForResponse();
                synchronized (m_syncObject) {
                    // A new UniqueList replaces the old one, so isLocalUserFollowing reflects only
                    // the latest response.
                    m_followedByLocalUser = new UniqueList<>();
                    for (Responses.FollowedUser followedUser : response.following) {
                        m_followedByLocalUser.add(Person.personFromFollowedUser(followedUser));
                    }
                }

                m_followedByLocalUserFetched = true;
                for (AccountScreenDataFetcherListener listener : listeners) {
                    listener.followedByLocalUserFetchCompleted();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to fetch followed by local user");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.followedByLocalUserFetchFailed("Failed to fetch followed by local user");
                }
            }
        });
    }

    public boolean isFollowedByLocalUserFetched() {
        return m_followedByLocalUserFetched;
    }

    public List<Person> getFollowedByLocalUser() {
        synchronized (m_syncObject) {
            // Copies the UniqueList into a plain ArrayList, so callers do not receive the
            // id-indexed structure.
            if (m_followedByLocalUser != null) {
                return new ArrayList<>(m_followedByLocalUser);
            } else {
                return new ArrayList<>();
            }
        }
    }

    /*
     *
     * Follow/unfollow user
     *
     */

    public void performFollowUser(final String followUserAccountId) {
        // After the server confirms the follow, the success callback patches up to three cached
        // lists and the profile counts without refetching, then notifies listeners and other bus
        // subscribers.
        RestAPI.followUser(followUserAccountId, new RetrofitCallback<Responses.FollowUser>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.FollowUser response) {
                String localUserId = UserData.getLocalUserId();
                Person followedPerson = Person.personFromFollowedAccount(response.followed_account);
                Person localMetaPerson = UserData.getLocalUserPerson();

                boolean listsUpdated = false;
                boolean followersListUpdated = false;

                // Update list of followers of this profile
                if (m_userId.equals(followUserAccountId)) {
                    // The local user becomes a follower only when the followed account is the one
                    // this screen shows; a null list (not yet fetched) or an existing entry yields
                    // false, leaving the count untouched.
                    listsUpdated = addFollowerToList(m_followersOfUser , localMetaPerson);
                    if (listsUpdated) {
                        followersListUpdated = true;
                    }
                }

                // Update followed by local user list
                boolean followedByLocalUpdated = addFollowerToList(m_followedByLocalUser, followedPerson);

                // Update the followed by User list if the local user is the user for the
                // current screen.
                listsUpdated = false;
                // listsUpdated was reset just above, so from here on it reports only whether the
                // screen user's followed list grew, which happens only on the local user's own
                // screen.
                if (localUserId.equals(m_userId)) {
                    listsUpdated = addFollowerToList(m_followedByUser , followedPerson);
                }

                if (followersListUpdated && m_accountUser != null) {
                    // For example, a followers list of 3 without the local user gains a fourth
                    // entry, and followers_count goes from 10 to 11; if the entry already existed
                    // the count stays at 10.
                    ++m_accountUser.followers_count;
                }

                // Update the following count if this profile is the local user.
                if (listsUpdated && m_accountUser != null) {
                    ++m_accountUser.following_count;
                }

                // Notify listeners
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    // accountDetailsUpdated is fired only for the followers-count change; a
                    // following-count change is reported through followedByUserUpdated alone.
                    if (followersListUpdated) {
                        listener.followersOfUserUpdated();
                    }
                    if (listsUpdated) {
                        listener.followedByUserUpdated();
                    }
                    if (followedByLocalUpdated) {
                        listener.followersByLocalUserUpdated();
                    }
                    if (followersListUpdated) {
                        listener.accountDetailsUpdated();
                    }
                    // Sent to every listener whether or not any cached list changed.
                    listener.followUserCompleted(followUserAccountId);
                }

                // Posted after listeners are told, with this instance as sender, so
                // onFollowersRefresh here skips it while other instances refetch.
                BusProvider.get().post(new FollowersRefresh(AccountScreenDataFetcher.this));
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to follow account");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.followUserFailed(followUserAccountId, "Failed to follow user");
                }
            }
        });
    }

    public void performUnfollowUser(final String unfollowUserAccountId) {
        // Mirror of performFollowUser: each removal returns true only if a matching id was
        // present, and only those removals change counts and trigger callbacks.
        RestAPI.unfollowUser(unfollowUserAccountId, new RetrofitCallback<Responses.FollowUser>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.FollowUser response) {
                String localUserId = UserData.getLocalUserId();

                boolean followersListUpdated = false;
                boolean followedListUpdated = false;
                boolean accountUpdated = false;

                // Update followers list for the current user
                if (m_userId.equals(unfollowUserAccountId)) {
                    // Removes the local user, by id, from this screen's followers only when the
                    // unfollowed account is the one shown.
                    followersListUpdated = removeFollowerFromList(m_followersOfUser, localUserId);
                }

                // Update Followed by local user list
                boolean followedByLocalUpdated = removeFollowerFromList(m_followedByLocalUser, unfollowUserAccountId);

                // Update followed list for the current user if it is the local user
                if (localUserId.equals(m_userId)) {
                    // On the local user's own screen the unfollowed account also leaves the list
                    // of accounts this user follows.
                    followedListUpdated = removeFollowerFromList(m_followedByUser, unfollowUserAccountId);
                }

                if (followersListUpdated && m_accountUser != null) {
                    // For example, followers_count 11 drops to 10 only when the local user's entry
                    // was actually found and removed; an unfetched list leaves it at 11.
                    --m_accountUser.followers_count;
                    accountUpdated = true;
                }
                if (followedListUpdated && m_accountUser != null) {
                    --m_accountUser.following_count;
                    accountUpdated = true;
                }

                // Notify listeners
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    if (followersListUpdated) {
                        listener.followersOfUserUpdated();
                    }
                    if (followedListUpdated) {
                        listener.followedByUserUpdated();
                    }
                    if (followedByLocalUpdated) {
                        listener.followersByLocalUserUpdated();
                    }
                    if (accountUpdated) {
                        listener.accountDetailsUpdated();
                    }
                    // Sent to every listener even when no cached list contained the account.
                    listener.unfollowUserCompleted(unfollowUserAccountId);
                }

                BusProvider.get().post(new FollowersRefresh(AccountScreenDataFetcher.this));
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to unfollow account");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.unfollowUserFailed(unfollowUserAccountId, "Failed to unfollow user");
                }
            }
        });
    }

    @Subscribe
    public void onFollowersRefresh(final FollowersRefresh followersRefresh) {
        // Events from this instance are ignored because its caches were already patched locally;
        // other instances refetch all four data sets, whose callbacks arrive in any order.
        if (followersRefresh.getSender() != this) {
            fetchFollowedByUser();
            fetchFollowersOfUser();
            fetchFollowedByLocalUser();
            fetchAccount();
        }
    }

    /*
     *
     * Blocked users
     *
     */

    public void fetchBlockedUsers() {
        // Rebuilds the blocked list from the response's blocks array and fires
        // blockedUsersFetchCompleted, taking the listener snapshot after the rebuild.
        RestAPI.getBlockedUsers(new RetrofitCallback<Responses.BlockedUsersResponse>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.BlockedUsersResponse response) {
                synchronized (m_syncObject) {
                    m_blockedUsers = new ArrayList<Person>();
                    for (Responses.BlockedUser blockedUser : response.blocks) {
                        m_blockedUsers.add(Person.personFromBlockedUser(blockedUser));
                    }
                }

                m_blockedUsersFetched = true;
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.blockedUsersFetchCompleted();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to fetch blocked users");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.blockedUsersFetchFailed("Failed to fetch blocked users");
                }
            }
        });
    }

    public boolean isBlockedUsersFetched() {
        return m_blockedUsersFetched;
    }

    public List<Person> getBlockedUsers() {
        synchronized (m_syncObject) {
            // Same copy-or-empty rule as the other list getters.
            return m_blockedUsers != null ? new ArrayList<>(m_blockedUsers) : new ArrayList<>();
        }
    }

    public void performBlockUser() {
        // Blocks the account this screen shows, then records it in the blocked list and removes
        // the follow links in both directions between it and the local user.
        RestAPI.blockUser(m_userId, new RetrofitCallback<Responses.BaseResponse>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.BaseResponse response) {
                /*
                 *
                 * Update the blocked list
                 *
                 */
                synchronized (m_syncObject) {
                    // Created on demand so a block succeeding before fetchBlockedUsers has
                    // completed is still recorded.
                    if (m_blockedUsers == null) {
                        m_blockedUsers = new ArrayList<Person>();
                    }
                    boolean exists = false;
                    // Matches on userId, so blocking an account already in the list adds no
                    // duplicate and posts no UserBlockedEvent.
                    for (Person existingPerson : m_blockedUsers) {
                        if (m_userId.equals(existingPerson.userId)) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        // Manufacture a person to send out in bus event
                        Responses.BlockedUser blockedUser = new Responses.BlockedUser();
                        // The server response carries no details of the blocked account, so a
                        // BlockedUser is built locally from the account id and the current time
                        // and converted the same way as fetched entries.
                        blockedUser.account_fk = m_userId;
                        blockedUser.profile_pic = "";
                        blockedUser.username = "";
                        blockedUser.created = new Date();

                        // Convert manufactured blocked user to a Person and add it to
                        // the blocked list.
                        Person blockedPerson = Person.personFromBlockedUser(blockedUser);
                        // The bus event below is posted while m_syncObject is still held.
                        m_blockedUsers.add(blockedPerson);

                        // Notify other subscribers on the bus
                        BusProvider.get().post(new UserBlockedEvent(AccountScreenDataFetcher.this, blockedPerson));
                    }
                }

                /*
                 *
                 * Update follow lists and notify listeners
                 *
                 */

                // Update followers and followedBy lists
                String localUserId = UserData.getLocalUserId();
                // A block breaks both follow directions: the local user leaves this account's
                // followers, and the local user's entry leaves the list of accounts this account
                // follows.
                boolean followedUpdated = removeFollowerFromList(m_followersOfUser, localUserId);
                boolean followedByUpdated = removeFollowerFromList(m_followedByUser, localUserId);
                // The account leaves the local user's followed list too; this result is not kept,
                // so no followersByLocalUserUpdated callback is sent.
                removeFollowerFromList(m_followedByLocalUser, m_userId);

                if (m_accountUser != null && followedUpdated) {
                    // For example, with the local user in both lists, followers_count 5 becomes 4
                    // and following_count 8 becomes 7; an unfetched list leaves its count
                    // unchanged.
                    --m_accountUser.followers_count;
                }
                if (m_accountUser != null && followedByUpdated) {
                    --m_accountUser.following_count;
                }

                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    // blockedUsersUpdated is sent even when the account was already in the blocked
                    // list.
                    listener.blockedUsersUpdated();

                    if (followedUpdated) {
                        listener.followersOfUserUpdated();
                    }
                    if (followedByUpdated) {
                        listener.followedByUserUpdated();
                    }
                    if (followedByUpdated || followedUpdated) {
                        listener.accountDetailsUpdated();
                    }

                    listener.blockUserCompleted();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to block user");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.blockUserFailed("Failed to block user");
                }
            }
        });
    }

    @Subscribe
    public void onUserBlocked(UserBlockedEvent busEvent) {
        if (busEvent.m_sender != this) {
            fetchBlockedUsers();
        }
    }

    public void performUnblockUser() {
        // Unblocks the account this screen shows; the follow links removed by performBlockUser are
        // not restored here.
        RestAPI.unblockUser(m_userId, new RetrofitCallback<Responses.BaseResponse>(
                ZenneRixApp.getAppContext())
        {
            @Override
            protected void success(Responses.BaseResponse response) {
                /*
                 *
                 * Update the blocked list
                 *
                 */
                synchronized (m_syncObject) {
                    // Finds the first entry whose userId matches m_userId, remembering its
                    // position so that exact entry can be removed and sent with the bus event.
                    boolean exists = false;
                    int indexToRemove = -1;
                    if (m_blockedUsers == null) {
                        m_blockedUsers = new ArrayList<Person>();
                    }

                    int index = -1;
                    for (Person existingPerson : m_blockedUsers) {
                        ++index;
                        if (m_userId.equals(existingPerson.userId)) {
                            exists = true;
                            indexToRemove = index;
                            break;
                        }
                    }

                    // When no entry matches, the list is left as it is and no UserUnblockedEvent
                    // is posted.
                    if (exists && indexToRemove >= 0) {
                        Person removedPerson = m_blockedUsers.get(indexToRemove);
                        m_blockedUsers.remove(indexToRemove);

                        // Notify other subscribers on the bus
                        BusProvider.get().post(new UserUnblockedEvent(AccountScreenDataFetcher.this, removedPerson));
                    }
                }

                /*
                 *
                 * Notify listeners
                 *
                 */
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    // Listeners hear blockedUsersUpdated on every successful unblock, whether or
                    // not the cache held the account.
                    listener.blockedUsersUpdated();
                    listener.unblockUserCompleted();
                }
            }

            @Override
            protected void failure() {
                Log.e(TAG, "ERROR: Failed to unblock user");
                for (AccountScreenDataFetcherListener listener : listenersForResponse()) {
                    listener.unblockUserFailed("Failed to unblock user");
                }
            }
        });
    }

    @Subscribe
    public void onUserUnblocked(UserUnblockedEvent busEvent) {
        if (busEvent.m_sender != this) {
            fetchBlockedUsers();
        }
    }

    /*
     *
     * Bus events
     *
     */

    @Subscribe
    public void onUserUpdatedAccountDetails(UserProfileChangedEvent busEvent) {
        // Acts only when the changed profile is the local user's; the event's profile object
        // replaces the cached one and listeners get accountDetailsUpdated.
        if (UserData.getLocalUserId().equals(busEvent.m_profile.getId())) {
            m_accountUser = busEvent.m_profile;
            notifyAccountUpdated();
        }
    }

    /*
     *
     * Helpers
     *
     */

    private boolean removeFollowerFromList(List<Person> followList, String personId) {
        // A null list means it was never fetched; the method returns false so callers leave counts
        // alone.
        if (followList == null) {
            return false;
        }
        synchronized (m_syncObject) {
            // Removes the first entry whose userId equals personId and returns true; later entries
            // with the same id stay.
            for (int i = 0; i < followList.size(); ++i) {
                Person person = followList.get(i);
                if (person.userId.equals(personId)) {
                    followList.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean addFollowerToList(List<Person> followList, Person personToInsert) {
        // Returns true only when personToInsert was appended; a null list or an id already present
        // returns false, which callers use to decide whether counts change.
        if (followList == null) {
            return false;
        }
        synchronized (m_syncObject) {
            // An existing entry for the same user stays in place; only new users are appended
            boolean replaced = false;
            // Ids are compared with equals on userId, so a Person with a null userId in the list
            // throws NullPointerException here.
            for (int i = 0; i < followList.size(); ++i) {
                Person person = followList.get(i);
                if (person.userId.equals(personToInsert.userId)) {
                    followList.remove(i);
                    followList.add(i, person);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                followList.add(personToInsert);
                return true;
            }
        }
        return false;
    }

    /*
     *
     * Fetcher listener
     *
     */

    public interface AccountScreenDataFetcherListener {
        /**
         * Callbacks run on whatever thread the RestAPI callback or bus delivers on; each failed
         * callback receives a fixed message naming the operation, and follow and unfollow
         * callbacks also get the account id that was acted on.
         */
        void accountDetailsFetchComplete();
        void accountDetailsFetchFailed(String errorTitle);
        void accountDetailsUpdated();

        void followersOfUserFetchCompleted();
        void followersOfUserFetchFailed(String errorTitle);
        void followersOfUserUpdated();

        void followedByUserFetchCompleted();
        void followedByUserFetchFailed(String errorTitle);
        void followedByUserUpdated();
        /**
         * Fired when the logged-in user's followed list changes through follow or unfollow, not
         * through fetchFollowedByLocalUser, which reports followedByLocalUserFetchCompleted.
         */
        void followersByLocalUserUpdated();

        void followedByLocalUserFetchCompleted();
        void followedByLocalUserFetchFailed(String errorTitle);

        void followUserCompleted(String accountId);
        void followUserFailed(String accountId, String errorTitle);

        void unfollowUserCompleted(String accountId);
        void unfollowUserFailed(String accountId, String errorTitle);

        void blockedUsersFetchCompleted();
        void blockedUsersFetchFailed(String errorTitle);
        void blockedUsersUpdated();

        void blockUserCompleted();
        void blockUserFailed(String errorTitle);

        void unblockUserCompleted();
        void unblockUserFailed(String errorTitle);
    }
}
