/*
 * Endpoints of the shop stand-in for one part of the app (see ShopServer): goods to distribute,
 * other stores, wholesale items, item details, the cart, another store's page, putting an item
 * into my store, and my store's deals. Every answer is made from the state.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class MallApi {
    static final int PAGE = 10;

    static void register(ShopServer s) {
        State st = s.state;

        // Other stores' items on sale (not wholesale), in the order asked: by id, by commission
        // (per_desc) or by sales (sold_desc).
        s.user("/uniona/item/lists", req -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject it : objects(st.list("items"))) {
                if (isOn(it) && !isWholesale(it) && !State.str(it, "user_id").equals(State.str(req.user, "id"))) items.add(it);
            }
            String order = String.valueOf(req.param("order"));
            if (order.equals("per_desc")) items.sort(desc("un_per"));
            else if (order.equals("sold_desc")) items.sort(desc("sold"));
            JsonArray list = new JsonArray();
            for (JsonObject it : page(items, req)) {
                JsonObject o = brief(st, it, req.user);
                o.addProperty("un_per", State.num(it, "un_per"));
                list.add(o);
            }
            return ShopServer.Resp.json(listAnswer(list, items.size()));
        });

        // The other stores that sell something, with their item count and mean commission.
        s.user("/uniona/shop", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject u : objects(st.list("users"))) {
                if (State.str(u, "id").equals(State.str(req.user, "id"))) continue;
                int count = 0, per = 0;
                for (JsonObject it : objects(st.list("items"))) {
                    if (isOn(it) && State.str(it, "user_id").equals(State.str(u, "id"))) {
                        count++;
                        per += State.num(it, "un_per");
                    }
                }
                if (count == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("user_id", State.str(u, "id"));
                o.addProperty("company", State.str(u, "store_name"));
                o.addProperty("logo", State.str(u, "logo"));
                o.addProperty("un_all_per", per / count);
                o.addProperty("item_count", count);
                list.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return ShopServer.Resp.json(answer);
        });

        // Wholesale items; k filters by name; order: price_desc, sold_desc, wholesale_num_desc.
        s.user("/uniona/wholesale/items", req -> {
            String k = req.param("k") == null ? "" : req.param("k");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject it : objects(st.list("items"))) {
                if (isOn(it) && isWholesale(it) && State.str(it, "name").contains(k)) items.add(it);
            }
            String order = String.valueOf(req.param("order"));
            if (order.equals("price_desc")) items.sort(desc("wholesale_price"));
            else if (order.equals("sold_desc")) items.sort(desc("sold"));
            else if (order.equals("wholesale_num_desc")) items.sort(desc("wholesale_num"));
            JsonArray list = new JsonArray();
            for (JsonObject it : page(items, req)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", State.str(it, "id"));
                o.addProperty("name", State.str(it, "name"));
                o.addProperty("oldprice", State.dbl(it, "price"));
                o.addProperty("pic", firstPic(it));
                o.addProperty("pica", firstPic(it));
                o.addProperty("wholesale_num", State.num(it, "wholesale_num"));
                o.addProperty("wholesale_price", State.dbl(it, "wholesale_price"));
                list.add(o);
            }
            return ShopServer.Resp.json(listAnswer(list, items.size()));
        });

        // One item: item, shopInfo, itemPics, attrs {names {"2": [...]}, values {nameId: [...]}},
        // skus keyed by their sorted attribute value ids ("11,21").
        s.open("/platf/item/detail/(\\d+)", req -> {
            JsonObject it = st.find("items", "id", req.group(1));
            if (it == null) return ShopServer.Resp.of(404, "text/plain; charset=utf-8", "no such item".getBytes("UTF-8"));
            JsonObject shop = st.user(State.str(it, "user_id"));
            JsonObject item = new JsonObject();
            item.addProperty("id", State.str(it, "id"));
            item.addProperty("user_id", State.str(it, "user_id"));
            item.addProperty("name", State.str(it, "name"));
            item.addProperty("price", State.dbl(it, "price"));
            item.addProperty("oldprice", State.dbl(it, "oldprice"));
            item.addProperty("num", State.num(it, "num"));
            item.addProperty("sold_num", State.num(it, "sold"));
            item.addProperty("share_num", count(st.list("shares"), "item_id", State.str(it, "id")));
            item.addProperty("wholesale_num", State.num(it, "wholesale_num"));
            item.addProperty("wholesale_price", State.dbl(it, "wholesale_price"));
            item.addProperty("detail", State.str(it, "detail"));
            JsonObject shopInfo = new JsonObject();
            shopInfo.addProperty("logo", shop == null ? "" : State.str(shop, "logo"));
            shopInfo.addProperty("company", shop == null ? "" : State.str(shop, "store_name"));
            JsonArray pics = new JsonArray();
            if (it.has("pics")) {
                int n = 1;
                for (JsonElement p : it.getAsJsonArray("pics")) {
                    JsonObject pic = new JsonObject();
                    pic.addProperty("id", State.str(it, "id") + n++);
                    pic.addProperty("item_id", State.str(it, "id"));
                    pic.addProperty("pic", p.getAsString());
                    pics.add(pic);
                }
            }
            JsonArray names = new JsonArray();
            JsonObject values = new JsonObject();
            if (it.has("attrs")) {
                for (JsonObject a : objects(it.getAsJsonArray("attrs"))) {
                    JsonObject name = new JsonObject();
                    name.addProperty("id", State.str(a, "id"));
                    name.addProperty("attr_name", State.str(a, "name"));
                    names.add(name);
                    JsonArray vs = new JsonArray();
                    for (JsonObject v : objects(a.getAsJsonArray("values"))) {
                        JsonObject value = new JsonObject();
                        value.addProperty("value", State.str(v, "value"));
                        value.addProperty("attrvalue_id", State.str(v, "id"));
                        vs.add(value);
                    }
                    values.add(State.str(a, "id"), vs);
                }
            }
            JsonObject nameGroups = new JsonObject();
            nameGroups.add("2", names);
            JsonObject attrs = new JsonObject();
            attrs.add("names", nameGroups);
            attrs.add("values", values);
            JsonObject skus = new JsonObject();
            if (it.has("skus")) {
                for (JsonObject sku : objects(it.getAsJsonArray("skus"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", State.str(sku, "id"));
                    o.addProperty("price", State.dbl(sku, "price"));
                    o.addProperty("num", State.num(sku, "num"));
                    skus.add(skuKey(sku), o);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("item", item);
            answer.add("shopInfo", shopInfo);
            answer.add("itemPics", pics);
            answer.add("attrs", attrs);
            answer.add("skus", skus);
            answer.addProperty("now_time", System.currentTimeMillis() / 1000);
            answer.addProperty("isCollect", false);
            return ShopServer.Resp.json(answer);
        });

        // Puts an item into the cart: refused beyond the stock of the sku (or of the item). The
        // cart becomes an unpaid order of the item's store.
        s.user("/api/api/cartInsert", req -> {
            JsonObject answer = new JsonObject();
            JsonObject it = st.find("items", "id", String.valueOf(req.param("itemId")));
            int num;
            try {
                num = Integer.parseInt(String.valueOf(req.param("num")));
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (it == null || !isOn(it) || num < 1) {
                answer.addProperty("error", 1);
                answer.addProperty("msg", "商品不存在或数量有误");
                return ShopServer.Resp.json(answer);
            }
            JsonObject sku = null;
            if (it.has("skus")) {
                // The app names the sku by its key (sorted attribute value ids, as in the detail).
                for (JsonObject o : objects(it.getAsJsonArray("skus"))) {
                    if (skuKey(o).equals(req.param("skuId")) || State.str(o, "id").equals(req.param("skuId"))) sku = o;
                }
            }
            int stock = sku != null ? State.num(sku, "num") : State.num(it, "num");
            if (num > stock) {
                answer.addProperty("error", 2);
                answer.addProperty("msg", "库存不足，仅剩" + stock + "件");
                return ShopServer.Resp.json(answer);
            }
            // the special price holds from the item's wholesale_num pieces up, as the app's tip says
            boolean wholesale = "1".equals(req.param("is_wholesale")) && isWholesale(it) && num >= State.num(it, "wholesale_num");
            JsonObject cart = new JsonObject();
            cart.addProperty("id", st.nextId("carts"));
            cart.addProperty("user_id", State.num(req.user, "id"));
            cart.addProperty("item_id", State.num(it, "id"));
            cart.addProperty("sku_id", sku == null ? 0 : State.num(sku, "id"));
            cart.addProperty("num", num);
            cart.addProperty("wholesale", wholesale);
            st.list("carts").add(cart);
            JsonObject order = new JsonObject();
            order.addProperty("id", st.nextId("orders"));
            order.addProperty("store_id", State.num(it, "user_id"));
            order.addProperty("buyer", State.str(req.user, "name"));
            order.addProperty("address", "");
            order.addProperty("item_id", State.num(it, "id"));
            order.addProperty("sku_id", sku == null ? 0 : State.num(sku, "id"));
            order.addProperty("num", num);
            order.addProperty("price", wholesale ? State.dbl(it, "wholesale_price") : sku != null ? State.dbl(sku, "price") : State.dbl(it, "price"));
            order.addProperty("fee", 0);
            order.addProperty("state", "notPay");
            order.addProperty("daysAgo", 0);
            order.addProperty("cart_id", State.num(cart, "id"));
            st.list("orders").add(order);
            answer.addProperty("error", 0);
            answer.addProperty("cartId", State.str(cart, "id"));
            return ShopServer.Resp.json(answer);
        });

        // Another store: its totals and, paged, its items on sale.
        s.user("/uniona/item", req -> {
            String storeId = String.valueOf(req.param("user_id"));
            JsonObject shop = st.user(storeId);
            List<JsonObject> items = new ArrayList<>();
            int views = 0, allSold = 0;
            for (JsonObject it : objects(st.list("items"))) {
                if (!State.str(it, "user_id").equals(storeId)) continue;
                views += State.num(it, "visits");
                allSold += State.num(it, "sold");
                if (isOn(it)) items.add(it);
            }
            int monthSold = 0;
            for (JsonObject o : objects(st.list("orders"))) {
                JsonObject it = st.find("items", "id", State.str(o, "item_id"));
                if (it != null && State.str(it, "user_id").equals(storeId) && !State.str(o, "state").equals("notPay")
                        && State.num(o, "daysAgo") < 30) monthSold += State.num(o, "num");
            }
            int collects = 0;
            for (JsonObject c : objects(st.list("collects"))) {
                JsonObject it = st.find("items", "id", State.str(c, "item_id"));
                if (it != null && State.str(it, "user_id").equals(storeId)) collects++;
            }
            JsonObject total = new JsonObject();
            total.addProperty("itemTotal", items.size());
            total.addProperty("viewTotal", views);
            total.addProperty("monthSold", monthSold);
            total.addProperty("allSold", allSold);
            total.addProperty("collectTotal", collects);
            JsonArray list = new JsonArray();
            for (JsonObject it : page(items, req)) {
                JsonObject o = brief(st, it, req.user);
                o.addProperty("un_price", Math.round(State.dbl(it, "price") * State.num(it, "un_per")));
                o.addProperty("company", shop == null ? "" : State.str(shop, "store_name"));
                o.addProperty("logo", shop == null ? "" : State.str(shop, "logo"));
                list.add(o);
            }
            JsonObject lists = new JsonObject();
            lists.add("list", list);
            lists.addProperty("total", items.size());
            JsonObject answer = new JsonObject();
            answer.add("total", total);
            answer.add("lists", lists);
            return ShopServer.Resp.json(answer);
        });

        // Puts another store's item into my store (a share of it).
        s.user("/uniona/item/putstore/(\\d+)", req -> {
            JsonObject answer = new JsonObject();
            JsonObject it = st.find("items", "id", req.group(1));
            if (it == null) {
                answer.addProperty("error", "1");
                answer.addProperty("msg", "商品不存在");
                return ShopServer.Resp.json(answer);
            }
            if (shareOf(st, req.user, req.group(1)) == null) {
                JsonObject share = new JsonObject();
                int id = st.nextId("shares");
                share.addProperty("id", id);
                share.addProperty("user_id", State.num(req.user, "id"));
                share.addProperty("item_id", State.num(it, "id"));
                share.addProperty("un_id", String.valueOf(id));
                share.addProperty("daysAgo", 0);
                st.list("shares").add(share);
            }
            answer.addProperty("error", "0");
            return ShopServer.Resp.json(answer);
        });

        // My store's deals of one kind: wait-send (no type), notPay, receipt, success; newest first.
        s.user("/uniona/mystore/mydeals", req -> {
            String type = req.param("type") == null || req.param("type").isEmpty() ? "wait_send" : req.param("type");
            List<JsonObject> deals = new ArrayList<>();
            for (JsonObject o : objects(st.list("orders"))) {
                if (State.str(o, "store_id").equals(State.str(req.user, "id")) && State.str(o, "state").equals(type)) deals.add(o);
            }
            deals.sort(Comparator.comparingInt((JsonObject o) -> State.num(o, "daysAgo")).thenComparing(desc("id")));
            JsonArray list = new JsonArray();
            for (JsonObject o : page(deals, req)) {
                JsonObject it = st.find("items", "id", State.str(o, "item_id"));
                JsonObject dealItem = new JsonObject();
                dealItem.addProperty("name", it == null ? "" : State.str(it, "name"));
                dealItem.addProperty("price", State.dbl(o, "price"));
                dealItem.addProperty("num", State.num(o, "num"));
                dealItem.addProperty("pic", it == null ? "" : firstPic(it));
                JsonArray dealItems = new JsonArray();
                dealItems.add(dealItem);
                JsonObject address = new JsonObject();
                address.addProperty("name", State.str(o, "buyer"));
                address.addProperty("address", State.str(o, "address"));
                JsonObject d = new JsonObject();
                d.addProperty("id", State.str(o, "id"));
                d.addProperty("item_id", State.str(o, "item_id"));
                d.add("dealItems", dealItems);
                d.addProperty("fee", State.dbl(o, "price") * State.num(o, "num"));
                d.addProperty("adddate", State.day(State.num(o, "daysAgo")));
                d.addProperty("address", address.toString());
                list.add(d);
            }
            return ShopServer.Resp.json(listAnswer(list, deals.size()));
        });
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static boolean isOn(JsonObject it) {
        return State.str(it, "status").equals("on");
    }

    static boolean isWholesale(JsonObject it) {
        return it.has("wholesale") && it.get("wholesale").getAsBoolean();
    }

    static Comparator<JsonObject> desc(String field) {
        return (a, b) -> Double.compare(State.dbl(b, field), State.dbl(a, field));
    }

    /** The page the request asks for (page=1 when absent), PAGE entries a page. */
    static <T> List<T> page(List<T> all, ShopServer.Req req) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(String.valueOf(req.param("page"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** A sku's key: its attribute value ids, sorted as numbers, joined by commas ("11,21"). */
    static String skuKey(JsonObject sku) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement a : sku.getAsJsonArray("attrs")) ids.add(a.getAsInt());
        ids.sort(null);
        StringBuilder key = new StringBuilder();
        for (int id : ids) key.append(key.length() == 0 ? "" : ",").append(id);
        return key.toString();
    }

    static JsonObject listAnswer(JsonArray list, int total) {
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total", total);
        return answer;
    }

    static String firstPic(JsonObject it) {
        return it.has("pics") && it.getAsJsonArray("pics").size() > 0 ? it.getAsJsonArray("pics").get(0).getAsString() : "";
    }

    static int count(JsonArray list, String field, String value) {
        int n = 0;
        for (JsonObject o : objects(list)) if (State.str(o, field).equals(value)) n++;
        return n;
    }

    static JsonObject shareOf(State st, JsonObject user, String itemId) {
        for (JsonObject o : objects(st.list("shares"))) {
            if (State.str(o, "user_id").equals(State.str(user, "id")) && State.str(o, "item_id").equals(itemId)) return o;
        }
        return null;
    }

    /** An item as a list row: id, name, price, pic, pica, sold_num, isShared (by the user). */
    static JsonObject brief(State st, JsonObject it, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", State.str(it, "id"));
        o.addProperty("name", State.str(it, "name"));
        o.addProperty("price", State.dbl(it, "price"));
        o.addProperty("pic", firstPic(it));
        o.addProperty("pica", firstPic(it));
        o.addProperty("sold_num", State.num(it, "sold"));
        o.addProperty("isShared", shareOf(st, user, State.str(it, "id")) == null ? "0" : "1");
        return o;
    }
}
