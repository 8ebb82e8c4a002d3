/* Part of the API stand-in (see ShopServer): the endpoints of one area of the app. */
package com.nortavo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.nortavo.stub.server.AccountApi.str;

/**
 * Parcels kept for residents. Data (express.json): parcels [{id, mobile, in_time, out_time,
 * deliver_time}]; out_time "" = still waiting; deliver_time = when the resident wants it brought.
 * The app sends the mobile as "phone" to getExpressTotal and as "mobile" to the other two.
 */
class ExpressApi {

    static void register(ShopServer s) {
        // model.ExpressCount: the number of parcels waiting for the phone.
        s.route("/Index/getExpressTotal", req -> {
            AccountApi.user(s, req);
            JsonObject count = new JsonObject();
            count.addProperty("count", String.valueOf(parcels(s, req.need("phone"), true).size()));
            return count;
        });
        // Records the delivery time (Unix seconds) on every waiting parcel of the mobile.
        s.route("/Index/setExpressTime", req -> {
            AccountApi.user(s, req);
            List<JsonObject> waiting = parcels(s, req.need("mobile"), true);
            String time = req.get("time");
            if (time.isEmpty()) throw new ShopServer.Refusal("1", "请选择送件时间");
            if (Long.parseLong(time) < System.currentTimeMillis() / 1000 - 300) throw new ShopServer.Refusal("1", "不能小于当前时间！");
            if (waiting.isEmpty()) throw new ShopServer.Refusal("1", "暂无您的快递");
            for (JsonObject parcel : waiting) parcel.addProperty("deliver_time", time);
            return null;
        });
        // model.Express rows, newest drop-off first.
        s.route("/Index/getExpressHistory", req -> {
            AccountApi.user(s, req);
            List<JsonObject> all = parcels(s, req.need("mobile"), false);
            all.sort((a, b) -> Long.compare(Long.parseLong(str(b, "in_time")), Long.parseLong(str(a, "in_time"))));
            JsonArray rows = new JsonArray();
            for (JsonObject parcel : all) {
                JsonObject row = new JsonObject();
                row.addProperty("in_time", str(parcel, "in_time"));
                row.addProperty("out_time", str(parcel, "out_time"));
                rows.add(row);
            }
            return rows;
        });
    }

    private static List<JsonObject> parcels(ShopServer s, String mobile, boolean waitingOnly) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.data("express").getAsJsonArray("parcels")) {
            JsonObject parcel = e.getAsJsonObject();
            String out = str(parcel, "out_time");
            if (mobile.equals(str(parcel, "mobile")) && (!waitingOnly || out.isEmpty() || "0".equals(out))) found.add(parcel);
        }
        return found;
    }
}
