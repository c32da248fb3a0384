/*
 * Endpoints of the shop stand-in for one part of the app (see ShopServer): the wallet's figures,
 * withdrawals and their log, the account (Me screen, Alipay binding) and feedback.
 *
 * Money rules (as HomeApi's all_money): an order pays its store the order's "fee" once it is paid
 * (any state but notPay); the balance is those fees less every withdrawal requested so far. reg:
 * the users the store invited ("invited_by") and the fees of their stores' paid orders.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

class WalletApi {
    static void register(ShopServer s) {
        State st = s.state;

        s.user("/uniona/data/forApp", req -> {
            JsonObject u = req.user;
            String uid = State.str(u, "id");
            int orders = 0, shareDeals = 0;
            BigDecimal turnover = BigDecimal.ZERO, week = BigDecimal.ZERO;
            for (JsonObject o : paidOrders(st, uid)) {
                orders++;
                turnover = turnover.add(BigDecimal.valueOf(State.dbl(o, "price")).multiply(BigDecimal.valueOf(State.num(o, "num"))));
                if (State.num(o, "daysAgo") < 7) week = week.add(BigDecimal.valueOf(State.dbl(o, "fee")));
                if (shared(st, uid, State.str(o, "item_id"))) shareDeals++;
            }
            int shares = 0;
            for (JsonElement e : st.list("shares")) {
                if (State.str(e.getAsJsonObject(), "user_id").equals(uid)) shares++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("total_money", money(balance(st, uid)));
            o.add("storeDealCounts", prop("total", String.valueOf(orders)));
            JsonObject info = new JsonObject();
            info.addProperty("store_turnover", money(turnover));
            info.addProperty("totalmoney", money(income(st, uid)));
            // JSON null while no Alipay is bound
            info.add("alipay_name", State.str(u, "alipay_name").isEmpty() ? JsonNull.INSTANCE : u.get("alipay_name"));
            o.add("storeInfo", info);
            o.add("shareCounts", prop("counts", String.valueOf(shares)));
            o.add("dealCounts", prop("counts", String.valueOf(shareDeals)));
            o.add("weekMoneyCounts", prop("counts", money(week)));
            int regs = 0;
            BigDecimal regMoney = BigDecimal.ZERO;
            for (JsonElement e : st.list("users")) {
                if (!State.str(e.getAsJsonObject(), "invited_by").equals(uid)) continue;
                regs++;
                regMoney = regMoney.add(income(st, State.str(e.getAsJsonObject(), "id")));
            }
            JsonObject reg = prop("count", String.valueOf(regs));
            reg.addProperty("money", money(regMoney));
            o.add("reg", reg);
            return ShopServer.Resp.json(o);
        });

        // GET {money}: what can be withdrawn; POST money: "true" when recorded, else "false"
        s.user("/uniona/withdrawal/go", req -> {
            String uid = State.str(req.user, "id");
            if (!"POST".equals(req.method)) return ShopServer.Resp.json(prop("money", money(balance(st, uid))));
            BigDecimal m;
            try {
                m = new BigDecimal(req.param("money").trim());
            } catch (RuntimeException e) {
                return ShopServer.Resp.text("false");
            }
            if (m.signum() <= 0 || m.compareTo(balance(st, uid)) > 0) return ShopServer.Resp.text("false");
            JsonObject w = new JsonObject();
            w.addProperty("id", st.nextId("withdrawals"));
            w.addProperty("user_id", req.user.get("id").getAsInt());
            w.addProperty("money", money(m));
            w.addProperty("date", State.day(0));
            w.addProperty("state", "审核中");
            st.list("withdrawals").add(w);
            return ShopServer.Resp.text("true");
        });

        // {list: [{money, date, state}]}, the newest first
        s.user("/uniona/withdrawal/log", req -> {
            String uid = State.str(req.user, "id");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("withdrawals")) {
                JsonObject w = e.getAsJsonObject();
                if (State.str(w, "user_id").equals(uid)) list.add(w);
            }
            JsonArray newest = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) newest.add(list.get(i));
            JsonObject o = new JsonObject();
            o.add("list", newest);
            return ShopServer.Resp.json(o);
        });

        // GET {name, phone, logo, alipay_name, alipay_account}; POST alipay_name and alipay_account
        s.user("/uniona/account", req -> {
            JsonObject u = req.user;
            if ("POST".equals(req.method)) {
                String name = req.param("alipay_name"), account = req.param("alipay_account");
                if (name == null || account == null || name.trim().isEmpty() || account.trim().isEmpty()) {
                    return ShopServer.Resp.text("false");
                }
                u.addProperty("alipay_name", name.trim());
                u.addProperty("alipay_account", account.trim());
                return ShopServer.Resp.text("true");
            }
            JsonObject o = new JsonObject();
            for (String f : new String[]{"name", "phone", "logo", "alipay_name", "alipay_account"}) {
                o.addProperty(f, State.str(u, f));
            }
            return ShopServer.Resp.json(o);
        });

        // POST content: stored, answers "true"; an empty text answers "false"
        s.user("/api/api/feedback", req -> {
            String content = req.param("content");
            if (content == null || content.trim().isEmpty()) return ShopServer.Resp.text("false");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId("feedback"));
            f.addProperty("user_id", req.user.get("id").getAsInt());
            f.addProperty("content", content);
            f.addProperty("date", State.day(0));
            st.list("feedback").add(f);
            return ShopServer.Resp.text("true");
        });
    }

    static java.util.List<JsonObject> paidOrders(State st, String uid) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : st.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (State.str(o, "store_id").equals(uid) && !"notPay".equals(State.str(o, "state"))) out.add(o);
        }
        return out;
    }

    /** Whether the user shares the item (an item of another store sold through the user's share). */
    static boolean shared(State st, String uid, String itemId) {
        for (JsonElement e : st.list("shares")) {
            JsonObject sh = e.getAsJsonObject();
            if (State.str(sh, "user_id").equals(uid) && State.str(sh, "item_id").equals(itemId)) return true;
        }
        return false;
    }

    static BigDecimal income(State st, String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : paidOrders(st, uid)) sum = sum.add(BigDecimal.valueOf(State.dbl(o, "fee")));
        return sum;
    }

    static BigDecimal balance(State st, String uid) {
        BigDecimal sum = income(st, uid);
        for (JsonElement e : st.list("withdrawals")) {
            JsonObject w = e.getAsJsonObject();
            if (State.str(w, "user_id").equals(uid)) sum = sum.subtract(new BigDecimal(State.str(w, "money")));
        }
        return sum;
    }

    static String money(BigDecimal m) {
        return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static JsonObject prop(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }
}
