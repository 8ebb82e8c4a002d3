/* Part of the API stand-in (see ShopServer): the endpoints of one area of the app. */
package com.nortavo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Accounts: log in by SMS code or partner account, the user, nickname, feedback, shop applications.
 * Data (account.json): users [{id, mobile, nickname, pic, ease_mob_id, ease_mob_password}],
 * tokens {token: user id}, partners [{phone, password}], feedback [], applications [].
 */
class AccountApi {

    static void register(ShopServer s) {
        s.route("/Index/newlogin", req -> {
            String mobile = req.need("mobile");
            String code = req.need("code");
            if (!mobile.matches("1\\d{10}")) throw new ShopServer.Refusal("1", "手机号格式不正确");
            if (!code.equals(SmsApi.codeFor(s, mobile))) throw new ShopServer.Refusal("1", "验证码错误");
            return login(s, mobile);
        });
        s.route("/Index/unionlogin", req -> {
            String phone = req.need("phone");
            String password = req.need("password");
            for (JsonElement e : s.data("account").getAsJsonArray("partners")) {
                JsonObject partner = e.getAsJsonObject();
                if (phone.equals(str(partner, "phone")) && password.equals(str(partner, "password"))) {
                    return login(s, phone);
                }
            }
            throw new ShopServer.Refusal("1", "账号或密码错误");
        });
        s.route("/User/getUser", req -> {
            JsonObject user = user(s, req);
            JsonObject shown = new JsonObject();
            for (String key : new String[]{"id", "mobile", "nickname", "pic"}) {
                shown.addProperty(key, str(user, key));
            }
            JsonObject userModel = new JsonObject();
            userModel.add("user", shown);
            return userModel;
        });
        s.route("/User/updateNickname", req -> {
            JsonObject user = user(s, req);
            String nickname = req.need("account").trim();
            if (nickname.isEmpty() || nickname.length() > 7) throw new ShopServer.Refusal("1", "昵称为1到7个字");
            user.addProperty("nickname", nickname);
            return null;
        });
        s.route("/User/addFeedback", req -> {
            JsonObject user = user(s, req);
            if (req.get("content").trim().isEmpty()) throw new ShopServer.Refusal("1", "请输入反馈内容");
            JsonObject feedback = record(user, req, "type", "content");
            s.data("account").getAsJsonArray("feedback").add(feedback);
            ShopServer.log("feedback " + feedback);
            return null;
        });
        s.route("/User/applyShop", req -> {
            JsonObject user = user(s, req);
            req.need("name");
            req.need("phone");
            req.need("address");
            JsonObject application = record(user, req, "name", "phone", "address");
            s.data("account").getAsJsonArray("applications").add(application);
            ShopServer.log("shop application " + application);
            return null;
        });
    }

    /** The user of the request's token, or the refusal that asks to log in. */
    static JsonObject user(ShopServer s, ShopServer.Req req) throws ShopServer.Refusal {
        JsonObject account = s.data("account");
        String id = str(account.getAsJsonObject("tokens"), req.get("token"));
        for (JsonElement e : account.getAsJsonArray("users")) {
            if (!id.isEmpty() && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new ShopServer.Refusal("2", "请先登录");
    }

    /** Finds the user of the mobile, making it on first login, and issues a new token: a TokenBean. */
    private static JsonObject login(ShopServer s, String mobile) {
        JsonObject account = s.data("account");
        JsonArray users = account.getAsJsonArray("users");
        JsonObject user = null;
        int lastId = 0;
        for (JsonElement e : users) {
            if (mobile.equals(str(e.getAsJsonObject(), "mobile"))) user = e.getAsJsonObject();
            lastId = Math.max(lastId, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(lastId + 1));
            user.addProperty("mobile", mobile);
            user.addProperty("nickname", "");
            user.addProperty("pic", "");
            user.addProperty("ease_mob_id", "kd" + mobile);
            user.addProperty("ease_mob_password", Integer.toHexString(("kd" + mobile).hashCode()));
            users.add(user);
        }
        JsonObject tokens = account.getAsJsonObject("tokens");
        String token = "token-" + str(user, "id") + "-" + (tokens.size() + 1);
        tokens.addProperty(token, str(user, "id"));
        JsonObject tokenBean = new JsonObject();
        tokenBean.addProperty("token", token);
        tokenBean.addProperty("ease_mob_id", str(user, "ease_mob_id"));
        tokenBean.addProperty("ease_mob_password", str(user, "ease_mob_password"));
        return tokenBean;
    }

    private static JsonObject record(JsonObject user, ShopServer.Req req, String... names) {
        JsonObject record = new JsonObject();
        record.addProperty("user_id", str(user, "id"));
        for (String name : names) record.addProperty(name, req.get(name));
        record.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        return record;
    }

    /** A member as text, "" when it is missing or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
