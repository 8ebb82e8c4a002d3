/* Part of the API stand-in (see ShopServer): the endpoints of one area of the app. */
package com.nortavo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.nortavo.stub.server.AccountApi.str;

/**
 * Addresses, orders, paying and evaluating. Data (order.json): addresses {user id: {hid, address
 * [{id, name, phone, num}]}}, pay_type (the pay types an unpaid order offers, as CommitOrderInfo reads
 * them), orders [{id, user_id, mid, order_no, status, create_time, distribute_time, remark, freight,
 * origin, name, phone, address, reason, comments, goods [{id, title, pic, sell_price, num}]}].
 * Status: "0" unpaid, "1" paid, "2" delivering, "3" delivered, "4" finished, "5" rejected.
 */
class OrderApi {

    private static final int PAGE = 20;

    static void register(ShopServer s) {
        // With name, phone and num: adds an address; without: the user's list (AddressBaseModel).
        s.route("/User/Address", req -> {
            JsonObject book = addressBook(s, AccountApi.user(s, req));
            if (req.params.containsKey("name") || req.params.containsKey("phone") || req.params.containsKey("num")) {
                JsonObject address = new JsonObject();
                address.addProperty("id", String.valueOf(lastId(s, "addresses") + 1));
                fillAddress(address, req);
                book.getAsJsonArray("address").add(address);
                if (str(book, "hid").isEmpty()) book.addProperty("hid", str(address, "id"));
                return address;
            }
            return book;
        });
        s.route("/User/MAddress", req -> {
            JsonObject book = addressBook(s, AccountApi.user(s, req));
            book.addProperty("hid", str(address(book, req.need("id")), "id"));
            return null;
        });
        s.route("/User/UpdateNAddress", req -> {
            JsonObject book = addressBook(s, AccountApi.user(s, req));
            return fillAddress(address(book, req.need("id")), req);
        });
        s.route("/User/DeleAddress", req -> {
            JsonObject book = addressBook(s, AccountApi.user(s, req));
            JsonArray list = book.getAsJsonArray("address");
            list.remove(address(book, req.need("id")));
            if (req.get("id").equals(str(book, "hid"))) {
                book.addProperty("hid", list.size() > 0 ? str(list.get(0).getAsJsonObject(), "id") : "");
            }
            return null;
        });

        s.route("/Order/buy", req -> {
            JsonObject user = AccountApi.user(s, req);
            String mid = req.need("mid");
            JsonObject store = LocationApi.store(s, mid);
            if (store == null) throw new ShopServer.Refusal("1", "没有这个商店");
            long now = System.currentTimeMillis() / 1000;
            String time = req.get("time");
            if (!time.isEmpty() && Long.parseLong(time) < now - 300) throw new ShopServer.Refusal("1", "配送时间不能早于当前时间");
            // goods: Base64 of the JSON list of CommitOrderModel {id, num}
            String goodsJson = new String(Base64.getMimeDecoder().decode(req.need("goods").replace(' ', '+')), StandardCharsets.UTF_8);
            JsonArray lines = ShopServer.GSON.fromJson(goodsJson, JsonArray.class);
            if (lines.size() == 0) throw new ShopServer.Refusal("1", "请选择商品");
            JsonArray rows = new JsonArray();
            List<JsonObject> stock = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                JsonObject goods = GoodsApi.goodsById(s, str(line, "id"));
                if (goods == null || !mid.equals(str(goods, "mid"))) throw new ShopServer.Refusal("1", "商品已下架");
                int num = Integer.parseInt(str(line, "num"));
                String kucun = str(goods, "kucun");
                String limited = str(goods, "limited");
                if (num < 1) throw new ShopServer.Refusal("1", "商品数量不正确");
                if (!kucun.isEmpty() && num > Integer.parseInt(kucun)) {
                    throw new ShopServer.Refusal("1", str(goods, "title") + " 库存不足");
                }
                if (!limited.isEmpty() && Integer.parseInt(limited) > 0 && num > Integer.parseInt(limited)) {
                    throw new ShopServer.Refusal("1", "每个用户限购" + limited + "件" + str(goods, "title"));
                }
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "title", "pic", "sell_price"}) row.addProperty(key, str(goods, key));
                row.addProperty("num", String.valueOf(num));
                rows.add(row);
                stock.add(goods);
                total = total.add(new BigDecimal(str(goods, "sell_price")).multiply(BigDecimal.valueOf(num)));
            }
            for (int i = 0; i < stock.size(); i++) changeStock(stock.get(i), -Integer.parseInt(str(rows.get(i).getAsJsonObject(), "num")));
            BigDecimal freight = BigDecimal.ZERO;
            if (total.compareTo(new BigDecimal(str(store, "jfreight"))) < 0 && !str(store, "freight").isEmpty()) {
                freight = new BigDecimal(str(store, "freight"));
            }
            String id = String.valueOf(lastId(s, "orders") + 1);
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("user_id", str(user, "id"));
            order.addProperty("mid", mid);
            order.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + id);
            order.addProperty("status", "0");
            order.addProperty("create_time", String.valueOf(now));
            order.addProperty("distribute_time", time);
            order.addProperty("remark", req.get("remark"));
            order.addProperty("freight", money(freight));
            order.addProperty("origin", money(total.add(freight)));
            order.addProperty("name", req.need("name"));
            order.addProperty("phone", req.need("phone"));
            order.addProperty("address", req.need("num"));
            order.addProperty("reason", "");
            order.addProperty("comments", "0");
            order.add("goods", rows);
            s.data("order").getAsJsonArray("orders").add(order);
            return commitOrderInfo(s, order);
        });
        s.route("/Order/GetType", req -> commitOrderInfo(s, unpaid(order(s, req, "order_id"))));
        s.route("/Order/pay", req -> {
            JsonObject order = unpaid(order(s, req, "order_id"));
            String payType = req.need("pay_type");
            boolean offered = false;
            for (JsonElement e : s.data("order").getAsJsonArray("pay_type")) {
                JsonElement allowed = e.getAsJsonObject().get(payType);
                offered |= allowed != null && allowed.getAsBoolean();
            }
            if (!offered) throw new ShopServer.Refusal("1", "不支持该支付方式");
            String orderNo = str(order, "order_no");
            JsonObject params = new JsonObject();
            if ("wxpay".equals(payType)) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "YOUR_WX_APP_ID");
                wx.addProperty("partnerid", "YOUR_WX_PARTNER_ID");
                wx.addProperty("prepayid", "wx" + orderNo);
                wx.addProperty("package_value", "Sign=WXPay");
                wx.addProperty("noncestr", md5(orderNo + System.nanoTime()));
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("sign", md5("appid=YOUR_WX_APP_ID&noncestr=" + str(wx, "noncestr") + "&package=Sign=WXPay"
                        + "&partnerid=YOUR_WX_PARTNER_ID&prepayid=" + str(wx, "prepayid") + "&timestamp=" + str(wx, "timestamp")).toUpperCase());
                params.add("payKey", wx);
            } else if ("alipay".equals(payType)) {
                String info = "partner=\"YOUR_ALIPAY_PARTNER\"&out_trade_no=\"" + orderNo + "\"&subject=\"订单" + orderNo
                        + "\"&total_fee=\"" + str(order, "origin") + "\"&notify_url=\"http://shop-api.example/Order/notify\"";
                params.addProperty("payKey", info + "&sign=\"" + md5(info) + "\"&sign_type=\"RSA\"");
            } else {
                params.addProperty("payKey", orderNo + String.format("%07d", new BigDecimal(str(order, "origin")).movePointRight(2).intValue()));
            }
            JsonObject payData = new JsonObject();
            payData.addProperty("order_id", str(order, "id"));
            payData.addProperty("payAction", payType);
            payData.add("pay_url_params", params);
            return payData;
        });

        // state "1": in progress (statuses 0-3), "2": finished (4, 5), "": all; newest first, 20 a
        // page after the row last_id.
        s.route("/User/getOrders", req -> {
            String userId = str(AccountApi.user(s, req), "id");
            String state = req.get("state");
            String lastId = req.get("last_id");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.data("order").getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                boolean finished = "4".equals(str(o, "status")) || "5".equals(str(o, "status"));
                if (userId.equals(str(o, "user_id")) && (state.isEmpty() || "2".equals(state) == finished)
                        && (lastId.isEmpty() || Long.parseLong(str(o, "id")) < Long.parseLong(lastId))) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
            JsonArray page = new JsonArray();
            for (JsonObject o : mine.subList(0, Math.min(PAGE, mine.size()))) page.add(orderDetails(o));
            return page;
        });
        // model.Order: order (OrderDetails), goods (OrderGoods rows), pay_type while unpaid.
        s.route("/User/getOrderDetail", req -> {
            JsonObject o = order(s, req, "order_id");
            JsonObject answer = new JsonObject();
            answer.add("order", orderDetails(o));
            answer.add("goods", o.get("goods"));
            if ("0".equals(str(o, "status"))) answer.add("pay_type", s.data("order").get("pay_type"));
            return answer;
        });
        // An unpaid order is withdrawn: it leaves the list and its goods go back to stock.
        s.route("/User/cancelOrder", req -> {
            JsonObject o = unpaid(order(s, req, "order_id"));
            for (JsonElement e : o.getAsJsonArray("goods")) {
                JsonObject goods = GoodsApi.goodsById(s, str(e.getAsJsonObject(), "id"));
                if (goods != null) changeStock(goods, Integer.parseInt(str(e.getAsJsonObject(), "num")));
            }
            s.data("order").getAsJsonArray("orders").remove(o);
            return null;
        });
        s.route("/Order/urge_order", req -> {
            JsonObject o = order(s, req, "order_id");
            if (!"1".equals(str(o, "status"))) throw new ShopServer.Refusal("1", "该订单不能催单");
            o.addProperty("urge_time", String.valueOf(System.currentTimeMillis() / 1000));
            ShopServer.log("urged order " + str(o, "id"));
            return null;
        });
        s.route("/User/receiving", req -> {
            JsonObject o = order(s, req, "id");
            if (!"3".equals(str(o, "status"))) throw new ShopServer.Refusal("1", "该订单不能确认收货");
            o.addProperty("status", "4");
            o.addProperty("comments", "0");
            return null;
        });
        // Ratings come as "3.0"; the store's comment keeps them as whole numbers (CommentList).
        s.route("/User/evaluate", req -> {
            JsonObject user = AccountApi.user(s, req);
            JsonObject o = order(s, req, "order_id");
            if (!"4".equals(str(o, "status"))) throw new ShopServer.Refusal("1", "订单完成后才能评价");
            if (!"0".equals(str(o, "comments"))) throw new ShopServer.Refusal("1", "该订单已评价");
            JsonObject comment = new JsonObject();
            JsonObject who = new JsonObject();
            for (String key : new String[]{"pic", "nickname", "mobile"}) who.addProperty(key, str(user, key));
            comment.add("user", who);
            comment.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            comment.addProperty("pspeed", rating(req.get("pspeed")));
            comment.addProperty("service", rating(req.get("service")));
            comment.addProperty("content", req.get("content"));
            GoodsApi.addComment(s, str(o, "mid"), comment);
            o.addProperty("comments", "1");
            return null;
        });
        // The goods of the user's orders at this store, most recent first, as the store has them now.
        s.route("/Order/oftenbuy", req -> {
            String userId = str(AccountApi.user(s, req), "id");
            String mid = req.get("mid");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.data("order").getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (userId.equals(str(o, "user_id")) && (mid.isEmpty() || mid.equals(str(o, "mid")))) mine.add(o);
            }
            mine.sort((a, b) -> Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id"))));
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject o : mine) {
                for (JsonElement g : o.getAsJsonArray("goods")) ids.add(str(g.getAsJsonObject(), "id"));
            }
            JsonArray goods = new JsonArray();
            for (String id : ids) {
                JsonObject g = GoodsApi.goodsById(s, id);
                if (g == null) continue;
                JsonObject shown = g.deepCopy();
                for (String mark : new String[]{"hot", "special", "activity"}) shown.remove(mark);
                goods.add(shown);
            }
            return goods;
        });
    }

    /** The user's addresses with the default's id (AddressBaseModel), made empty on first use. */
    private static JsonObject addressBook(ShopServer s, JsonObject user) {
        JsonObject books = s.data("order").getAsJsonObject("addresses");
        if (!books.has(str(user, "id"))) {
            JsonObject book = new JsonObject();
            book.addProperty("hid", "");
            book.add("address", new JsonArray());
            books.add(str(user, "id"), book);
        }
        return books.getAsJsonObject(str(user, "id"));
    }

    private static JsonObject address(JsonObject book, String id) throws ShopServer.Refusal {
        for (JsonElement e : book.getAsJsonArray("address")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new ShopServer.Refusal("1", "地址不存在");
    }

    private static JsonObject fillAddress(JsonObject address, ShopServer.Req req) throws ShopServer.Refusal {
        String name = req.need("name");
        String phone = req.need("phone");
        String num = req.need("num");
        address.addProperty("name", name);
        address.addProperty("phone", phone);
        address.addProperty("num", num);
        return address;
    }

    /** The highest id among all addresses ("addresses") or orders ("orders"). */
    private static long lastId(ShopServer s, String what) {
        long last = 0;
        JsonObject data = s.data("order");
        List<JsonElement> all = new ArrayList<>();
        if ("orders".equals(what)) {
            data.getAsJsonArray("orders").forEach(all::add);
        } else {
            for (String user : data.getAsJsonObject("addresses").keySet()) {
                data.getAsJsonObject("addresses").getAsJsonObject(user).getAsJsonArray("address").forEach(all::add);
            }
        }
        for (JsonElement e : all) last = Math.max(last, Long.parseLong(str(e.getAsJsonObject(), "id")));
        return last;
    }

    /** The token's user's order whose id is in the parameter idParam. */
    private static JsonObject order(ShopServer s, ShopServer.Req req, String idParam) throws ShopServer.Refusal {
        String userId = str(AccountApi.user(s, req), "id");
        String id = req.need(idParam);
        for (JsonElement e : s.data("order").getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o, "id")) && userId.equals(str(o, "user_id"))) return o;
        }
        throw new ShopServer.Refusal("1", "订单不存在");
    }

    private static JsonObject unpaid(JsonObject order) throws ShopServer.Refusal {
        if (!"0".equals(str(order, "status"))) throw new ShopServer.Refusal("1", "该订单已支付或已关闭");
        return order;
    }

    private static JsonObject commitOrderInfo(ShopServer s, JsonObject order) {
        JsonObject info = new JsonObject();
        info.addProperty("order_id", str(order, "id"));
        info.add("pay_type", s.data("order").get("pay_type"));
        return info;
    }

    /** A stored order as OrderDetails: its fields, with list = the goods pictures. */
    private static JsonObject orderDetails(JsonObject o) {
        JsonObject details = new JsonObject();
        for (String key : new String[]{"id", "order_no", "status", "reason", "create_time", "distribute_time", "remark",
                "origin", "freight", "name", "address", "comments"}) {
            details.addProperty(key, str(o, key));
        }
        JsonArray pics = new JsonArray();
        for (JsonElement g : o.getAsJsonArray("goods")) {
            JsonObject pic = new JsonObject();
            pic.addProperty("pic", str(g.getAsJsonObject(), "pic"));
            pics.add(pic);
        }
        details.add("list", pics);
        return details;
    }

    private static void changeStock(JsonObject goods, int by) {
        if (!str(goods, "kucun").isEmpty()) goods.addProperty("kucun", String.valueOf(Integer.parseInt(str(goods, "kucun")) + by));
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String rating(String value) {
        int stars = value.isEmpty() ? 0 : Math.round(Float.parseFloat(value));
        return String.valueOf(Math.max(1, Math.min(5, stars)));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
