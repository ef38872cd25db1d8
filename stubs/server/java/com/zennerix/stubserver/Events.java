// Stand-in for the app's REST server, which can't be had here: events (lists, view with privacy and
// password, save, delete, quick start, check in/out, invites, cover, plot, likes), comments, votes,
// flags, event search, the popular-events leaderboard and the Dropbox/download requests.
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.fail;
import static com.zennerix.stubserver.StubServer.map;
import static com.zennerix.stubserver.StubServer.ok;
import static com.zennerix.stubserver.StubServer.route;

import com.google.gson.JsonElement;
import com.zennerix.stubserver.Db.Account;
import com.zennerix.stubserver.Db.Event;
import com.zennerix.stubserver.Db.Photo;
import com.zennerix.stubserver.StubServer.Req;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Events {
    /** Miles searched around a location when the app sends no radius. */
    static final double DEFAULT_RADIUS = 25;

    private Events() {}

    static void register() {
        route("GET /events/get", Events::list);
        route("GET /profile/events/{id}", r -> {
            Account me = r.me(), a = Db.account(r.p(1));
            String filter = String.valueOf(r.q("filter"));
            List<Event> found = new ArrayList<>();
            for (Event e : listed(me)) {
                boolean created = e.owner.equals(a.id), liked = e.likes.contains(a.id), contributed = false;
                for (Photo p : Media.photos(e, me)) {
                    contributed |= p.owner.equals(a.id);
                }
                if (filter.equals("created") ? created : filter.equals("liked") ? liked
                        : filter.equals("contributed_to") ? contributed && !created : created || liked || contributed) {
                    found.add(e);
                }
            }
            found.sort(Comparator.comparing((Event e) -> e.created).reversed());
            return events(found, me, r, r.qi("offset", 0), r.qi("event_hits", 20), 0);
        });
        route("GET /api/search/events/name", r -> {
            Account me = r.me();
            String value = String.valueOf(r.q("search_value")).toLowerCase();
            List<Event> found = new ArrayList<>();
            for (Event e : listed(me)) {
                if (e.name != null && e.name.toLowerCase().contains(value)) {
                    found.add(e);
                }
            }
            sort(found, r.q("sort_by"), r.q("sort_dir"));
            return events(found, me, r, r.qi("offset", 0), r.qi("limit", 20), 0);
        });
        route("GET /leaderboard/events/popular", r -> {
            Account me = r.me();
            double radius = r.qd("radius") != null ? r.qd("radius") : DEFAULT_RADIUS;
            List<Event> found = new ArrayList<>();
            for (Event e : listed(me)) {
                if (miles(e.lat, e.lng, r.qd("latitude"), r.qd("longitude")) <= radius) {
                    found.add(e);
                }
            }
            found.sort(Comparator.comparing((Event e) -> e.likes.size() + Media.photos(e, me).size()).reversed());
            Map<String, Object> answer = events(found, me, r, 0, 50, 20);
            answer.put("location", map("lat", r.qd("latitude"), "lng", r.qd("longitude"), "radius", radius));
            return answer;
        });
        route("GET /event/view/{id}", r -> ok("event", json(event(r.p(1), r.me()), r.me(), r, -1, r.q("photo_sort"), r.q("photo_sort_dir"))));
        route("POST /event/view/{id}", r -> {
            Account me = r.me();
            Event e = event(r.p(1), me);
            if (!access(e, me)) {
                if (e.password.isEmpty() || !e.password.equals(r.s("Data.password"))) {
                    throw fail(403, "Incorrect password");
                }
                e.granted.add(me.id);
            }
            return ok("event", json(e, me, r, -1, null, null));
        });
        route("POST /event/save", r -> {
            Account me = r.me();
            String id = r.s("id"), name = r.need("name");
            Event e = id == null || id.isEmpty() || id.equals("0") ? new Event() : owned(id, me);
            e.name = name;
            e.lat = r.d("meta_lat");
            e.lng = r.d("meta_long");
            e.range = r.d("gps_range");
            e.start = date(r.s("date_start"), new Date());
            e.end = date(r.s("date_end"), new Date(e.start.getTime() + 4 * 3600000L));
            if (e.end.before(e.start)) {
                throw fail(400, "The event must end after it starts");
            }
            e.category = r.i("category");
            e.isPrivate = r.i("private");
            e.visible = r.i("visible");
            e.status = r.i("status");
            e.password = r.s("password") != null ? r.s("password") : "";
            e.geofenceType = "polygon".equals(r.s("geofence.type")) ? "polygon" : null;
            e.geofenceCoords = e.geofenceType == null ? null : "POLYGON((" + String.join(",", swapPairs(r.need("geofence.coords"))) + "))";
            e.owner = me.id;
            e.modified = new Date();
            Db.events.put(e.id, e);
            invite(e, r.list("invitees"));
            return ok("event", json(e, me, r, 0, null, null));
        });
        route("POST /event/quickstart", r -> {
            Event e = new Event();
            e.owner = r.me().id;
            e.name = "Quick start";
            e.lat = r.d("Quickstart.latitude");
            e.lng = r.d("Quickstart.longitude");
            e.range = 0.25;
            e.start = new Date();
            e.end = new Date(e.start.getTime() + 4 * 3600000L);
            e.isPrivate = 1;
            e.visible = 0;
            e.status = 0;
            Db.events.put(e.id, e);
            return ok("event", json(e, r.me(), r, 0, null, null));
        });
        route("DELETE /event/delete/{id}", r -> {
            delete(owned(r.p(1), r.me()));
            return ok();
        });
        route("POST /event/update_status", r -> {
            owned(r.need("event_id"), r.me()).status = r.i("status");
            return ok();
        });
        route("POST /event/activity", r -> {
            Account me = r.me();
            Event e = accessible(r.need("Activity.event_id"), me);
            if (r.i("Activity.type") == 2) {
                if (new Date().before(e.start) || new Date().after(e.end)) {
                    throw fail(400, "The event is not going on now");
                }
                me.checkedIn = e.id;
                me.checkedInAt = new Date();
                return ok("response", "checked_in", "checked_in_event", json(e, me, r, 0, null, null));
            } else if (r.i("Activity.type") == 3) {
                me.checkedIn = e.id.equals(me.checkedIn) ? null : me.checkedIn;
                return ok("response", "checked_out");
            }
            throw fail(400, "Unknown activity type");
        });
        route("POST /event/invite", r -> {
            invite(accessible(r.need("Invite.event_id"), r.me()), r.list("Invite.invitees"));
            return ok();
        });
        route("POST /event/uninvite", r -> {
            Account me = r.me();
            Event e = event(r.need("Uninvite.event_id"), me);
            String id = r.need("Uninvite.account_id");
            if (!e.owner.equals(me.id) && !id.equals(me.id)) {
                throw fail(403, "Only the event's creator can do this");
            }
            e.invitees.remove(id);
            e.granted.remove(id);
            return ok();
        });
        route("GET /event/invitees/{id}", r -> {
            Account me = r.me();
            Event e = accessible(r.p(1), me);
            List<String> ids = new ArrayList<>(Collections.singletonList(e.owner));
            ids.addAll(e.invitees.keySet());
            List<Object> invitees = new ArrayList<>();
            for (String id : ids) {
                Account a = Db.accounts.get(id);
                if (a != null && !Db.hidden(me, id)) {
                    invitees.add(map("invitation_fk", e.id + "_" + id, "account_fk", id, "username", a.username, "first_name", a.first_name,
                            "last_name", a.last_name, "profile_pic", a.profile_pic, "organizer", id.equals(e.owner), "type", 1,
                            "checked_in", e.id.equals(a.checkedIn) ? a.checkedInAt : null));
                }
            }
            return ok("invitees", invitees, "total", invitees.size(), "items", invitees.size());
        });
        route("POST /event/update_cover", r -> {
            Account me = r.me();
            Event e = accessible(r.need("Cover.event_id"), me);
            Photo p = Db.photos.get(r.need("Cover.photo_id"));
            if (!e.owner.equals(me.id) && !me.type.equals("pro")) {
                throw fail(403, "Only the event's creator can set its cover");
            } else if (p == null || !p.events.contains(e.id)) {
                throw fail(404, "Photo not found in this event");
            }
            e.coverPhoto = p.id;
            e.crop = r.at("Cover.crop");
            return ok();
        });
        route("GET /event/plot/{id}", r -> {
            Account me = r.me();
            Event e = accessible(r.p(1), me);
            List<Object> photos = new ArrayList<>();
            Set<String> contributors = new LinkedHashSet<>();
            int friends = 0, following = 0;
            for (Photo p : Media.photos(e, me)) {
                Account o = Db.accounts.get(p.owner);
                boolean followed = me.following.contains(o.id), friend = followed && o.following.contains(me.id);
                if (contributors.add(o.id)) {
                    friends += friend ? 1 : 0;
                    following += followed ? 1 : 0;
                }
                photos.add(map("id", p.id, "account_id", o.id, "username", o.username, "base_url", r.url("/media/p"), "filename", p.file,
                        "type", p.type, "related_media", p.related, "photo_created", p.taken, "lat", Media.lat(p), "long", Media.lng(p),
                        "account_is_followed", followed, "account_is_friend", friend));
            }
            return ok("event", map("id", e.id, "name", e.name, "guest_count", e.invitees.size(), "contributor_count", contributors.size(),
                    "friended_count", friends, "following_count", following, "photo_count", photos.size(), "photos", photos));
        });
        route("GET /event/likes/{id}", r -> {
            Account me = r.me();
            List<Object> likes = new ArrayList<>();
            for (String id : accessible(r.p(1), me).likes) {
                if (!Db.hidden(me, id)) {
                    Map<String, Object> p = Db.person(Db.accounts.get(id));
                    p.put("city", Db.accounts.get(id).city);
                    likes.add(p);
                }
            }
            return ok("likes", likes);
        });
        // No call of the app adds sponsor products, so an event has none.
        route("GET /event/products/{id}", r -> ok("products", new ArrayList<>(), "event_id", accessible(r.p(1), r.me()).id));
        route("GET /event/comments/{id}", r -> comments(accessible(r.p(1), r.me()).id, 2, r));
        route("POST /event/link_photo", r -> {
            Account me = r.me();
            Event e = accessible(r.need("Link.event_id"), me);
            Photo p = Media.own(r.need("Link.photo_id"), me);
            if (!p.events.contains(e.id)) {
                p.events.add(e.id);
                e.modified = new Date();
            }
            return ok();
        });
        route("GET /event/download/{id}", r -> {
            Account me = r.me();
            Event e = accessible(r.p(1), me);
            Db.copies.add(map("account", me.id, "event", e.id, "app", r.q("app"), "list", r.q("list"), "photos", ids(Media.photos(e, me))));
            return ok();
        });
        route("POST /api/account/credentials/dropbox", r -> {
            r.me().dropbox_token = r.need("token");
            return ok();
        });
        route("POST /dropbox/copyeventphotos", r -> {
            Account me = r.me();
            Event e = accessible(r.need("event_id"), me);
            if (me.dropbox_token == null) {
                throw fail(400, "Dropbox is not linked to this account");
            }
            List<String> ids = ids(Media.photos(e, me));
            if (!"all".equals(r.s("select"))) {
                ids.retainAll(r.list("ids"));
            }
            Db.copies.add(map("account", me.id, "event", e.id, "app", "dropbox", "token", me.dropbox_token, "photos", ids));
            return ok("count", ids.size());
        });
        route("POST /api/upload/event_ids", r -> {
            Account me = r.me();
            Date when = date(r.s("photo_created"), new Date());
            List<Object> found = new ArrayList<>();
            for (Event e : listed(me)) {
                // the app sends whole seconds: an event started within that second counts
                if (contains(e, r.d("latitude"), r.d("longitude")) && when.getTime() / 1000 >= e.start.getTime() / 1000 && !when.after(e.end)
                        && (r.i("min_events") == 0 || access(e, me))) {
                    found.add(map("id", e.id, "name", e.name, "muted", false));
                }
            }
            return ok("events", found);
        });
        route("POST /comment/submit", r -> {
            Account me = r.me();
            Db.Comment c = new Db.Comment();
            c.type = r.i("Comment.type");
            c.target = target(r.need("Comment.id"), c.type, me);
            c.owner = me.id;
            c.content = r.need("Comment.content");
            Db.comments.put(c.id, c);
            return ok("id", c.id);
        });
        route("POST /comment/delete", r -> {
            Account me = r.me();
            Db.Comment c = Db.comments.get(r.need("Comment.id"));
            if (c == null) {
                throw fail(404, "Comment not found");
            }
            String targetOwner = c.type == 1 ? Db.photos.get(c.target).owner : Db.events.get(c.target).owner;
            if (!c.owner.equals(me.id) && !targetOwner.equals(me.id)) {
                throw fail(403, "You cannot delete this comment");
            }
            Db.comments.remove(c.id);
            return ok();
        });
        // value "true" likes, "false" unlikes; with no value the vote toggles.
        route("POST /vote/submit", r -> {
            Account me = r.me();
            String id = target(r.need("Vote.id"), r.i("Vote.type"), me);
            Set<String> likes = r.i("Vote.type") == 1 ? Db.photos.get(id).likes : Db.events.get(id).likes;
            if (r.s("Vote.value") == null ? !likes.remove(me.id) : "true".equals(r.s("Vote.value"))) {
                likes.add(me.id);
            } else {
                likes.remove(me.id);
            }
            return ok("success", "1", "like_aggr", likes.size());
        });
        route("POST /flag/submit", r -> {
            Account me = r.me();
            Db.flags.add(map("account", me.id, "type", r.i("Flag.type"), "id", target(r.need("Flag.id"), r.i("Flag.type"), me),
                    "reason", r.i("Flag.reason"), "comment", r.s("Flag.comment"), "created", new Date()));
            return ok();
        });
    }

    // ---- rules

    /** The creator, an invitee or someone who gave the password. */
    static boolean member(Event e, Account a) {
        return e.owner.equals(a.id) || e.invitees.containsKey(a.id) || e.granted.contains(a.id);
    }

    /** Public events are open to all; private and secret ones to members only. */
    static boolean access(Event e, Account a) {
        return e.isPrivate == 0 || member(e, a);
    }

    /** Whether a sees the event at all: a secret event (private, not visible) only its members do. */
    static boolean listed(Event e, Account a) {
        return !Db.hidden(a, e.owner) && (e.isPrivate == 0 || e.visible != 0 || member(e, a));
    }

    static List<Event> listed(Account a) {
        List<Event> out = new ArrayList<>();
        for (Event e : Db.events.values()) {
            if (listed(e, a)) {
                out.add(e);
            }
        }
        return out;
    }

    static Event event(String id, Account viewer) {
        Event e = Db.events.get(id);
        if (e == null || !listed(e, viewer)) {
            throw fail(404, "Event not found");
        }
        return e;
    }

    static Event accessible(String id, Account viewer) {
        Event e = event(id, viewer);
        if (!access(e, viewer)) {
            throw fail(403, "This event is private");
        }
        return e;
    }

    private static Event owned(String id, Account me) {
        Event e = event(id, me);
        if (!e.owner.equals(me.id)) {
            throw fail(403, "Only the event's creator can do this");
        }
        return e;
    }

    /** The id of a photo (type 1) or event (type 2) that me may see, for comments, votes and flags. */
    private static String target(String id, int type, Account me) {
        return type == 1 ? Media.visiblePhoto(id, me).id : accessible(id, me).id;
    }

    private static void invite(Event e, List<String> ids) {
        for (String id : ids) {
            if (Db.accounts.containsKey(id) && !id.equals(e.owner)) {
                e.invitees.putIfAbsent(id, new Date());
            }
        }
    }

    static void delete(Event e) {
        Db.events.remove(e.id);
        Db.comments.values().removeIf(c -> c.type == 2 && c.target.equals(e.id));
        for (Account a : Db.accounts.values()) {
            a.checkedIn = e.id.equals(a.checkedIn) ? null : a.checkedIn;
        }
        for (Db.Story s : new ArrayList<>(Db.stories.values())) {
            if (s.event.equals(e.id)) {
                Media.deleteStory(s);
            }
        }
        Db.photos.values().forEach(p -> p.events.remove(e.id));
    }

    /** The event a is checked in to, or null. */
    static Object checkedIn(Account a, Req r) {
        Event e = a.checkedIn != null ? Db.events.get(a.checkedIn) : null;
        return e != null ? json(e, a, r, 0, null, null) : null;
    }

    static boolean contains(Event e, double lat, double lng) {
        if (e.geofenceCoords == null) {
            return miles(e.lat, e.lng, lat, lng) <= e.range;
        }
        // Ray casting over the "lng lat" pairs of POLYGON((...)).
        String[] pts = e.geofenceCoords.replaceAll("[A-Z()]", "").split(",");
        boolean in = false;
        for (int i = 0, j = pts.length - 1; i < pts.length; j = i++) {
            String[] a = pts[i].trim().split(" "), b = pts[j].trim().split(" ");
            double ax = Double.parseDouble(a[0]), ay = Double.parseDouble(a[1]), bx = Double.parseDouble(b[0]), by = Double.parseDouble(b[1]);
            if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) {
                in = !in;
            }
        }
        return in;
    }

    /** "lat lng,lat lng" as the app sends a polygon, turned into WKT's "lng lat" order. */
    private static List<String> swapPairs(String coords) {
        List<String> out = new ArrayList<>();
        for (String pair : coords.split(",")) {
            String[] p = pair.trim().split(" ");
            out.add(p[1] + " " + p[0]);
        }
        if (!out.isEmpty() && !out.get(0).equals(out.get(out.size() - 1))) {
            out.add(out.get(0));
        }
        return out;
    }

    static double miles(double lat1, double lng1, Double lat2, Double lng2) {
        if (lat2 == null || lng2 == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static Date date(String text, Date fallback) {
        try {
            return text == null || text.isEmpty() ? fallback : StubServer.dateFormat().parse(text);
        } catch (ParseException e) {
            throw fail(400, "Bad date " + text);
        }
    }

    private static List<String> ids(List<Photo> photos) {
        List<String> ids = new ArrayList<>();
        photos.forEach(p -> ids.add(p.id));
        return ids;
    }

    // ---- lists

    /**
     * The home feed. nearest: within radius (miles) of latitude/longitude, nearest first; popular and
     * most_*: by likes, photos, comments or contributors; recent: events I take part in, latest activity
     * first; my_events, my_favorites (liked), invited, my_friends (made by mutual follows),
     * following/followed_accounts, account_id, stories (with a published story); else all I may see.
     */
    private static Object list(Req r) {
        Account me = r.me();
        String view = String.valueOf(r.q("view"));
        Double lat = r.qd("latitude"), lng = r.qd("longitude");
        double radius = r.qd("radius") != null ? r.qd("radius") : DEFAULT_RADIUS;
        List<Event> found = new ArrayList<>();
        for (Event e : listed(me)) {
            Account owner = Db.accounts.get(e.owner);
            boolean involved = member(e, me) || e.id.equals(me.checkedIn) || Media.photos(e, me).stream().anyMatch(p -> p.owner.equals(me.id));
            boolean keep;
            switch (view) {
                case "nearest": keep = miles(e.lat, e.lng, lat, lng) <= radius; break;
                case "recent": keep = involved; break;
                case "my_events": keep = e.owner.equals(me.id); break;
                case "my_favorites": keep = e.likes.contains(me.id); break;
                case "invited": keep = e.invitees.containsKey(me.id); break;
                case "my_friends": keep = me.following.contains(owner.id) && owner.following.contains(me.id); break;
                case "following": case "followed_accounts": keep = me.following.contains(owner.id); break;
                case "account_id": keep = owner.id.equals(r.q("account_id")); break;
                case "stories": keep = storyCount(e) > 0; break;
                default: keep = true;
            }
            if (keep) {
                found.add(e);
            }
        }
        Comparator<Event> order = null;
        switch (view) {
            case "nearest": order = Comparator.comparing((Event e) -> miles(e.lat, e.lng, lat, lng)); break;
            case "recent": order = Comparator.comparing((Event e) -> e.modified).reversed(); break;
            case "popular": case "featured": order = Comparator.comparing((Event e) -> -(e.likes.size() + Media.photos(e, me).size())); break;
            case "most_comments": order = Comparator.comparing((Event e) -> -Media.comments(e.id, 2).size()); break;
            case "most_photos": order = Comparator.comparing((Event e) -> -Media.photos(e, me).size()); break;
            case "most_contributors": order = Comparator.comparing((Event e) -> -contributors(e, me).size()); break;
            default: sort(found, r.q("event_sort"), r.q("sort_dir"));
        }
        if (order != null) {
            found.sort(order);
        }
        Map<String, Object> answer = events(found, me, r, r.qi("offset", 0), r.qi("event_hits", 20), r.qi("photo_hits", 0));
        if (lat != null) {
            answer.put("location", map("lat", lat, "lng", lng, "radius", radius));
        }
        return answer;
    }

    private static void sort(List<Event> events, String by, String dir) {
        Comparator<Event> c = "date".equals(by) ? Comparator.comparing((Event e) -> e.start)
                : "popularity".equals(by) ? Comparator.comparing((Event e) -> e.likes.size()) : Comparator.comparing((Event e) -> e.created);
        events.sort("asc".equals(dir) ? c : c.reversed());
    }

    /** Responses.GetEvents: one page of events, each with up to photoHits photos. */
    private static Map<String, Object> events(List<Event> found, Account me, Req r, int offset, int hits, int photoHits) {
        List<Object> page = new ArrayList<>();
        for (Event e : Accounts.page(found, offset, hits)) {
            page.add(json(e, me, r, photoHits, r.q("photo_sort"), r.q("photo_sort_dir")));
        }
        return ok("events", page, "total", found.size(), "now", new Date());
    }

    static Set<String> contributors(Event e, Account viewer) {
        Set<String> ids = new LinkedHashSet<>();
        Media.photos(e, viewer).forEach(p -> ids.add(p.owner));
        return ids;
    }

    static int storyCount(Event e) {
        int n = 0;
        for (Db.Story s : Db.stories.values()) {
            n += s.event.equals(e.id) && s.photo != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Event (model.event.Event) as v sees it: without access (a private event before its password)
     * it carries access.status "password" and no photos. photoHits < 0 gives all photos.
     */
    static Map<String, Object> json(Event e, Account v, Req r, int photoHits, String photoSort, String photoDir) {
        boolean access = access(e, v);
        List<Photo> photos = Media.photos(e, v);
        Account owner = Db.accounts.get(e.owner);
        int mine = 0, following = 0;
        List<Object> contributors = new ArrayList<>();
        for (String id : contributors(e, v)) {
            contributors.add(map("username", Db.accounts.get(id).username));
        }
        for (Photo p : photos) {
            mine += p.owner.equals(v.id) ? 1 : 0;
            following += v.following.contains(p.owner) ? 1 : 0;
        }
        Photo cover = e.coverPhoto != null ? Db.photos.get(e.coverPhoto) : null;
        Map<String, Object> category = Accounts.category(e.category);
        List<Object> shown = new ArrayList<>();
        for (Photo p : Accounts.page(Media.sorted(photos, v, photoSort, photoDir), 0, photoHits < 0 ? photos.size() : photoHits)) {
            shown.add(Media.json(p, v, e, r));
        }
        return map("id", e.id, "name", e.name, "account_fk", e.owner, "created_by", owner.username,
                "cover", cover != null ? map("base_url", r.url("/media/p"), "filename", cover.file, "crop", e.crop)
                        : map("base_url", r.url("/media/categories"), "filename", category.get("image")),
                "lat", e.lat, "long", e.lng, "gps_range", e.range, "private", e.isPrivate, "visible", e.visible,
                "public", e.isPrivate == 0 ? 1 : 0, "status", e.status, "date_start", e.start, "date_end", e.end, "expires", e.end,
                "created", e.created, "modified", e.modified, "category", category, "allow_invite", access,
                "photo_count", photos.size(), "my_photo_count", mine, "following_photo_count", following,
                "story_count", storyCount(e), "like_aggr", e.likes.size(), "contributor_count", contributors.size(),
                "comment_count", Media.comments(e.id, 2).size(), "photos", shown, "products", new ArrayList<>(),
                "contributors", contributors, "password", e.owner.equals(v.id) ? e.password : null,
                "user_vote", Db.flag(e.likes.contains(v.id)), "favorite", Db.flag(e.likes.contains(v.id)),
                "user_invited", Db.flag(e.invitees.containsKey(v.id)),
                "user_checkin_status", e.id.equals(v.checkedIn) ? map("name", "checked_in", "created", StubServer.dateFormat().format(v.checkedInAt), "type", 2) : null,
                "access", map("status", access ? "valid" : "password"), "account_permissions", map("create_story", access),
                "account_is_followed", v.following.contains(e.owner),
                "geofence", e.geofenceCoords != null ? map("id", e.id, "type", e.geofenceType, "coords", e.geofenceCoords) : null);
    }

    /** Responses.GetComments for a photo (type 1) or event (type 2), oldest first. */
    static Object comments(String target, int type, Req r) {
        Account me = r.me();
        List<Object> out = new ArrayList<>();
        List<Db.Comment> all = new ArrayList<>();
        for (Db.Comment c : Media.comments(target, type)) {
            if (!Db.hidden(me, c.owner)) {
                all.add(c);
            }
        }
        for (Db.Comment c : Accounts.page(all, r.qi("offset", 0), r.qi("limit", 50))) {
            Account a = Db.accounts.get(c.owner);
            out.add(map("id", c.id, "content", c.content, "created", c.created, "account_fk", a.id, "username", a.username,
                    "first_name", a.first_name, "last_name", a.last_name, "profile_pic", a.profile_pic));
        }
        return ok("comments", out, "items", out.size(), "total", all.size());
    }
}
