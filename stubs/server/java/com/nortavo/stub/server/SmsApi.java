/*
 * Part of the API stand-in (see ShopServer): the codes that the SMS stand-in (cn.smssdk.SMSSDK)
 * asks it to issue. POST /Sms/send with phone and country issues a six-digit code for that phone,
 * keeps it in memory (a new code replaces the phone's earlier one) and writes the text message the
 * phone would receive to the log. The login endpoint checks a code with codeFor.
 */
package com.nortavo.stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SmsApi {

    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new SecureRandom();

    static void register(ShopServer s) {
        codes.clear();
        s.route("/Sms/send", req -> {
            String phone = req.need("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new ShopServer.Refusal("2", "手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            ShopServer.log("短信 -> +" + req.get("country") + " " + phone
                    + ": 【快店】验证码 " + code + "，用于登录，请勿告诉他人。");
            JsonObject data = new JsonObject();
            data.addProperty("phone", phone);
            return data;
        });
    }

    /** The code last issued for the phone, or null when none was issued since the last reset. */
    public static String codeFor(ShopServer s, String phone) {
        return codes.get(phone);
    }
}
