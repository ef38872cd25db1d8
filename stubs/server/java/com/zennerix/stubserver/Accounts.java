// Stand-in for the app's REST server, which can't be had here: sign-in, accounts and people
// (/auth/*, /account/*, /profile/*, follows, blocks, people search, invitee groups, tokens,
// the reference lists and terms page) and the stored files and category images under /media/.
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.fail;
import static com.zennerix.stubserver.StubServer.map;
import static com.zennerix.stubserver.StubServer.ok;
import static com.zennerix.stubserver.StubServer.route;

import com.zennerix.stubserver.Db.Account;
import com.zennerix.stubserver.StubServer.Req;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Accounts {
    private static final SecureRandom s_random = new SecureRandom();
    private static final String[] CATEGORIES = {"Party", "Wedding", "Sports", "Concert", "Travel", "Other"};
    private static final String[] FLAG_REASONS = {"Nudity or sexual content", "Violence", "Harassment or hate", "Spam", "Other"};

    private Accounts() {}

    static void register() {
        // Events without a cover show their category's image: a solid colour a category.
        for (int i = 0; i < CATEGORIES.length; i++) {
            String image = (String) category(i + 1).get("image");
            Db.files.put(image, new Db.Blob("image/jpeg", solidJpeg(Color.HSBtoRGB(i / (float) CATEGORIES.length, 0.6f, 0.8f)), image));
        }
        route("POST /auth/register", Accounts::registerAccount);
        route("POST /auth/login", r -> {
            Account a = Db.byLogin(r.s("login"));
            if (a == null || !a.password.equals(r.s("password"))) {
                throw fail(403, "Invalid username or password");
            }
            return signIn(a, r);
        });
        route("POST /auth/login_fb", r -> linkedLogin(r, "facebook_id"));
        route("POST /auth/login_amzn", r -> linkedLogin(r, "amazon_id"));
        route("POST /auth/forgot_password", r -> {
            Account a = Db.byLogin(r.s("login"));
            if (a == null) {
                throw fail(404, "Email not found");
            }
            a.reset_code = String.format("%06d", s_random.nextInt(1000000));
            StubServer.log("password reset code for " + a.email + ": " + a.reset_code);
            return ok();
        });
        route("POST /auth/change_password", r -> {
            Account a = Db.byLogin(r.s("email"));
            if (a == null || a.reset_code == null || !a.reset_code.equals(r.s("code"))) {
                throw fail(400, "Invalid or expired code");
            }
            a.password = r.need("new_password");
            a.reset_code = null;
            return ok();
        });
        route("GET /auth/logout", r -> {
            Db.tokens.remove(r.header("X-AUTH-TOKEN"));
            return ok();
        });
        route("GET /account/details", r -> ok("account", Db.accountJson(r.me())));
        route("POST /account/update", r -> {
            Account a = r.me();
            String username = r.s("Update.username");
            Account other = Db.byLogin(username);
            if (other != null && other != a) {
                throw fail(400, "This username is already taken");
            }
            a.username = username != null && !username.isEmpty() ? username : a.username;
            a.first_name = r.s("Update.first_name") != null ? r.s("Update.first_name") : a.first_name;
            a.last_name = r.s("Update.last_name") != null ? r.s("Update.last_name") : a.last_name;
            a.city = r.s("Update.city") != null ? r.s("Update.city") : a.city;
            a.private_account = r.i("Update.private");
            return ok();
        });
        route("POST /account/profile_pic", r -> {
            Account a = r.me();
            a.profile_pic = store(r, "userfile", "profile/a" + a.id + "_" + Db.newId());
            return ok();
        });
        route("POST /account/change_password", r -> {
            Account a = r.me();
            if (!a.password.equals(r.s("Data.old_password"))) {
                throw fail(403, "Incorrect password");
            }
            String password = r.need("Data.new_password");
            if (!password.equals(r.s("Data.new_password_confirm"))) {
                throw fail(400, "Passwords do not match");
            }
            a.password = password;
            return ok();
        });
        route("POST /account/delete", r -> {
            Db.deleteAccount(r.me());
            return ok();
        });
        route("GET /account/type/{type}", r -> {
            r.me();
            if (!r.p(1).equals("basic") && !r.p(1).equals("pro")) {
                throw fail(404, "Unknown account type");
            }
            return ok("account_type", map("name", r.p(1), "settings", map("admin", map("allow", map("set_cover", r.p(1).equals("pro"))))));
        });
        route("GET /account/blocks", r -> {
            List<Object> blocks = new ArrayList<>();
            r.me().blocks.forEach((id, when) -> {
                Account b = Db.accounts.get(id);
                if (b != null) {
                    blocks.add(map("account_fk", b.id, "username", b.username, "profile_pic", b.profile_pic, "created", when));
                }
            });
            return ok("blocks", blocks);
        });
        route("POST /api/account/prefs", r -> {
            r.me().auto_check_in = r.s("Prefs.auto_check_in");
            return ok();
        });
        route("GET /profile/details/{id}", r -> ok("profile", Db.profile(visible(r), r.me())));
        route("GET /profile/followers/{id}", r -> ok("followers", people(r.me(), Db.followers(visible(r).id))));
        route("GET /profile/following/{id}", r -> {
            List<Account> following = new ArrayList<>();
            visible(r).following.forEach(id -> following.add(Db.accounts.get(id)));
            return ok("following", people(r.me(), following));
        });
        route("POST /follow/submit", r -> {
            Account me = r.me(), target = other(me, r.s("Follow.id"));
            if (!"true".equals(r.s("Follow.value"))) {
                me.following.remove(target.id);
            } else if (Db.hidden(me, target.id) || me.blocks.containsKey(target.id)) {
                throw fail(403, "You cannot follow this user");
            } else {
                me.following.add(target.id);
            }
            return ok("followed_account", Db.person(target));
        });
        route("POST /block/submit", r -> {
            Account me = r.me(), target = other(me, r.s("Block.id"));
            if ("true".equals(r.s("Block.value"))) {
                me.blocks.put(target.id, new Date());
                me.following.remove(target.id);
                target.following.remove(me.id);
            } else {
                me.blocks.remove(target.id);
            }
            return ok();
        });
        route("GET /search/accounts", r -> {
            Account me = r.me();
            String value = String.valueOf(r.q("search_value")).toLowerCase();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Account a : Db.accounts.values()) {
                Map<String, Object> p = Db.person(a);
                boolean match = false;
                for (String field : String.valueOf(r.q("search_field")).split(",")) {
                    match |= p.get(field.trim()) != null && String.valueOf(p.get(field.trim())).toLowerCase().contains(value);
                }
                if (match && a != me && !Db.hidden(me, a.id)) {
                    p.putAll(map("city", a.city, "followed_status", Db.flag(me.following.contains(a.id)),
                            "facebook_id", a.facebook_id, "amazon_id", a.amazon_id));
                    found.add(p);
                }
            }
            String sort = r.q("sort_by") != null ? r.q("sort_by") : "last_name";
            found.sort(Comparator.comparing(p -> String.valueOf(p.get(sort)).toLowerCase()));
            if ("desc".equals(r.q("sort_dir"))) {
                java.util.Collections.reverse(found);
            }
            return ok("accounts", page(found, r.qi("offset", 0), r.qi("limit", 50)));
        });
        route("GET /account/groups", r -> {
            Account me = r.me();
            List<Object> groups = new ArrayList<>();
            for (Db.Group g : Db.groups.values()) {
                if (g.owner.equals(me.id)) {
                    List<Object> members = new ArrayList<>();
                    g.members.forEach(id -> members.add(map("account_id", id)));
                    groups.add(map("id", g.id, "name", g.name, "created", g.created, "modified", g.modified, "members", members));
                }
            }
            return ok("groups", groups);
        });
        // A group is known by its owner and name: saving a name again replaces its members.
        route("POST /group/save", r -> {
            Account me = r.me();
            String name = r.need("name");
            Db.Group group = null;
            for (Db.Group g : Db.groups.values()) {
                group = g.owner.equals(me.id) && g.name.equals(name) ? g : group;
            }
            if (group == null) {
                group = new Db.Group();
                group.owner = me.id;
                group.name = name;
                Db.groups.put(group.id, group);
            }
            group.type = r.s("type");
            group.members = new ArrayList<>();
            for (String id : r.list("account_id")) {
                if (Db.accounts.containsKey(id) && !group.members.contains(id)) {
                    group.members.add(id);
                }
            }
            group.modified = new Date();
            return ok("id", group.id);
        });
        route("DELETE /group/delete/{id}", r -> {
            Db.Group g = Db.groups.get(r.p(1));
            if (g != null && !g.owner.equals(r.me().id)) {
                throw fail(403, "Not your group");
            }
            Db.groups.remove(r.p(1));
            return ok();
        });
        route("GET /web/terms", r -> map("url", r.url("/web/page/terms")));
        route("GET /web/page/terms", r -> "<html><body><h1>Terms of use</h1><p>This is the stub server's stand-in for the"
                + " service's terms of use. Photos you share are visible to the people each event allows.</p></body></html>");
        route("GET /event/category", r -> {
            r.me();
            List<Object> categories = new ArrayList<>();
            for (int i = 0; i < CATEGORIES.length; i++) {
                categories.add(category(i + 1));
            }
            return ok("categories", categories);
        });
        route("GET /flag/reasons", r -> {
            r.me();
            List<Object> reasons = new ArrayList<>();
            for (int i = 0; i < FLAG_REASONS.length; i++) {
                reasons.add(map("id", i + 1, "description", FLAG_REASONS[i]));
            }
            return ok("reasons", reasons);
        });
        // Shaped like a Firebase custom token (an unsigned JWT) whose uid is the account id.
        route("GET /firebase/token/auth", r -> {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            String claims = StubServer.GSON.toJson(map("uid", r.me().id, "iat", System.currentTimeMillis() / 1000));
            // A real Firebase custom token is RS256-signed with a service-account key and carries
            // iss, sub, aud and exp claims besides uid and iat. This one has an "alg" of "none",
            // an empty signature part and only uid and iat, so Firebase Authentication would
            // reject it at sign-in.
            return ok("token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".");
        });
        route("POST /token/set", r -> {
            r.me().appTokens.put(r.need("Token.app"), r.s("Token.token"));
            return ok();
        });
        route("POST /api/account/credentials/firebase-device-token", r -> {
            r.me().devices.put(r.need("device_id"), r.need("device_token"));
            return ok();
        });
        route("POST /api/account/deletecredentials/firebase-device-token", r -> {
            r.me().devices.remove(r.s("device_id"));
            return ok();
        });
        // The push itself is not sent (there is no push service here); the message is checked, kept and logged.
        route("POST /notification/chat", r -> {
            Account me = r.me(), to = Db.account(r.need("account_id"));
            if (Db.hidden(me, to.id)) {
                throw fail(403, "You cannot message this user");
            }
            to.pushes.add(me.username + ": " + r.s("message"));
            StubServer.log("chat push to " + to.username + " (" + to.devices.size() + " devices): " + r.s("message"));
            return ok();
        });
        route("GET /media/(?:[^/]+/)*([^/]+)", r -> {
            Db.Blob b = Db.files.get(r.p(1));
            if (b == null) {
                throw fail(404, "No such file");
            }
            return b;
        });
    }

    private static Object registerAccount(Req r) {
        Map<String, String> errors = new LinkedHashMap<>();
        String email = r.s("email"), username = r.s("username"), password = r.s("password");
        if (email == null || !email.contains("@")) {
            errors.put("email", "A valid email address is required");
        } else if (Db.byLogin(email) != null) {
            errors.put("email", "This email address is already registered");
        }
        if (username == null || username.trim().isEmpty()) {
            errors.put("username", "A username is required");
        } else if (Db.byLogin(username) != null) {
            errors.put("username", "This username is already taken");
        }
        if (password == null || password.isEmpty()) {
            errors.put("password", "A password is required");
        } else if (!password.equals(r.s("confirm_password"))) {
            errors.put("confirm_password", "Passwords do not match");
        }
        if (!errors.isEmpty()) {
            return map("status", 0, "error", errors);
        }
        Account a = new Account();
        a.email = email;
        a.username = username;
        a.password = password;
        a.first_name = r.s("first_name");
        a.last_name = r.s("last_name");
        a.city = r.s("city");
        a.facebook_id = r.s("facebook_id");
        a.amazon_id = r.s("amazon_id");
        Db.accounts.put(a.id, a);
        return signIn(a, r);
    }

    /** Login and Register answers: a new session key, the account and the event it is checked in to. */
    static Map<String, Object> signIn(Account a, Req r) {
        return ok("key", Db.newToken(a), "account", Db.accountJson(a), "checked_in_event", Events.checkedIn(a, r));
    }

    /**
     * Facebook or Amazon sign-in: the account holding that id; failing that, with updateFbId "true"
     * (Facebook) or for Amazon, the account with that e-mail, which then gets the id.
     */
    private static Object linkedLogin(Req r, String idField) {
        String id = r.s(idField);
        for (Account a : Db.accounts.values()) {
            if (id != null && id.equals(idField.equals("facebook_id") ? a.facebook_id : a.amazon_id)) {
                return signIn(a, r);
            }
        }
        Account a = Db.byLogin(r.s("email"));
        if (a == null || id == null || (idField.equals("facebook_id") && !"true".equals(r.s("updateFbId")))) {
            throw fail(404, "Account not found");
        }
        if (idField.equals("facebook_id")) {
            a.facebook_id = id;
        } else {
            a.amazon_id = id;
        }
        return signIn(a, r);
    }

    /** The account named by the path, unless it has blocked the caller. */
    private static Account visible(Req r) {
        Account a = Db.account(r.p(1));
        if (Db.hidden(r.me(), a.id)) {
            throw fail(404, "Account not found");
        }
        return a;
    }

    private static Account other(Account me, String id) {
        Account target = Db.account(id);
        if (target == me) {
            throw fail(400, "That is your own account");
        }
        return target;
    }

    private static List<Object> people(Account viewer, List<Account> accounts) {
        List<Object> out = new ArrayList<>();
        for (Account a : accounts) {
            if (a != null && !Db.hidden(viewer, a.id)) {
                out.add(Db.person(a));
            }
        }
        return out;
    }

    static Map<String, Object> category(int id) {
        String name = CATEGORIES[Math.max(1, Math.min(id, CATEGORIES.length)) - 1];
        return map("id", String.valueOf(id), "name", name, "status", 1, "parent", 0, "image", name.toLowerCase() + ".jpg",
                "created_by", 0, "children", new ArrayList<>());
    }

    private static byte[] solidJpeg(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        return all.subList(Math.min(Math.max(offset, 0), all.size()), Math.min(Math.max(offset, 0) + Math.max(limit, 0), all.size()));
    }

    /** Keeps the uploaded file part as /media/{name}.{ext} and returns its URL. */
    static String store(Req r, String part, String name) {
        Db.Blob b = r.files.get(part);
        if (b == null) {
            throw fail(400, "Missing " + part);
        }
        String file = name.substring(name.lastIndexOf('/') + 1) + extension(b);
        Db.files.put(file, new Db.Blob(b.mime, b.data, file));
        return r.url("/media/" + name.substring(0, name.lastIndexOf('/') + 1) + file);
    }

    static String extension(Db.Blob b) {
        int dot = b.name.lastIndexOf('.');
        return dot >= 0 ? b.name.substring(dot).toLowerCase() : b.mime.contains("video") ? ".mp4" : ".jpg";
    }
}
