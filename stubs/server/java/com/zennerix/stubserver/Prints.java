// Stand-in for the print service that the QuickPrint checkout SDK (com.calberel.quickprint.sdk) talks to,
// which can't be had here: the auth call checks the affiliate's signature and opens a session naming the
// landing URL, the cart post keeps the cart and names its checkout page, which lists the cart's images.
package com.zennerix.stubserver;

import static com.zennerix.stubserver.StubServer.map;
import static com.zennerix.stubserver.StubServer.route;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Prints {
    /** The key the SDK signs "affId+act" with. */
    private static final String SIGNING_KEY = "HMAC_KEY_PLACEHOLDER";
    private static final int UPLOAD_LIMIT = 100;
    /** session token -> affiliate id */
    private static final Map<String, String> s_sessions = new HashMap<>();
    private static final Map<String, Map<String, Object>> s_carts = new HashMap<>();

    private Prints() {}

    static void register() {
        route("POST /print/auth", r -> {
            String aff = r.need("affId");
            r.need("apiKey");
            if (!sign(aff + "+" + r.need("act")).equals(r.need("atkn").trim())) {
                return map("err", "1001");
            }
            String token = UUID.randomUUID().toString();
            s_sessions.put(token, aff);
            return map("landingUrl", r.url("/print/cart"), "token", token, "template", "HTML5", "uploadLimit", String.valueOf(UPLOAD_LIMIT),
                    "err", "", "bucketName", "prints", "getAccessKey", "", "putAccessKey", "", "getSecretKey", "", "putSecretKey", "");
        });
        // An unknown or stale token answers 1007, on which the SDK signs in again and posts once more.
        route("POST /print/cart", r -> {
            String token = r.need("token");
            if (!r.need("affId").equals(s_sessions.get(token))) {
                return map("errorCode", "1007", "errorMessage", "Session expired");
            }
            List<String> images = r.list("images");
            if (images.isEmpty() || images.size() > UPLOAD_LIMIT) {
                return map("errorCode", "1010", "errorMessage", "A cart holds 1 to " + UPLOAD_LIMIT + " images");
            }
            String id = Db.newId();
            s_carts.put(id, map("images", images, "customer", r.at("customer"), "lat", r.s("lat"), "lng", r.s("lng")));
            r.setHeader("Set-Cookie", "cart_session=" + token + "; Path=/print; Secure; HttpOnly");
            return map("status", "success", "entity", r.url("/print/checkout/" + id));
        });
        route("GET /print/checkout/{id}", r -> {
            Map<String, Object> cart = s_carts.get(r.p(1));
            if (cart == null) {
                throw StubServer.fail(404, "Cart not found");
            }
            StringBuilder html = new StringBuilder("<html><body><h1>Your prints</h1><ul>");
            for (Object url : (List<?>) cart.get("images")) {
                html.append("<li><img src=\"").append(String.valueOf(url).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                        .append("\" width=\"120\"></li>");
            }
            return html.append("</ul><button onclick=\"quickprint.onCheckoutComplete()\">Place order</button></body></html>").toString();
        });
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
