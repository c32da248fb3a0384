/*
 * Endpoints of the shop stand-in for the account (see ShopServer): log in, SMS codes, register,
 * bind or change the phone, and sign-in with WeChat or QQ (an account is made on first use).
 * No SMS is sent: each code is logged and kept as the phone's last code in state.smsCodes; a code
 * is good once, and only the last one made for the phone.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(ShopServer s) {
        State st = s.state;

        // {error: boolean, info, data {usersession, username, uid}}; username is the phone or the user name
        s.open("/platf/i/login", req -> {
            String name = trim(req.param("username")), password = req.param("password");
            JsonObject u = name.isEmpty() ? null : st.find("users", "phone", name);
            if (u == null) u = st.find("users", "username", name);
            if (u == null || State.str(u, "password").isEmpty() || !State.str(u, "password").equals(password)) {
                return result(true, "用户名或密码错误");
            }
            JsonObject r = session(u, st);
            JsonObject o = new JsonObject();
            o.addProperty("error", false);
            o.addProperty("info", "登录成功");
            o.add("data", r);
            return ShopServer.Resp.json(o);
        });

        // {error: "0" | "-1", msg}
        s.open("/platf/i/sendShortmsg/reg", req -> {
            String phone = trim(req.param("phone"));
            if (!phone.matches("1\\d{10}")) return sms("-1", "请输入正确的手机号");
            if (st.find("users", "phone", phone) != null) return sms("-1", "该手机号已注册");
            return sms("0", newCode(st, phone));
        });

        // {error: boolean, info}
        s.open("/platf/i/registerByphone", req -> {
            String phone = trim(req.param("phone")), password = trim(req.param("password"));
            if (st.find("users", "phone", phone) != null) return result(true, "该手机号已注册");
            if (!useCode(st, phone, req.param("code"))) return result(true, "验证码错误");
            if (password.isEmpty()) return result(true, "请输入密码");
            newUser(st, phone, phone, password);
            return result(false, "注册成功");
        });

        // {error: 0 | -1, msg}: a code for a new phone of this user
        s.user("/platf/i/sendShortmsg/bind_phone\\.html", req -> {
            String phone = trim(req.param("phone"));
            if (!phone.matches("1\\d{10}")) return sms("-1", "请输入正确的手机号");
            JsonObject other = st.find("users", "phone", phone);
            if (other != null) return sms("-1", other == req.user ? "已绑定该手机号" : "该手机号已被绑定");
            return sms("0", newCode(st, phone));
        });

        // {error: 0 | -1, msg}: a code to the phone this user has now
        s.user("/platf/i/sendShortmsg/change_bind_phone_old\\.html", req -> {
            String phone = trim(req.param("phone"));
            if (phone.isEmpty() || !phone.equals(State.str(req.user, "phone"))) return sms("-1", "请输入原绑定手机号");
            return sms("0", newCode(st, phone));
        });

        // {error: boolean, info}: action=checkOldPhone checks the code of the present phone, else binds the phone
        s.user("/platf/i/bindPhone(?:\\.html)?", req -> {
            String phone = trim(req.param("phone"));
            if ("checkOldPhone".equals(req.param("action"))) {
                if (phone.isEmpty() || !phone.equals(State.str(req.user, "phone"))) return result(true, "请输入原绑定手机号");
                if (!useCode(st, phone, req.param("code"))) return result(true, "验证码错误");
                return result(false, "验证成功");
            }
            JsonObject other = st.find("users", "phone", phone);
            if (other != null && other != req.user) return result(true, "该手机号已被绑定");
            if (!useCode(st, phone, req.param("code"))) return result(true, "验证码错误");
            req.user.addProperty("phone", phone);
            return result(false, "绑定成功");
        });

        // {usersession, username, uid}; the WeChat code is "<openid>.<nonce>" (see the WeChat stand-in)
        s.open("/api/api/appLogin/weixin/([^/.]+)\\.([^/]+)", req -> ShopServer.Resp.json(session(social(st, "wx_openid", req.group(1)), st)));

        // {usersession, username, uid}
        s.open("/api/api/appLogin/qq/([^/]+)", req -> {
            if (trim(req.param("access_token")).isEmpty()) return ShopServer.Resp.of(403, "text/plain; charset=utf-8", "no access_token".getBytes("UTF-8"));
            return ShopServer.Resp.json(session(social(st, "qq_openid", req.group(1)), st));
        });
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Makes and logs a 6-digit code for the phone, replacing its earlier one; answers the message. */
    private static String newCode(State st, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.smsCodes.put(phone, code);
        System.out.println("[stand-in SMS] " + phone + ": " + code);
        return "验证码已发送";
    }

    /** True if the code is the phone's last one; it is then used up. */
    private static boolean useCode(State st, String phone, String code) {
        String last = st.smsCodes.get(phone);
        if (last == null || !last.equals(trim(code))) return false;
        st.smsCodes.remove(phone);
        return true;
    }

    private static JsonObject newUser(State st, String phone, String username, String password) {
        JsonObject u = new JsonObject();
        int id = st.nextId("users");
        u.addProperty("id", id);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("name", "");
        u.addProperty("username", username);
        u.addProperty("un_uid", "u" + (1000 + id));
        for (String f : new String[]{"logo", "store_name", "store_weixin", "store_desc", "store_brand", "cardbg", "alipay_name", "alipay_account"}) {
            u.addProperty(f, "");
        }
        u.addProperty("invited_by", 0);
        u.addProperty("role", "worker");
        st.list("users").add(u);
        return u;
    }

    /** The user signed in with this WeChat or QQ openid, made on first use. */
    private static JsonObject social(State st, String field, String openid) {
        JsonObject u = st.find("users", field, openid);
        if (u == null) {
            u = newUser(st, "", (field.startsWith("wx") ? "wx_" : "qq_") + openid.substring(0, Math.min(8, openid.length())), "");
            u.addProperty(field, openid);
        }
        return u;
    }

    private static JsonObject session(JsonObject u, State st) {
        JsonObject r = new JsonObject();
        r.addProperty("usersession", st.newSession(u));
        r.addProperty("username", State.str(u, "username"));
        r.addProperty("uid", State.str(u, "id"));
        return r;
    }

    private static ShopServer.Resp result(boolean error, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("info", info);
        return ShopServer.Resp.json(o);
    }

    private static ShopServer.Resp sms(String error, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        return ShopServer.Resp.json(o);
    }
}
