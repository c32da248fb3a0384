/*
 * Web pages of the shop stand-in (see ShopServer): the plain HTML pages the app opens in its
 * WebViewActivity or shares as links (cart, orders, order detail, shipping, item details, card,
 * store and invitation pages), each made from the state.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Pages {
    static void register(ShopServer s) {
        State st = s.state;

        s.user("/platf/cart", req -> {
            JsonObject cart = st.find("carts", "id", String.valueOf(req.param("cartId")));
            if (cart == null || !State.str(cart, "user_id").equals(State.str(req.user, "id"))) {
                return ShopServer.Resp.html("购物车", "<p>购物车不存在</p>");
            }
            JsonObject item = st.find("items", "id", State.str(cart, "item_id"));
            JsonObject sku = sku(item, State.str(cart, "sku_id"));
            double price = sku != null ? State.dbl(sku, "price") : State.dbl(item, "price");
            String wholesale = State.str(cart, "wholesale");
            // the special price holds from the item's wholesale_num pieces up
            if ((wholesale.equals("true") || wholesale.equals("1")) && item.has("wholesale_price")
                    && State.num(cart, "num") >= State.num(item, "wholesale_num")) {
                price = State.dbl(item, "wholesale_price");
            }
            int num = State.num(cart, "num");
            return ShopServer.Resp.html("购物车", "<table>"
                    + row("商品", State.str(item, "name"))
                    + row("规格", skuText(item, sku))
                    + row("单价", money(price))
                    + row("数量", String.valueOf(num))
                    + row("合计", money(price * num)) + "</table>");
        });

        s.user("/platf/i/deals", req -> {
            StringBuilder b = new StringBuilder("<table><tr><th>订单号</th><th>商品</th><th>数量</th><th>金额</th><th>状态</th><th>日期</th></tr>");
            int n = 0;
            for (JsonElement e : st.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                // the user's own purchases: orders made from the user's carts
                JsonObject cart = st.find("carts", "id", State.str(o, "cart_id"));
                if (cart == null || !State.str(cart, "user_id").equals(State.str(req.user, "id"))) continue;
                JsonObject item = st.find("items", "id", State.str(o, "item_id"));
                b.append("<tr><td>").append(State.str(o, "id")).append("</td><td>").append(esc(State.str(item, "name")))
                        .append("</td><td>").append(State.num(o, "num")).append("</td><td>")
                        .append(money(State.dbl(o, "price") * State.num(o, "num"))).append("</td><td>")
                        .append(stateText(State.str(o, "state"))).append("</td><td>")
                        .append(State.day(State.num(o, "daysAgo"))).append("</td></tr>");
                n++;
            }
            b.append("</table>");
            return ShopServer.Resp.html("我的订单", n == 0 ? "<p>暂无订单</p>" : b.toString());
        });

        s.user("/uniona/mystore/dealDetail/(\\d+)", req -> {
            JsonObject o = order(st, req);
            if (o == null) return ShopServer.Resp.html("订单详情", "<p>订单不存在</p>");
            return ShopServer.Resp.html("订单详情", orderTable(st, o));
        });

        // GET: the order and a form for the express company and number; POST: ships the order.
        s.user("/uniona/mystore/goReceipt/(\\d+)", req -> {
            JsonObject o = order(st, req);
            if (o == null) return ShopServer.Resp.html("发货", "<p>订单不存在</p>");
            if ("POST".equals(req.method) && "wait_send".equals(State.str(o, "state"))) {
                o.addProperty("state", "receipt");
                o.addProperty("express", String.valueOf(req.param("express")));
                o.addProperty("express_no", String.valueOf(req.param("express_no")));
                return ShopServer.Resp.html("发货", "<p>已发货</p>" + orderTable(st, o));
            }
            String form = !"wait_send".equals(State.str(o, "state")) ? "" : "<form method=\"post\" action=\"" + State.str(o, "id")
                    + "?allusersession=" + esc(req.param("allusersession")) + "\">"
                    + "<p>快递公司 <input name=\"express\"></p><p>快递单号 <input name=\"express_no\"></p>"
                    + "<p><button type=\"submit\">确认发货</button></p></form>";
            return ShopServer.Resp.html("发货", orderTable(st, o) + form);
        });

        s.open("/platf/item/detailinfoForApp/(\\d+)", req -> item(st, req.group(1)));
        s.open("/uniona/mystore/item/(\\d+)", req -> item(st, req.group(1)));

        s.open("/allcard", req -> {
            JsonObject card = st.find("cards", "user_id", String.valueOf(req.param("uid")));
            if (card == null) return ShopServer.Resp.html("名片", "<p>名片不存在</p>");
            return ShopServer.Resp.html(esc(State.str(card, "vname")), "<img src=\"" + esc(State.str(card, "vlogo")) + "\" width=\"80\">"
                    + "<p>" + esc(State.str(card, "vdesc")) + "</p><p>微信号：" + esc(State.str(card, "vweixin")) + "</p>"
                    + "<p>浏览 " + State.num(card, "view_count") + "</p>");
        });

        s.open("/uniona/mystore/see/(\\w+)", req -> {
            JsonObject u = st.find("users", "un_uid", req.group(1));
            if (u == null) return ShopServer.Resp.html("商店", "<p>商店不存在</p>");
            StringBuilder b = new StringBuilder("<img src=\"" + esc(State.str(u, "logo")) + "\" width=\"80\"><p>"
                    + esc(State.str(u, "store_desc")) + "</p><p>微信号：" + esc(State.str(u, "store_weixin")) + "</p><ul>");
            for (JsonElement e : st.list("items")) {
                JsonObject it = e.getAsJsonObject();
                if (State.str(it, "user_id").equals(State.str(u, "id")) && "on".equals(State.str(it, "status"))) b.append(itemLine(it));
            }
            for (JsonElement e : st.list("shares")) {
                JsonObject sh = e.getAsJsonObject();
                if (State.str(sh, "user_id").equals(State.str(u, "id"))) b.append(itemLine(st.find("items", "id", State.str(sh, "item_id"))));
            }
            return ShopServer.Resp.html(esc(State.str(u, "store_name")), b.append("</ul>").toString());
        });

        s.open("/uniona/index/shareReg\\.html", req -> {
            JsonObject u = st.find("users", "un_uid", String.valueOf(req.param("unuid")));
            String who = u == null ? "" : esc(State.str(u, "store_name").isEmpty() ? State.str(u, "name") : State.str(u, "store_name"));
            return ShopServer.Resp.html("注册开店", (who.isEmpty() ? "" : "<p>" + who + " 邀请您开店</p>")
                    + "<p>下载大V商店，用手机号注册即可开店。</p>");
        });
    }

    /** The order of the path's id when it belongs to the signed-in user's store, else null. */
    private static JsonObject order(State st, ShopServer.Req req) {
        JsonObject o = st.find("orders", "id", req.group(1));
        return o != null && State.str(o, "store_id").equals(State.str(req.user, "id")) ? o : null;
    }

    private static String orderTable(State st, JsonObject o) {
        JsonObject item = st.find("items", "id", State.str(o, "item_id"));
        String t = "<table>" + row("订单号", State.str(o, "id"))
                + row("商品", State.str(item, "name"))
                + row("规格", skuText(item, sku(item, State.str(o, "sku_id"))))
                + row("单价", money(State.dbl(o, "price")))
                + row("数量", String.valueOf(State.num(o, "num")))
                + row("总计", money(State.dbl(o, "price") * State.num(o, "num")))
                + row("佣金", money(State.dbl(o, "fee")))
                + row("收货人", State.str(o, "buyer"))
                + row("收货地址", State.str(o, "address"))
                + row("状态", stateText(State.str(o, "state")))
                + row("下单日期", State.day(State.num(o, "daysAgo")));
        if (o.has("express")) t += row("快递", State.str(o, "express") + " " + State.str(o, "express_no"));
        return t + "</table>";
    }

    private static ShopServer.Resp item(State st, String id) {
        JsonObject it = st.find("items", "id", id);
        if (it == null) return ShopServer.Resp.html("商品详情", "<p>商品不存在</p>");
        StringBuilder b = new StringBuilder("<p>￥" + money(State.dbl(it, "price")) + " <s>￥" + money(State.dbl(it, "oldprice"))
                + "</s></p><p>" + esc(State.str(it, "detail")) + "</p>");
        if (it.has("attrs")) {
            for (JsonElement a : it.getAsJsonArray("attrs")) {
                StringBuilder v = new StringBuilder();
                for (JsonElement x : a.getAsJsonObject().getAsJsonArray("values")) {
                    v.append(v.length() == 0 ? "" : " / ").append(State.str(x.getAsJsonObject(), "value"));
                }
                b.append("<p>").append(esc(State.str(a.getAsJsonObject(), "name"))).append("：").append(esc(v.toString())).append("</p>");
            }
        }
        if (it.has("pics")) {
            for (JsonElement p : it.getAsJsonArray("pics")) b.append("<img src=\"").append(esc(p.getAsString())).append("\" width=\"100%\">");
        }
        return ShopServer.Resp.html(esc(State.str(it, "name")), b.toString());
    }

    private static JsonObject sku(JsonObject item, String skuId) {
        if (item == null || !item.has("skus")) return null;
        for (JsonElement e : item.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            // a sku is named by its id, or by its attribute value ids joined with commas as the app sends them
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (JsonElement a : sku.getAsJsonArray("attrs")) ids.add(a.getAsString());
            ids.sort(java.util.Comparator.comparingInt(Integer::parseInt));
            if (State.str(sku, "id").equals(skuId) || String.join(",", ids).equals(skuId)) return sku;
        }
        return null;
    }

    /** The attribute values a sku names, e.g. "红色 350ml". */
    private static String skuText(JsonObject item, JsonObject sku) {
        if (sku == null || !sku.has("attrs") || !item.has("attrs")) return "";
        StringBuilder b = new StringBuilder();
        for (JsonElement id : sku.getAsJsonArray("attrs")) {
            for (JsonElement a : item.getAsJsonArray("attrs")) {
                JsonArray values = a.getAsJsonObject().getAsJsonArray("values");
                for (JsonElement v : values) {
                    if (State.str(v.getAsJsonObject(), "id").equals(id.getAsString())) {
                        b.append(b.length() == 0 ? "" : " ").append(State.str(v.getAsJsonObject(), "value"));
                    }
                }
            }
        }
        return b.toString();
    }

    private static String itemLine(JsonObject it) {
        return it == null ? "" : "<li><a href=\"/uniona/mystore/item/" + State.str(it, "id") + "\">" + esc(State.str(it, "name"))
                + "</a> ￥" + money(State.dbl(it, "price")) + "</li>";
    }

    private static String stateText(String state) {
        switch (state) {
            case "notPay": return "待付款";
            case "wait_send": return "待发货";
            case "receipt": return "已发货";
            case "success": return "已完成";
            default: return state;
        }
    }

    private static String row(String name, String value) {
        return "<tr><th>" + name + "</th><td>" + esc(value) + "</td></tr>";
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
