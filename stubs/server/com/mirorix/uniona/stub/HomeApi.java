/*
 * Endpoints of the shop stand-in for the home screen (see ShopServer): the home totals, the banner,
 * the message list and message page, the current app version and its download (the app package
 * built here, target/uniona.ap_).
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class HomeApi {
    static void register(ShopServer s) {
        State st = s.state;

        // reg_*: the users this user invited and the fees of their stores' paid orders; today_*: this
        // store's paid turnover and visits of today; all_money: the fees of its paid orders less withdrawals.
        s.user("/uniona/data/alldata", req -> {
            String me = State.str(req.user, "id");
            int regCounts = 0;
            double regMoneys = 0, todayMoneys = 0, allMoney = 0;
            for (JsonElement e : st.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!State.str(u, "invited_by").equals(me)) continue;
                regCounts++;
                for (JsonElement o : st.list("orders")) {
                    if (paid(o) && State.str(o.getAsJsonObject(), "store_id").equals(State.str(u, "id"))) {
                        regMoneys += State.dbl(o.getAsJsonObject(), "fee");
                    }
                }
            }
            for (JsonElement e : st.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!paid(o) || !State.str(o, "store_id").equals(me)) continue;
                allMoney += State.dbl(o, "fee");
                if (State.num(o, "daysAgo") == 0) todayMoneys += State.dbl(o, "price") * State.num(o, "num");
            }
            for (JsonElement e : st.list("withdrawals")) {
                if (State.str(e.getAsJsonObject(), "user_id").equals(me)) allMoney -= State.dbl(e.getAsJsonObject(), "money");
            }
            int todayVisits = 0;
            for (JsonElement e : st.list("visits")) {
                JsonObject v = e.getAsJsonObject();
                if (State.str(v, "user_id").equals(me) && State.num(v, "daysAgo") == 0) todayVisits += State.num(v, "count");
            }
            JsonObject r = new JsonObject();
            r.addProperty("reg_moneys", money(regMoneys));
            r.addProperty("reg_counts", regCounts);
            r.addProperty("today_all_moneys", money(todayMoneys));
            r.addProperty("today_visits", todayVisits);
            r.addProperty("all_money", money(allMoney));
            return ShopServer.Resp.json(r);
        });

        s.user("/uniona/index/slider", req -> ShopServer.Resp.json(st.list("slider")));

        // The user's messages, newest first, 10 a page (page counts from 1).
        s.user("/uniona/index/messages", req -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : st.list("messages")) {
                if (State.str(e.getAsJsonObject(), "user_id").equals(State.str(req.user, "id"))) mine.add(e.getAsJsonObject());
            }
            mine.sort((a, b) -> a.get("daysAgo").getAsInt() != b.get("daysAgo").getAsInt()
                    ? a.get("daysAgo").getAsInt() - b.get("daysAgo").getAsInt() : b.get("id").getAsInt() - a.get("id").getAsInt());
            int page = req.param("page") == null ? 1 : Integer.parseInt(req.param("page"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * 10; i >= 0 && i < Math.min(mine.size(), page * 10); i++) {
                JsonObject m = mine.get(i), o = new JsonObject();
                o.addProperty("id", State.num(m, "id"));
                o.addProperty("title", State.str(m, "title"));
                o.addProperty("pic", State.str(m, "pic"));
                o.addProperty("content", State.str(m, "content"));
                o.addProperty("is_read", State.num(m, "is_read"));
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("list", list);
            return ShopServer.Resp.json(r);
        });

        // A message's page; opening it marks the message read.
        s.user("/uniona/index/messageInfo/(\\d+)", req -> {
            JsonObject m = st.find("messages", "id", req.group(1));
            if (m == null || !State.str(m, "user_id").equals(State.str(req.user, "id"))) {
                return ShopServer.Resp.html("消息", "<p>消息不存在</p>");
            }
            m.addProperty("is_read", 1);
            return ShopServer.Resp.html(esc(State.str(m, "title")), "<p>" + State.day(State.num(m, "daysAgo")) + "</p><p>"
                    + esc(State.str(m, "content")) + "</p>");
        });

        s.open("/api/api/android_ver/uniona", req -> ShopServer.Resp.json(st.root.getAsJsonObject("version")));
        s.open("/download/uniona\\.apk", req -> ShopServer.Resp.of(200, "application/vnd.android.package-archive",
                Files.readAllBytes(Paths.get(System.getProperty("standin.apk", "target/uniona.ap_")))));
    }

    private static boolean paid(JsonElement order) {
        return !"notPay".equals(State.str(order.getAsJsonObject(), "state"));
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
