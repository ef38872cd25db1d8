// Stand-in for the app's REST server, which can't be had here: photos and videos (lists, My Gallery,
// delete, unlink), the multipart uploads whose bytes are served back at the URLs the answers name,
// upload checks, the photo leaderboards, My Story, event stories with their "tell a story" requests,
// and geofilters.
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.fail;
import static com.zennerix.stubserver.StubServer.map;
import static com.zennerix.stubserver.StubServer.ok;
import static com.zennerix.stubserver.StubServer.route;

import com.zennerix.stubserver.Db.Account;
import com.zennerix.stubserver.Db.Contributor;
import com.zennerix.stubserver.Db.Event;
import com.zennerix.stubserver.Db.Photo;
import com.zennerix.stubserver.Db.Story;
import com.zennerix.stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Media {
    /** My Story items last a day. */
    private static final long DAY = 86400000L;

    private Media() {}

    static void register() {
        route("GET /photo/get", r -> {
            Account me = r.me();
            String view = String.valueOf(r.q("view"));
            List<Photo> found = new ArrayList<>();
            Event e = view.equals("event") ? Events.accessible(r.q("event_id"), me) : null;
            if (e != null) {
                found.addAll(photos(e, me));
            } else {
                Account a = view.equals("account_id") ? Db.account(r.q("account_id")) : me;
                for (Photo p : Db.photos.values()) {
                    if (p.owner.equals(a.id) && isGallery(p) && visible(p, me) && (!view.equals("orphans") || p.events.isEmpty())) {
                        found.add(p);
                    }
                }
            }
            if (r.q("type") != null) {
                found.removeIf(p -> !p.type.equals(r.q("type")));
            }
            int hits = r.qi("photo_hits", 0);
            return photoPage(sorted(found, me, r.q("photo_sort"), r.q("photo_sort_dir")), me, e, r, r.qi("offset", 0), hits > 0 ? hits : found.size());
        });
        route("GET /photo/mygallery", r -> {
            Account me = r.me();
            List<Photo> mine = mine(me, Media::isGallery);
            Collections.reverse(mine);
            return photoPage(mine, me, null, r, r.qi("offset", 0), 25);
        });
        route("GET /photo/view/{id}", r -> ok("photo", json(visiblePhoto(r.p(1), r.me()), r.me(), null, r)));
        route("GET /photo/comments/{id}", r -> Events.comments(visiblePhoto(r.p(1), r.me()).id, 1, r));
        route("GET /photo/events/{id}", r -> {
            Account me = r.me();
            List<Object> events = new ArrayList<>();
            for (String id : visiblePhoto(r.p(1), me).events) {
                Event e = Db.events.get(id);
                if (e != null && Events.listed(e, me)) {
                    Map<String, Object> j = Events.json(e, me, r, 0, null, null);
                    j.keySet().retainAll(List.of("id", "name", "cover", "account_fk", "created_by", "lat", "long", "private", "visible", "date_start", "date_end"));
                    events.add(j);
                }
            }
            return ok("events", events);
        });
        // Data.id is one id or a list of ids; only the uploader may delete.
        route("POST /photo/delete", r -> {
            Account me = r.me();
            List<Photo> doomed = new ArrayList<>();
            for (String id : r.list("Data.id")) {
                doomed.add(own(id, me));
            }
            doomed.forEach(Media::delete);
            return ok();
        });
        route("POST /photo/unlink", r -> {
            Account me = r.me();
            Photo p = visiblePhoto(r.need("photo_id"), me);
            Event e = Db.events.get(r.need("event_id"));
            if (!p.owner.equals(me.id) && (e == null || !e.owner.equals(me.id))) {
                throw fail(403, "You cannot remove this photo from the event");
            }
            p.events.remove(r.s("event_id"));
            if (e != null && p.id.equals(e.coverPhoto)) {
                e.coverPhoto = null;
            }
            return ok();
        });
        route("POST /upload/do_upload", r -> ok("photo", json(upload(r, "photo"), r.me(), null, r)));
        route("POST /api/upload/video", r -> ok("photo", json(upload(r, "event-video"), r.me(), null, r)));
        route("POST /api/upload/coverphoto", r -> {
            Account me = r.me();
            Event e = Events.accessible(r.need("supplemental_data.event_id"), me);
            if (!e.owner.equals(me.id) && !me.type.equals("pro")) {
                throw fail(403, "Only the event's creator can set its cover");
            }
            Photo p = upload(r, "photo");
            e.coverPhoto = p.id;
            e.crop = null;
            return ok("photo", json(p, me, e, r));
        });
        // {type}: "video", "photo-camera" (also kept in My Gallery) or "photo-cameraroll".
        route("POST /api/upload/mystory/{type}", r -> {
            Photo p = upload(r, r.p(1).equals("video") ? "mystory-video" : "mystory-photo");
            if (r.p(1).equals("photo-camera")) {
                Photo copy = new Photo();
                copy.owner = p.owner;
                copy.file = p.file;
                copy.mime = p.mime;
                copy.size = p.size;
                Db.photos.put(copy.id, copy);
            }
            return ok("photo", json(p, r.me(), null, r));
        });
        route("GET /api/upload/verify", Media::verify);
        route("GET /api/upload/verify_video", Media::verify);
        route("GET /leaderboard/photos/recent", r -> leaderboard(r, Comparator.comparing((Photo p) -> p.created).reversed()));
        route("GET /leaderboard/photos/popular", r -> leaderboard(r, Comparator.comparing((Photo p) -> -p.likes.size())));

        route("GET /mystory/following", r -> {
            Account me = r.me();
            List<Object> stories = new ArrayList<>();
            for (String id : me.following) {
                Account a = Db.accounts.get(id);
                List<Photo> items = a != null && !Db.hidden(me, id) ? myStory(a) : Collections.emptyList();
                if (!items.isEmpty()) {
                    Photo newest = items.get(0);
                    stories.add(map("identifier", a.id, "account_fk", a.id, "username", a.username, "profile_pic", a.profile_pic,
                            "count", items.size(), "base_url", r.url("/media/p"), "filename", newest.file,
                            "mystorystreak_count", Db.streak(a), "updated", newest.created));
                }
            }
            return ok("mystories", stories);
        });
        route("GET /mystory/account/{id}", r -> {
            Account me = r.me(), a = Db.account(r.p(1));
            boolean shown = a == me || !Db.hidden(me, a.id) && (a.private_account == 0 || me.following.contains(a.id));
            List<Object> items = new ArrayList<>();
            for (Photo p : shown ? myStory(a) : Collections.<Photo>emptyList()) {
                items.add(map("id", p.id, "base_url", r.url("/media/p"), "filename", p.file, "username", a.username, "account_id", a.id,
                        "profile_pic", a.profile_pic, "type", p.type.substring("mystory-".length()), "related_media", p.related));
            }
            int streak = Db.streak(a);
            return ok("mystory", items, "account", map("mystorystreak_count", streak,
                    "mystorystreak_ends", streak > 0 ? new Date((System.currentTimeMillis() / DAY + 2) * DAY) : null));
        });

        route("POST /eventstory/new", r -> {
            Account me = r.me();
            Story s = new Story();
            s.owner = me.id;
            s.event = Events.accessible(r.need("event_id"), me).id;
            Db.stories.put(s.id, s);
            return ok("eventstory", List.of(storyJson(s)));
        });
        route("POST /api/upload/eventstorymedia", r -> {
            Story s = story(r.need("supplemental_data.eventstory_id"), r.me());
            Db.Blob b = r.files.get("userfile");
            String type = r.need("supplemental_data.type"), url = Accounts.store(r, "userfile", "s/m" + Db.newId());
            String file = url.substring(url.lastIndexOf('/') + 1);
            s.media.removeIf(m -> type.equals(m.get("type")));
            s.media.add(map("id", file, "type", type, "sub_type", r.s("supplemental_data.sub_type"), "url", url, "filename", file,
                    "filesize", b.data.length, "mime", b.mime, "created", new Date(), "storyId", s.id,
                    "recorded", Events.date(r.s("supplemental_data.recorded"), new Date()),
                    "supplemental_data", map("sync_segments", r.at("supplemental_data.sync_segments"))));
            s.modified = new Date();
            return ok();
        });
        // Publishing makes the story an "event-story" photo of its event, made by the one who told it.
        route("POST /eventstory/publish", r -> {
            Account me = r.me();
            Story s = story(r.need("id"), me);
            Map<String, Object> video = null;
            for (Map<String, Object> m : s.media) {
                video = "video-video".equals(m.get("type")) ? m : video;
            }
            if (video == null) {
                throw fail(400, "The story has no video yet");
            }
            if (s.photo != null && Db.photos.containsKey(s.photo)) {
                delete(Db.photos.get(s.photo));
            }
            Photo p = new Photo();
            p.owner = me.id;
            p.type = "event-story";
            p.story = s.id;
            p.file = (String) video.get("filename");
            p.mime = (String) video.get("mime");
            p.size = ((Number) video.get("filesize")).longValue();
            p.events.add(s.event);
            for (Map<String, Object> m : s.media) {
                p.related.add(map("id", m.get("id"), "url", m.get("url"), "type", m.get("type"), "sub_type", m.get("sub_type"), "filesize", m.get("filesize")));
            }
            Db.photos.put(p.id, p);
            s.photo = p.id;
            s.status = "published";
            s.modified = new Date();
            for (Contributor c : Db.contributors.values()) {
                c.completed |= c.story.equals(s.id) && c.account.equals(me.id);
            }
            return ok("photo", json(p, me, Db.events.get(s.event), r));
        });
        route("GET /eventstory", r -> {
            Account me = r.me();
            List<Object> stories = new ArrayList<>();
            for (Story s : Db.stories.values()) {
                Photo p = s.photo != null ? Db.photos.get(s.photo) : null;
                if (p != null && visible(p, me)) {
                    stories.add(eventStoryJson(s, r));
                }
            }
            Collections.reverse(stories);
            return ok("eventstories", stories);
        });
        route("GET /eventstory/{id}", r -> {
            Story s = Db.stories.get(r.p(1));
            if (s == null || s.photo == null || !visible(Db.photos.get(s.photo), r.me())) {
                throw fail(404, "Story not found");
            }
            return ok("eventstory", eventStoryJson(s, r));
        });
        route("GET /eventstory/export/{id}", r -> {
            Story s = Db.stories.get(r.p(1));
            if (s == null || !Events.access(Events.event(s.event, r.me()), r.me())) {
                throw fail(404, "Story not found");
            }
            return ok("eventstory", List.of(storyJson(s)));
        });
        route("GET /eventstory/contributing/account/{id}", r -> {
            Account me = r.me();
            List<Object> stories = new ArrayList<>();
            for (Contributor c : Db.contributors.values()) {
                Story s = Db.stories.get(c.story);
                Event e = s != null ? Db.events.get(s.event) : null;
                if (c.account.equals(r.p(1)) && c.declined == null && !c.completed && e != null && Events.listed(e, me)) {
                    Account owner = Db.accounts.get(s.owner);
                    Map<String, Object> cover = (Map<String, Object>) Events.json(e, me, r, 0, null, null).get("cover");
                    cover.put("crop", cover.get("crop") != null ? StubServer.GSON.toJson(cover.get("crop")) : null);
                    stories.add(map("eventstory", map("id", s.id, "status", s.status,
                            "account", map("id", owner.id, "username", owner.username, "profile_pic", owner.profile_pic),
                            "event", map("id", e.id, "name", e.name, "cover", cover),
                            "contributor", map("invited", c.invited, "accepted", "1", "account", map("id", c.account),
                                    "permissions", map("commentary", c.commentary, "role", c.role), "data", map("message", c.message)))));
                }
            }
            return ok("eventstories", stories);
        });
        // The collaborator screens name an event's story by the event's id: each such request gets
        // a story of its own for the one asked to tell.
        route("POST /eventstory/contributor/add", r -> {
            Account me = r.me(), a = Db.account(r.need("contributor_account_id"));
            Story s = Db.stories.get(r.s("eventstory_id"));
            if (s == null && Db.events.containsKey(r.s("eventstory_id"))) {
                s = new Story();
                s.owner = me.id;
                s.event = Events.accessible(r.s("eventstory_id"), me).id;
                Db.stories.put(s.id, s);
            }
            if (s == null || !s.owner.equals(me.id)) {
                throw fail(404, "Story not found");
            } else if (Db.hidden(me, a.id)) {
                throw fail(403, "You cannot ask this user");
            }
            Contributor c = new Contributor();
            c.story = s.id;
            c.account = a.id;
            c.inviter = me.id;
            c.message = r.s("message");
            c.role = r.s("permissions.role");
            c.commentary = r.s("permissions.commentary");
            Db.contributors.put(c.id, c);
            return ok("id", c.id);
        });
        // Sends the request again, with a new message and commentary type.
        route("POST /eventstory/contributor/update", r -> {
            Contributor c = Db.contributors.get(r.need("eventstorycontributor_id"));
            if (c == null || !c.inviter.equals(r.me().id)) {
                throw fail(404, "Request not found");
            }
            c.message = r.s("message");
            c.commentary = r.s("permissions.commentary");
            c.invited = new Date();
            c.declined = null;
            return ok();
        });
        route("POST /eventstory/invite/decline", r -> {
            Account me = r.me();
            String id = r.need("id");
            boolean found = false;
            for (Contributor c : Db.contributors.values()) {
                if ((c.id.equals(id) || c.story.equals(id)) && c.account.equals(me.id) && !c.completed) {
                    c.declined = new Date();
                    found = true;
                }
            }
            if (!found) {
                throw fail(404, "Request not found");
            }
            return ok();
        });
        route("GET /eventstory/invites/received", r -> invites(r, (me, c) -> c.account.equals(me.id) && c.declined == null && !c.completed));
        route("GET /eventstory/invites/sent", r -> invites(r, (me, c) -> c.inviter.equals(me.id) && !c.completed));
        route("GET /eventstory/invites/completed", r -> invites(r, (me, c) -> (c.account.equals(me.id) || c.inviter.equals(me.id)) && c.completed));

        route("GET /geofilter/search/location", r -> {
            r.me();
            List<Map<String, Object>> found = new ArrayList<>();
            Date now = new Date();
            for (Map<String, Object> g : Db.geofilters) {
                if (Events.miles((Double) g.get("lat"), (Double) g.get("lng"), r.qd("lat"), r.qd("long")) <= (Double) g.get("radius")
                        && (g.get("date_start") == null || !now.before((Date) g.get("date_start")))
                        && (g.get("date_end") == null || !now.after((Date) g.get("date_end")))) {
                    found.add(g);
                }
            }
            return ok("geofilters", Accounts.page(found, r.qi("offset", 0), r.qi("limit", 20)));
        });
        route("GET /geofilterpic/index/standard", r -> {
            r.me();
            List<Map<String, Object>> found = new ArrayList<>(Db.geofilters);
            found.removeIf(g -> !"standard".equals(g.get("class")));
            return ok("geofilters", Accounts.page(found, r.qi("offset", 0), r.qi("limit", 20)));
        });
    }

    // ---- photos

    /** Photos and videos of the gallery: not story items. */
    static boolean isGallery(Photo p) {
        return p.type.equals("photo") || p.type.equals("event-video");
    }

    /** Whether v may see p: its uploader, or anyone not blocked who may open one of its events. */
    static boolean visible(Photo p, Account v) {
        if (p.owner.equals(v.id)) {
            return true;
        }
        for (String id : p.events) {
            Event e = Db.events.get(id);
            if (!Db.hidden(v, p.owner) && e != null && Events.listed(e, v) && Events.access(e, v)) {
                return true;
            }
        }
        return false;
    }

    static Photo visiblePhoto(String id, Account v) {
        Photo p = Db.photos.get(id);
        if (p == null || !visible(p, v)) {
            throw fail(404, "Photo not found");
        }
        return p;
    }

    static Photo own(String id, Account me) {
        Photo p = visiblePhoto(id, me);
        if (!p.owner.equals(me.id)) {
            throw fail(403, "Only the uploader can do this");
        }
        return p;
    }

    /** The photos of e that v may see, in upload order. */
    static List<Photo> photos(Event e, Account v) {
        List<Photo> out = new ArrayList<>();
        for (Photo p : Db.photos.values()) {
            if (p.events.contains(e.id) && !Db.hidden(v, p.owner) && Events.access(e, v)) {
                out.add(p);
            }
        }
        return out;
    }

    private static List<Photo> mine(Account a, Predicate<Photo> which) {
        List<Photo> out = new ArrayList<>();
        for (Photo p : Db.photos.values()) {
            if (p.owner.equals(a.id) && which.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    /** The account's My Story items of the last day, newest first. */
    private static List<Photo> myStory(Account a) {
        List<Photo> items = mine(a, p -> p.type.startsWith("mystory") && p.created.getTime() > System.currentTimeMillis() - DAY);
        Collections.reverse(items);
        return items;
    }

    /**
     * photo_sort: popularity, created, earliest (taken), my_* (only v's, by likes or date),
     * following_popular (only those of accounts v follows); photo_sort_dir asc or desc (default).
     */
    static List<Photo> sorted(List<Photo> photos, Account v, String sort, String dir) {
        List<Photo> out = new ArrayList<>(photos);
        String s = String.valueOf(sort);
        if (s.startsWith("my_")) {
            out.removeIf(p -> !p.owner.equals(v.id));
        } else if (s.equals("following_popular")) {
            out.removeIf(p -> !v.following.contains(p.owner));
        }
        Comparator<Photo> c = s.endsWith("popular") || s.equals("popularity") ? Comparator.comparing((Photo p) -> p.likes.size())
                : s.equals("earliest") ? Comparator.comparing((Photo p) -> p.taken) : Comparator.comparing((Photo p) -> p.created);
        out.sort("asc".equals(dir) ? c : c.reversed());
        return out;
    }

    private static Map<String, Object> photoPage(List<Photo> photos, Account me, Event e, Req r, int offset, int hits) {
        List<Object> page = new ArrayList<>();
        for (Photo p : Accounts.page(photos, offset, hits)) {
            page.add(json(p, me, e, r));
        }
        return ok("photos", page);
    }

    static List<Db.Comment> comments(String target, int type) {
        List<Db.Comment> out = new ArrayList<>();
        for (Db.Comment c : Db.comments.values()) {
            if (c.type == type && c.target.equals(target)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Where p was taken: its own GPS position, else its first event's place. */
    static double lat(Photo p) {
        Event e = p.lat == 0 && !p.events.isEmpty() ? Db.events.get(p.events.get(0)) : null;
        return e != null ? e.lat : p.lat;
    }

    static double lng(Photo p) {
        Event e = p.lng == 0 && !p.events.isEmpty() ? Db.events.get(p.events.get(0)) : null;
        return e != null ? e.lng : p.lng;
    }

    /** Responses.EventPhoto as v sees it, in the context of event e (else its first event). */
    static Map<String, Object> json(Photo p, Account v, Event e, Req r) {
        Account o = Db.accounts.get(p.owner);
        e = e != null ? e : p.events.isEmpty() ? null : Db.events.get(p.events.get(0));
        return map("id", p.id, "account_fk", p.owner, "username", o.username, "type", p.type, "event_ids", p.events,
                "event_id", e != null ? e.id : null, "event_creator_id", e != null ? e.owner : null, "ep_id", e != null ? e.id + "_" + p.id : null,
                "event_is_private", e != null ? e.isPrivate : 0, "privacy", e != null ? e.isPrivate : 0,
                "base_url", r.url("/media/p"), "filename", p.file, "url", r.url("/media/p/" + p.file), "mime", p.mime, "filesize", p.size,
                "created", p.created, "photo_created", p.taken, "meta_created", p.taken, "lat", lat(p), "long", lng(p),
                "latlong_source", p.lat != 0 ? "gps" : "event", "upload_source", p.source, "eventstory_fk", p.story,
                "related_media", p.related, "comment_count", comments(p.id, 1).size(), "like_aggr", p.likes.size(), "dislike_aggr", 0,
                "user_vote", Db.flag(p.likes.contains(v.id)), "user_favorite", Db.flag(p.likes.contains(v.id)));
    }

    static void delete(Photo p) {
        Db.photos.remove(p.id);
        Db.comments.values().removeIf(c -> c.type == 1 && c.target.equals(p.id));
        Db.events.values().forEach(e -> e.coverPhoto = p.id.equals(e.coverPhoto) ? null : e.coverPhoto);
        for (Story s : Db.stories.values()) {
            if (p.id.equals(s.photo)) {
                s.photo = null;
                s.status = "draft";
            }
        }
        if (Db.photos.values().stream().noneMatch(o -> o.file.equals(p.file))) {
            Db.files.remove(p.file);
        }
    }

    static void deleteStory(Story s) {
        if (s.photo != null && Db.photos.containsKey(s.photo)) {
            delete(Db.photos.get(s.photo));
        }
        Db.stories.remove(s.id);
        Db.contributors.values().removeIf(c -> c.story.equals(s.id));
    }

    // ---- uploads

    /**
     * Keeps the "userfile" part as a new photo of the given type, placed and dated from
     * supplemental_data and linked to the events of its event_id that the uploader may open.
     */
    private static Photo upload(Req r, String type) {
        Account me = r.me();
        Photo p = new Photo();
        String url = Accounts.store(r, "userfile", "p/p" + p.id);
        Db.Blob b = r.files.get("userfile");
        p.owner = me.id;
        p.type = type;
        p.file = url.substring(url.lastIndexOf('/') + 1);
        p.mime = b.mime;
        p.size = b.data.length;
        p.uploadName = b.name;
        p.source = r.s("supplemental_data.type");
        p.lat = r.d(r.s("supplemental_data.gps_latitude") != null ? "supplemental_data.gps_latitude" : "supplemental_data.gps_lat");
        p.lng = r.d(r.s("supplemental_data.gps_longitude") != null ? "supplemental_data.gps_longitude" : "supplemental_data.gps_long");
        p.taken = Events.date(r.s("supplemental_data.photo_created") != null ? r.s("supplemental_data.photo_created") : r.s("supplemental_data.video_created"), p.created);
        for (String id : r.list("supplemental_data.event_id")) {
            Event e = Db.events.get(id);
            if (e != null && Events.listed(e, me) && Events.access(e, me) && !p.events.contains(id)) {
                p.events.add(id);
                e.modified = new Date();
            }
        }
        if (type.endsWith("video")) {
            p.related.add(map("id", p.id, "url", url, "type", type.equals("mystory-video") ? "mystory-video" : "video-video", "filesize", p.size));
        }
        Db.photos.put(p.id, p);
        return p;
    }

    /** Answers status 1 when the caller has uploaded a file of that name, else an error (HTTP 200 both). */
    private static Object verify(Req r) {
        Account me = r.me();
        for (Photo p : Db.photos.values()) {
            if (p.owner.equals(me.id) && r.q("filename") != null && r.q("filename").equals(p.uploadName)) {
                return ok("id", p.id);
            }
        }
        return StubServer.err("File not uploaded");
    }

    private static Object leaderboard(Req r, Comparator<Photo> order) {
        Account me = r.me();
        double radius = r.qd("radius") != null ? r.qd("radius") : Events.DEFAULT_RADIUS;
        List<Photo> found = new ArrayList<>();
        for (Photo p : Db.photos.values()) {
            if (!p.events.isEmpty() && !p.type.startsWith("mystory") && visible(p, me)
                    && Events.miles(lat(p), lng(p), r.qd("latitude"), r.qd("longitude")) <= radius) {
                found.add(p);
            }
        }
        found.sort(order);
        return photoPage(found, me, null, r, 0, 50);
    }

    // ---- stories

    /** The story, for its creator or someone asked to tell it. */
    private static Story story(String id, Account me) {
        Story s = Db.stories.get(id);
        boolean asked = false;
        for (Contributor c : Db.contributors.values()) {
            asked |= s != null && c.story.equals(s.id) && c.account.equals(me.id) && c.declined == null;
        }
        if (s == null || !s.owner.equals(me.id) && !asked) {
            throw fail(404, "Story not found");
        }
        return s;
    }

    /** model.story.Story */
    private static Map<String, Object> storyJson(Story s) {
        Event e = Db.events.get(s.event);
        return map("id", s.id, "created_by", Long.parseLong(s.owner), "last_modified_by", s.owner, "revision", s.media.size(),
                "created", s.created, "modified", s.modified, "name", e != null ? e.name : null, "status", s.status,
                "privacy", e != null && e.isPrivate != 0 ? "private" : "public", "data", map(), "event_fk", s.event,
                "video_fk", s.photo, "media", s.media);
    }

    /** model.story.EventStory of a published story. */
    private static Map<String, Object> eventStoryJson(Story s, Req r) {
        Photo p = Db.photos.get(s.photo);
        Account a = Db.accounts.get(p.owner);
        Event e = Db.events.get(s.event);
        return map("id", s.id, "photo", map("id", p.id, "filename", p.file, "type", p.type, "base_url", r.url("/media/p")),
                "related_media", p.related, "account", map("id", a.id, "profile_pic", a.profile_pic, "username", a.username),
                "event", map("id", e.id, "name", e.name));
    }

    /** Responses.GetTellStoryInvitesResponse of the requests that match. */
    private static Object invites(Req r, java.util.function.BiPredicate<Account, Contributor> which) {
        Account me = r.me();
        List<Object> out = new ArrayList<>();
        for (Contributor c : Db.contributors.values()) {
            Story s = Db.stories.get(c.story);
            Event e = s != null ? Db.events.get(s.event) : null;
            Account inviter = Db.accounts.get(c.inviter), a = Db.accounts.get(c.account);
            if (which.test(me, c) && e != null && inviter != null && a != null) {
                out.add(map("inviter", map("account_fk", inviter.id, "username", inviter.username, "profile_pic", inviter.profile_pic),
                        "contributor", map("id", c.id, "account_fk", a.id, "username", a.username, "profile_pic", a.profile_pic,
                                "permissions", map("role", c.role, "commentary", c.commentary), "data", map("message", c.message),
                                "invite_date", c.invited, "decline_date", c.declined),
                        "event", map("id", e.id, "name", e.name), "eventstory", map("id", s.id)));
            }
        }
        return ok("invites", out);
    }
}
