/*
 * Endpoints of the shop stand-in for the data screens and the farm (see ShopServer): the counts of
 * the data tiles, one metric day by day, the latest seven days and the farm of invited users.
 * Every number is counted from the state: visits ("count" visits by "people" visitors, "item_views"
 * of item pages), the store's orders (paid unless "notPay"; fees are the commission; an order of
 * another user's item is a distribution order) and the user's shares.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

class DataApi {
    static void register(ShopServer s) {
        State st = s.state;

        // a..h: the tiles' counts over all recorded days.
        s.user("/uniona/data", req -> {
            JsonObject r = new JsonObject();
            for (char letter : "abcdefgh".toCharArray()) {
                JsonObject o = new JsonObject();
                o.addProperty("count", text(letter, value(st, req.user, letter, -1)));
                r.add(String.valueOf(letter), o);
            }
            return ShopServer.Resp.json(r);
        });

        // One metric for the last "day" days, oldest first; z is the conversion rate in percent.
        s.user("/uniona/data/tongjiday/([a-hz])\\.html", req -> {
            char letter = req.group(1).charAt(0);
            int days = req.param("day") == null ? 7 : Integer.parseInt(req.param("day"));
            JsonArray data = new JsonArray(), dayList = new JsonArray();
            for (int d = days - 1; d >= 0; d--) {
                data.add(text(letter, value(st, req.user, letter, d)));
                dayList.add(State.day(d));
            }
            JsonObject r = new JsonObject();
            r.add("data", data);
            r.add("days", dayList);
            return ShopServer.Resp.json(r);
        });

        // The last seven days: a sales (money, orders), b visitors, c distribution (commission, orders).
        s.user("/uniona/data/newdata\\.html", req -> {
            JsonObject data = new JsonObject();
            data.add("a", week(st, req.user, 'd', 'e'));
            data.add("b", week(st, req.user, 'a', 'a'));
            data.add("c", week(st, req.user, 'f', 'g'));
            JsonObject r = new JsonObject();
            r.add("data", data);
            return ShopServer.Resp.json(r);
        });

        // The farm: the users this user invited, managers in "a" and workers in "b", with the fees of
        // their stores' paid orders; total_people also counts the users they invited in turn.
        s.user("/uniona/data/sharereglist", req -> {
            String me = State.str(req.user, "id");
            JsonArray managers = new JsonArray(), workers = new JsonArray();
            double income = 0, sales = 0;
            int people = 0;
            for (JsonElement e : st.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!State.str(u, "invited_by").equals(me)) continue;
                double fees = 0;
                for (JsonElement o : st.list("orders")) {
                    JsonObject order = o.getAsJsonObject();
                    if (paid(order) && State.str(order, "store_id").equals(State.str(u, "id"))) {
                        fees += State.dbl(order, "fee");
                        sales += State.dbl(order, "price") * State.num(order, "num");
                    }
                }
                int invited = 0;
                for (JsonElement v : st.list("users")) {
                    if (State.str(v.getAsJsonObject(), "invited_by").equals(State.str(u, "id"))) invited++;
                }
                income += fees;
                people += 1 + invited;
                JsonObject m = new JsonObject();
                m.addProperty("store_logo", State.str(u, "logo"));
                m.addProperty("username", State.str(u, "username"));
                m.addProperty("totalmoney", money(fees));
                if ("manager".equals(State.str(u, "role"))) {
                    m.addProperty("share_reg_count", invited);
                    managers.add(m);
                } else {
                    workers.add(m);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("total_income", money(income));
            r.addProperty("manager", managers.size());
            r.addProperty("worker", workers.size());
            r.addProperty("total_money", money(sales));
            r.addProperty("total_people", people);
            r.addProperty("un_uid", State.str(req.user, "un_uid"));
            r.add("a", managers);
            r.add("b", workers);
            return ShopServer.Resp.json(r);
        });
    }

    private static JsonObject week(State st, JsonObject user, char money, char total) {
        JsonObject o = new JsonObject();
        JsonArray tongji = new JsonArray();
        double sum = 0, count = 0;
        for (int d = 6; d >= 0; d--) {
            double v = value(st, user, money, d);
            tongji.add(text(money, v));
            sum += v;
            count += value(st, user, total, d);
        }
        o.addProperty("money", text(money, sum));
        o.addProperty("total", text(total, count));
        o.add("tongji", tongji);
        return o;
    }

    /** One metric of the user's store on the day daysAgo (-1: all days). */
    private static double value(State st, JsonObject user, char letter, int daysAgo) {
        String me = State.str(user, "id");
        if (letter == 'z') {
            double views = value(st, user, 'c', daysAgo);
            return views == 0 ? 0 : value(st, user, 'e', daysAgo) * 100 / views;
        }
        double v = 0;
        if (letter <= 'c') {
            String field = letter == 'a' ? "people" : letter == 'b' ? "count" : "item_views";
            for (JsonElement e : st.list("visits")) {
                JsonObject visit = e.getAsJsonObject();
                if (State.str(visit, "user_id").equals(me) && on(visit, daysAgo)) v += State.num(visit, field);
            }
        } else if (letter == 'h') {
            for (JsonElement e : st.list("shares")) {
                JsonObject share = e.getAsJsonObject();
                if (State.str(share, "user_id").equals(me) && on(share, daysAgo)) v++;
            }
        } else {
            for (JsonElement e : st.list("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (!State.str(order, "store_id").equals(me) || !on(order, daysAgo)) continue;
                JsonObject item = st.find("items", "id", State.str(order, "item_id"));
                boolean distributed = item != null && !State.str(item, "user_id").equals(me);
                if (letter == 'd' && paid(order)) v += State.dbl(order, "price") * State.num(order, "num");
                if (letter == 'e') v++;
                if (letter == 'f' && distributed && paid(order)) v += State.dbl(order, "fee");
                if (letter == 'g' && distributed) v++;
            }
        }
        return v;
    }

    private static boolean on(JsonObject o, int daysAgo) {
        return daysAgo < 0 || State.num(o, "daysAgo") == daysAgo;
    }

    private static boolean paid(JsonObject order) {
        return !"notPay".equals(State.str(order, "state"));
    }

    /** Money and rates with two decimals, counts as whole numbers. */
    private static String text(char letter, double v) {
        return letter == 'd' || letter == 'f' || letter == 'z' ? money(v) : String.valueOf((long) v);
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }
}
