/*
 * Endpoints of the shop stand-in for one part of the app (see ShopServer): business cards (my card,
 * the off-site card editor, the card wall) and the outside QR service www.qrcode.example, whose
 * stand-in encodes the text into a QR picture with zxing.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

class CardApi {
    static final String[] FIELDS = {"vlogo", "vbg", "vname", "vurl", "vweixin", "vdesc"};

    static void register(ShopServer s) {
        State st = s.state;

        s.user("/uniona/mystore/mycard", req -> {
            JsonObject c = card(st, req.user);
            JsonObject o = new JsonObject();
            for (String f : new String[]{"vbg", "vlogo", "vname", "vdesc", "vweixin"}) o.addProperty(f, State.str(c, f));
            o.addProperty("view_count", State.str(c, "view_count"));
            o.addProperty("uid", State.str(req.user, "id"));
            return ShopServer.Resp.json(o);
        });

        s.user("/uniona/mystore/vcard_edit", req -> {
            JsonObject o = new JsonObject();
            if ("POST".equals(req.method)) {
                if (req.param("vname") == null || req.param("vname").trim().isEmpty()) {
                    o.addProperty("error", true);
                    o.addProperty("info", "名称不能为空");
                    return ShopServer.Resp.json(o);
                }
                JsonObject c = st.find("cards", "user_id", State.str(req.user, "id"));
                if (c == null) {
                    c = card(st, req.user);
                    st.list("cards").add(c);
                }
                for (String f : FIELDS) if (req.param(f) != null) c.addProperty(f, req.param(f));
                o.addProperty("error", false);
                return ShopServer.Resp.json(o);
            }
            JsonObject c = card(st, req.user);
            for (String f : FIELDS) o.addProperty(f, State.str(c, f));
            return ShopServer.Resp.json(o);
        });

        // the user's own card, then the other users' cards, 10 a page
        s.user("/uniona/mystore/allcard/(\\d+)", req -> {
            String uid = req.group(1);
            int page = req.param("page") == null ? 1 : Math.max(1, Integer.parseInt(req.param("page")));
            JsonObject o = new JsonObject();
            JsonObject me = st.user(uid);
            o.add("this", me == null ? new JsonObject() : wall(card(st, me)));
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement e : st.list("cards")) {
                JsonObject c = e.getAsJsonObject();
                if (State.str(c, "user_id").equals(uid)) continue;
                if (n++ / 10 + 1 == page) list.add(wall(c));
            }
            o.add("list", list);
            return ShopServer.Resp.json(o);
        });

        // www.qrcode.example/api/qrcodeapi?text=...: the text as a QR picture (grey PNG)
        s.open("/api/qrcodeapi", req -> {
            BitMatrix m = new QRCodeWriter().encode(String.valueOf(req.param("text")), BarcodeFormat.QR_CODE, 200, 200);
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            for (int y = 0; y < m.getHeight(); y++) {
                rows.write(0);
                for (int x = 0; x < m.getWidth(); x++) rows.write(m.get(x, y) ? 0 : 255);
            }
            return ShopServer.Resp.of(200, "image/png", ShopServer.png(m.getWidth(), m.getHeight(), 0, rows.toByteArray()));
        });
    }

    /** The user's card, or, while the user has made none, one made of the store's own fields. */
    static JsonObject card(State st, JsonObject user) {
        String id = State.str(user, "id");
        JsonObject c = st.find("cards", "user_id", id);
        if (c != null) return c;
        c = new JsonObject();
        c.addProperty("user_id", user.get("id").getAsInt());
        c.addProperty("vlogo", State.str(user, "logo"));
        c.addProperty("vbg", State.str(user, "cardbg"));
        c.addProperty("vname", State.str(user, "store_name"));
        c.addProperty("vurl", "http://v.shop.example/allcard?uid=" + id + "&type=1");
        c.addProperty("vweixin", State.str(user, "store_weixin"));
        c.addProperty("vdesc", State.str(user, "store_desc"));
        c.addProperty("view_count", 0);
        return c;
    }

    private static JsonObject wall(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", State.str(c, "user_id"));
        for (String f : FIELDS) o.addProperty(f, State.str(c, f));
        o.addProperty("view_count", State.str(c, "view_count"));
        return o;
    }
}
