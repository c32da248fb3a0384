/*
 * Endpoints of the shop stand-in for one part of the app (see ShopServer): my store and its
 * settings, my items (on sale, in the warehouse, shared), their operations, share links, and the
 * goods manager that publishes or saves an item.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StoreApi {
    static final int PAGE = 10;

    static void register(ShopServer s) {
        State st = s.state;

        // GET: the store's settings; POST: changes the fields given ({error})
        s.user("/uniona/mystore/edit", req -> {
            JsonObject u = req.user;
            if ("POST".equals(req.method)) {
                String name = req.param("store_name");
                if (name != null && name.trim().isEmpty()) return error(true, "店铺名称不能为空");
                set(u, "store_name", name);
                set(u, "store_weixin", req.param("store_weixin"));
                set(u, "store_desc", req.param("store_desc"));
                set(u, "store_brand", req.param("store_brand"));
                set(u, "logo", req.param("store_logo"));
                set(u, "cardbg", req.param("store_card_bg"));
                return error(false, "");
            }
            JsonObject o = storeInfo(u);
            o.addProperty("phone", State.str(u, "phone"));
            return ShopServer.Resp.json(o);
        });

        // my own goods on sale, or (type=share) the items I distribute; 10 a page
        s.user("/uniona/mystore", req -> {
            JsonObject u = req.user;
            JsonArray list = new JsonArray();
            if ("share".equals(req.param("type"))) {
                for (JsonObject sh : myShares(st, u)) {
                    JsonObject it = st.find("items", "id", State.str(sh, "item_id"));
                    JsonObject o = shareRow(st, it);
                    o.addProperty("share_count", countShares(st, it));
                    o.addProperty("sold_num", State.num(it, "sold"));
                    list.add(o);
                }
            } else {
                for (JsonObject it : myItems(st, u, "on")) {
                    JsonObject o = itemRow(it);
                    o.addProperty("share_num", countShares(st, it));
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", page(list, req.param("page")));
            o.add("storeInfo", storeInfo(u));
            return ShopServer.Resp.json(o);
        });

        // the manager's tabs: on sale, warehouse (type=warehouse), shared (type=share); 10 a page
        s.user("/uniona/mystore/myitems", req -> {
            JsonObject u = req.user;
            String type = req.param("type");
            JsonArray list = new JsonArray();
            if ("share".equals(type)) {
                for (JsonObject sh : myShares(st, u)) {
                    JsonObject it = st.find("items", "id", State.str(sh, "item_id"));
                    JsonObject o = shareRow(st, it);
                    o.addProperty("buy_count", State.num(it, "sold"));
                    o.addProperty("item_num", State.num(it, "num"));
                    o.addProperty("actiontime", time(State.num(sh, "daysAgo")));
                    list.add(o);
                }
            } else {
                for (JsonObject it : myItems(st, u, "warehouse".equals(type) ? "off" : "on")) {
                    JsonObject o = itemRow(it);
                    o.addProperty("num", State.num(it, "num"));
                    o.addProperty("un_per", State.num(it, "un_per"));
                    o.addProperty("addtime", time(State.num(it, "daysAgo")));
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", page(list, req.param("page")));
            return ShopServer.Resp.json(o);
        });

        // take my item off the shelf, put it on again, or delete my share of an item
        s.user("/uniona/mystore/operateItem/(\\d+)/(off|on|del)", req -> {
            String id = req.group(1), op = req.group(2);
            if ("del".equals(op)) {
                for (JsonObject sh : myShares(st, req.user)) {
                    if (State.str(sh, "item_id").equals(id)) {
                        st.list("shares").remove(sh);
                        return error(false, "");
                    }
                }
                return error(true, "没有分销这个商品");
            }
            JsonObject it = st.find("items", "id", id);
            if (it == null || !State.str(it, "user_id").equals(State.str(req.user, "id"))) return error(true, "没有这个商品");
            String want = "off".equals(op) ? "on" : "off";
            if (!want.equals(State.str(it, "status"))) return error(true, "off".equals(op) ? "商品不在售" : "商品已在售");
            it.addProperty("status", "off".equals(op) ? "off" : "on");
            return error(false, "");
        });

        // the goods manager: GET <id> gives my item to edit; POST publishes a new item (id 0) or saves mine
        s.user("/uniona/mystore/operateItem/(\\d+)", req -> {
            JsonObject it = st.find("items", "id", req.group(1));
            if (it == null || !State.str(it, "user_id").equals(State.str(req.user, "id"))) return error(true, "没有这个商品");
            JsonObject o = new JsonObject();
            for (String f : new String[] {"id", "name", "price", "oldprice", "num", "un_per", "detail", "pics"}) o.add(f, it.get(f));
            return ShopServer.Resp.json(o);
        });
        s.user("/uniona/mystore/operateItem/?", req -> {
            String name = req.param("name"), pics = req.param("pics");
            double price, oldprice;
            int num, per;
            try {
                price = Double.parseDouble(req.param("price"));
                oldprice = req.param("oldprice").isEmpty() ? price : Double.parseDouble(req.param("oldprice"));
                num = Integer.parseInt(req.param("num"));
                per = req.param("un_per").isEmpty() ? 0 : Integer.parseInt(req.param("un_per"));
            } catch (RuntimeException e) {
                return error(true, "请填写正确的价格和库存");
            }
            if (name == null || name.trim().isEmpty()) return error(true, "请填写商品名称");
            if (pics == null || pics.isEmpty()) return error(true, "请添加商品图片");
            JsonObject it;
            String id = req.param("id");
            if (id == null || "0".equals(id)) {
                it = new JsonObject();
                it.addProperty("id", st.nextId("items"));
                it.add("user_id", req.user.get("id"));
                it.addProperty("status", "on");
                it.addProperty("sold", 0);
                it.addProperty("visits", 0);
                it.add("attrs", new JsonArray());
                it.add("skus", new JsonArray());
                it.addProperty("wholesale", false);
                it.addProperty("daysAgo", 0);
                st.list("items").add(it);
            } else {
                it = st.find("items", "id", id);
                if (it == null || !State.str(it, "user_id").equals(State.str(req.user, "id"))) return error(true, "没有这个商品");
            }
            it.addProperty("name", name);
            it.addProperty("price", price);
            it.addProperty("oldprice", oldprice);
            it.addProperty("num", num);
            it.addProperty("un_per", per);
            it.addProperty("detail", req.param("detail") == null ? "" : req.param("detail"));
            JsonArray skus = it.getAsJsonArray("skus");
            if (skus.size() == 0) {                      // one plain sku, as an item without attributes has
                JsonObject sku = new JsonObject();
                sku.addProperty("id", it.get("id").getAsInt() * 10 + 1);
                sku.add("attrs", new JsonArray());
                skus.add(sku);
            }
            if (skus.size() == 1 && skus.get(0).getAsJsonObject().getAsJsonArray("attrs").size() == 0) {
                skus.get(0).getAsJsonObject().addProperty("price", price);
                skus.get(0).getAsJsonObject().addProperty("num", num);
            }
            JsonArray pa = new JsonArray();
            for (String p : pics.split(",")) pa.add(p);
            it.add("pics", pa);
            return error(false, "");
        });

        // a share link of an item: recorded in "shares" (once a user and item), answered with its number
        s.user("/uniona/item/creat/(\\d+)", req -> {
            JsonObject it = st.find("items", "id", req.group(1));
            JsonObject o = new JsonObject();
            if (it == null) {
                o.addProperty("error", "1");
                o.addProperty("msg", "没有这个商品");
                return ShopServer.Resp.json(o);
            }
            JsonObject sh = null;
            for (JsonObject x : myShares(st, req.user)) if (State.str(x, "item_id").equals(req.group(1))) sh = x;
            if (sh == null) {
                sh = new JsonObject();
                int id = st.nextId("shares");
                sh.addProperty("id", id);
                sh.add("user_id", req.user.get("id"));
                sh.add("item_id", it.get("id"));
                sh.addProperty("un_id", String.valueOf(id));
                sh.addProperty("daysAgo", 0);
                st.list("shares").add(sh);
            }
            JsonObject data = new JsonObject();
            data.addProperty("un_id", State.num(sh, "id"));
            o.addProperty("error", "0");
            o.add("data", data);
            return ShopServer.Resp.json(o);
        });
    }

    static ShopServer.Resp error(boolean error, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        return ShopServer.Resp.json(o);
    }

    private static void set(JsonObject o, String field, String value) {
        if (value != null) o.addProperty(field, value);
    }

    static JsonObject storeInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("store_brand", State.str(u, "store_brand"));
        o.addProperty("store_logo", State.str(u, "logo"));
        o.addProperty("store_card_bg", State.str(u, "cardbg"));
        o.addProperty("store_name", State.str(u, "store_name"));
        o.addProperty("store_weixin", State.str(u, "store_weixin"));
        o.addProperty("store_desc", State.str(u, "store_desc"));
        o.addProperty("un_uid", State.str(u, "un_uid"));
        return o;
    }

    /** the user's items of a status, newest first */
    static List<JsonObject> myItems(State st, JsonObject u, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list("items")) {
            JsonObject it = e.getAsJsonObject();
            if (State.str(it, "user_id").equals(State.str(u, "id")) && status.equals(State.str(it, "status"))) out.add(it);
        }
        out.sort(Comparator.<JsonObject>comparingInt(it -> State.num(it, "daysAgo")).thenComparing(it -> -State.num(it, "id")));
        return out;
    }

    /** the user's shares of items that still exist, newest first */
    static List<JsonObject> myShares(State st, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list("shares")) {
            JsonObject sh = e.getAsJsonObject();
            if (State.str(sh, "user_id").equals(State.str(u, "id")) && st.find("items", "id", State.str(sh, "item_id")) != null) out.add(sh);
        }
        out.sort(Comparator.<JsonObject>comparingInt(sh -> State.num(sh, "daysAgo")).thenComparing(sh -> -State.num(sh, "id")));
        return out;
    }

    private static JsonObject itemRow(JsonObject it) {
        JsonObject o = new JsonObject();
        o.add("id", it.get("id"));
        o.add("name", it.get("name"));
        o.add("price", it.get("price"));
        o.addProperty("pic", firstPic(it));
        o.addProperty("sold_num", State.num(it, "sold"));
        return o;
    }

    private static JsonObject shareRow(State st, JsonObject it) {
        JsonObject o = new JsonObject();
        o.add("item_id", it.get("id"));
        o.add("item_name", it.get("name"));
        o.add("item_price", it.get("price"));
        o.addProperty("item_pic", firstPic(it));
        o.addProperty("un_per", State.num(it, "un_per"));
        o.addProperty("is_show", "on".equals(State.str(it, "status")) ? 1 : 0);
        return o;
    }

    private static String firstPic(JsonObject it) {
        JsonArray pics = it.has("pics") ? it.getAsJsonArray("pics") : new JsonArray();
        return pics.size() == 0 ? "" : pics.get(0).getAsString();
    }

    private static int countShares(State st, JsonObject it) {
        int n = 0;
        for (JsonElement e : st.list("shares")) if (State.str(e.getAsJsonObject(), "item_id").equals(State.str(it, "id"))) n++;
        return n;
    }

    /** a day of the seed (days before today) as the unix seconds the app reads */
    private static long time(int daysAgo) {
        return System.currentTimeMillis() / 1000 - daysAgo * 86400L;
    }

    private static JsonArray page(JsonArray all, String page) {
        int p = page == null ? 1 : Math.max(1, Integer.parseInt(page));
        JsonArray out = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(all.size(), p * PAGE); i++) out.add(all.get(i));
        return out;
    }
}
