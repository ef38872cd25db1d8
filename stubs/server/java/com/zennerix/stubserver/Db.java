// Stand-in for the app's REST server, which can't be had here: the stub server's in-memory state
// (accounts, sessions, follows, blocks, groups, events, photos, stored files) and the shapes the app
// reads them in (Responses.Account, Profile, FollowedUser...).
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Db {
    private static int s_nextId = 100;
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** auth token -> account id */
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final Map<String, Event> events = new LinkedHashMap<>();
    static final Map<String, Photo> photos = new LinkedHashMap<>();
    static final Map<String, Comment> comments = new LinkedHashMap<>();
    static final Map<String, Story> stories = new LinkedHashMap<>();
    static final Map<String, Contributor> contributors = new LinkedHashMap<>();
    /** flags, Dropbox copy requests, event downloads, geofilters (GeofilterPicture plus lat/lng/radius) */
    static final List<Map<String, Object>> flags = new ArrayList<>(), copies = new ArrayList<>(), geofilters = new ArrayList<>();
    /** stored uploads by file name, served at /media/.../{name} */
    static final Map<String, Blob> files = new HashMap<>();

    private Db() {}

    static String newId() {
        return String.valueOf(++s_nextId);
    }

    static final class Blob {
        final String mime;
        final byte[] data;
        final String name;

        Blob(String mime, byte[] data, String name) {
            this.mime = mime;
            this.data = data;
            this.name = name;
        }
    }

    static final class Account {
        final String id = newId();
        final Date created = new Date();
        String username, first_name, last_name, email, password, city, profile_pic;
        String facebook_id, amazon_id, type = "basic", auto_check_in, reset_code, dropbox_token, checkedIn;
        Date checkedInAt;
        int private_account;
        final Set<String> following = new LinkedHashSet<>();
        /** blocked account id -> when */
        final Map<String, Date> blocks = new LinkedHashMap<>();
        /** push device id -> device token; app name -> token (/token/set) */
        final Map<String, String> devices = new HashMap<>(), appTokens = new HashMap<>();
        /** chat pushes the server would send to this account: "sender: message" */
        final List<String> pushes = new ArrayList<>();
    }

    static final class Event {
        final String id = newId();
        final Date created = new Date();
        String owner, name, password = "", geofenceType, geofenceCoords, coverPhoto;
        double lat, lng, range;
        Date start, end, modified = new Date();
        int category, isPrivate, visible = 1, status = 1;
        Object crop;
        /** invited account id -> when */
        final Map<String, Date> invitees = new LinkedHashMap<>();
        /** accounts that gave the password */
        final Set<String> granted = new HashSet<>();
        final Set<String> likes = new LinkedHashSet<>();
        /** sponsor banner {banner, url} and products {name, image, redirect}, set by StubServer.sponsorEvent */
        Map<String, Object> sponsor;
        final List<Object> products = new ArrayList<>();
    }

    /**
     * A photo, video or story item; type is "photo", "event-video", "event-story" (a published event
     * story) or "mystory-photo|video" (a My Story item).
     */
    static final class Photo {
        final String id = newId();
        final Date created = new Date();
        String owner, file, mime, type = "photo", uploadName, source, story;
        long size;
        double lat, lng;
        Date taken = created;
        /** linked event ids */
        final List<String> events = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        /** Responses.RelatedMedia items: the video of a video, the video and commentary of a story */
        final List<Map<String, Object>> related = new ArrayList<>();
    }

    static final class Comment {
        final String id = newId();
        final Date created = new Date();
        String owner, target, content;
        int type;
    }

    /** An event story: media uploaded to it, published as an "event-story" photo of its event. */
    static final class Story {
        final String id = newId();
        final Date created = new Date();
        String owner, event, status = "draft", photo;
        Date modified = new Date();
        final List<Map<String, Object>> media = new ArrayList<>();
    }

    /** A "tell a story" request: inviter asks account to tell story's event. */
    static final class Contributor {
        final String id = newId();
        String story, account, inviter, role, commentary, message;
        Date invited = new Date(), declined;
        boolean completed;
    }

    static final class Group {
        final String id = newId();
        final Date created = new Date();
        String owner, name, type;
        Date modified = new Date();
        List<String> members = new ArrayList<>();
    }

    static Account byToken(String token) {
        return token == null ? null : accounts.get(tokens.get(token));
    }

    static String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    /** The account whose e-mail or username is login (either case). */
    static Account byLogin(String login) {
        for (Account a : accounts.values()) {
            if (login != null && (login.equalsIgnoreCase(a.email) || login.equalsIgnoreCase(a.username))) {
                return a;
            }
        }
        return null;
    }

    static Account account(String id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw StubServer.fail(404, "Account not found");
        }
        return a;
    }

    /** Removes the account with its sessions, follows, blocks, groups, events, photos, likes and comments. */
    static void deleteAccount(Account a) {
        accounts.remove(a.id);
        tokens.values().removeIf(a.id::equals);
        for (Account o : accounts.values()) {
            o.following.remove(a.id);
            o.blocks.remove(a.id);
        }
        groups.values().removeIf(g -> g.owner.equals(a.id));
        groups.values().forEach(g -> g.members.remove(a.id));
        new ArrayList<>(events.values()).forEach(e -> {
            if (e.owner.equals(a.id)) {
                Events.delete(e);
            }
        });
        new ArrayList<>(photos.values()).forEach(p -> {
            if (p.owner.equals(a.id)) {
                Media.delete(p);
            }
        });
        for (Event e : events.values()) {
            e.likes.remove(a.id);
            e.invitees.remove(a.id);
            e.granted.remove(a.id);
        }
        photos.values().forEach(p -> p.likes.remove(a.id));
        comments.values().removeIf(c -> c.owner.equals(a.id));
        stories.values().removeIf(st -> st.owner.equals(a.id));
        contributors.values().removeIf(c -> c.account.equals(a.id) || c.inviter.equals(a.id));
    }

    /** True when owner has blocked viewer: then owner and what owner made stay hidden from viewer. */
    static boolean hidden(Account viewer, String owner) {
        Account o = accounts.get(owner);
        return viewer != null && o != null && o.blocks.containsKey(viewer.id);
    }

    static List<Account> followers(String id) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.following.contains(id)) {
                out.add(a);
            }
        }
        return out;
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    // ---- shapes

    /** Responses.Account: the signed-in user's own record. */
    static Map<String, Object> accountJson(Account a) {
        Map<String, Object> m = person(a);
        m.putAll(map("city", a.city, "created", a.created, "credits", 0, "facebook_id", a.facebook_id, "type", a.type,
                "preferences", map("auto_check_in", a.auto_check_in)));
        return m;
    }

    /** The fields FollowedUser, FollowedAccount, EventLikeUser and AddFriendPersonResponse share. */
    static Map<String, Object> person(Account a) {
        return map("id", a.id, "username", a.username, "first_name", a.first_name, "last_name", a.last_name,
                "email", a.email, "profile_pic", a.profile_pic);
    }

    /** Responses.Profile of a as viewer sees it. */
    static Map<String, Object> profile(Account a, Account viewer) {
        boolean followed = viewer.following.contains(a.id);
        Map<String, Object> m = map("id", a.id, "username", a.username, "first_name", a.first_name, "last_name", a.last_name,
                "profile_pic", a.profile_pic, "city", a.city, "created", a.created,
                "followed_status", flag(followed), "friend_status", flag(followed && a.following.contains(viewer.id)),
                "following_count", a.following.size(), "followers_count", followers(a.id).size(),
                "private_account", a.private_account);
        int photoCount = 0, orphans = 0;
        for (Photo p : photos.values()) {
            if (p.owner.equals(a.id) && Media.isGallery(p)) {
                photoCount++;
                orphans += p.events.isEmpty() ? 1 : 0;
            }
        }
        int eventCount = 0;
        for (Event e : events.values()) {
            eventCount += e.owner.equals(a.id) ? 1 : 0;
        }
        m.putAll(map("event_count", eventCount, "photo_count", photoCount, "orphans_count", orphans, "mystorystreak_count", streak(a)));
        return m;
    }

    /** Days in a row, up to today, on which a put something in its My Story. */
    static int streak(Account a) {
        Set<Long> days = new HashSet<>();
        for (Photo p : photos.values()) {
            if (p.owner.equals(a.id) && p.type.startsWith("mystory")) {
                days.add(p.created.getTime() / 86400000L);
            }
        }
        int n = 0;
        for (long day = System.currentTimeMillis() / 86400000L; days.contains(day); day--) {
            n++;
        }
        return n;
    }
}
