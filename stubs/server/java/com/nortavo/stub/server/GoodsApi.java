/* Part of the API stand-in (see ShopServer): the endpoints of one area of the app. */
package com.nortavo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/**
 * Goods and the home page: stubs/server/data/goods.json holds the categories with their
 * sub-categories, the goods of every store (HotGoods fields plus mid, cid, sid and the marks hot,
 * special and activity ids) and, per store id, the adverts, the activity tiles and the comments.
 */
class GoodsApi {

    static final int PAGE = 20;

    static void register(ShopServer s) {
        s.route("/Index/getAdvert", req -> perStore(s, "adverts", req.need("mid"), new JsonArray()));

        s.route("/Index/Active", req -> {
            JsonObject empty = new JsonObject();
            empty.add("active", new JsonArray());
            empty.add("huodong", new JsonArray());
            return perStore(s, "tiles", req.need("mid"), empty);
        });

        // activity_id 15 = recommended, 1 = activity goods
        s.route("/Index/getActive", req -> {
            String activityId = req.need("activity_id");
            return goods(s, req, g -> {
                for (JsonElement a : g.getAsJsonArray("activity")) {
                    if (a.getAsString().equals(activityId)) return true;
                }
                return false;
            });
        });

        s.route("/Index/getHotGoods", req -> goods(s, req, g -> g.get("hot").getAsBoolean()));

        s.route("/Goods/getSpecialGoods", req -> goods(s, req, g -> g.get("special").getAsBoolean()));

        s.route("/Goods/getGoodsCategory", req -> {
            JsonArray answer = new JsonArray();
            for (JsonElement e : s.data("goods").getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                for (JsonElement sub : category.getAsJsonArray("list")) {
                    sub.getAsJsonObject().add("fid", category.get("id"));
                }
                answer.add(category);
            }
            return answer;
        });

        // sid "" = the whole category
        s.route("/Goods/getGoods", req -> {
            String cid = req.need("cid");
            String sid = req.get("sid");
            return goods(s, req, g -> g.get("cid").getAsString().equals(cid)
                    && (sid.isEmpty() || g.get("sid").getAsString().equals(sid)));
        });

        s.route("/Index/getSearchGoods", req -> {
            String keyword = req.get("keyword");
            return goods(s, req, g -> g.get("title").getAsString().contains(keyword));
        });

        // The store's comments, newest first, with their count.
        s.route("/Index/getComments", req -> {
            JsonArray comments = perStore(s, "comments", req.need("mid"), new JsonArray()).getAsJsonArray();
            JsonArray newestFirst = new JsonArray();
            for (int i = comments.size() - 1; i >= 0; i--) newestFirst.add(comments.get(i));
            JsonObject answer = new JsonObject();
            answer.addProperty("total", String.valueOf(comments.size()));
            answer.add("comment_list", newestFirst);
            return answer;
        });
    }

    /** The goods of that id in the data (the live object: changes to it stay), or null. */
    static JsonObject goodsById(ShopServer s, String id) {
        for (JsonElement e : s.data("goods").getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Appends a comment to the store's list: {"user":{"pic","nickname","mobile"},"create_time"
     * (epoch seconds),"pspeed","service","content"}, all strings.
     */
    static void addComment(ShopServer s, String storeId, JsonObject comment) {
        JsonObject comments = s.data("goods").getAsJsonObject("comments");
        if (!comments.has(storeId)) comments.add(storeId, new JsonArray());
        comments.getAsJsonArray(storeId).add(comment);
    }

    private static JsonElement perStore(ShopServer s, String what, String mid, JsonElement none) {
        JsonElement e = s.data("goods").getAsJsonObject(what).get(mid);
        return e == null ? none : e;
    }

    /**
     * The goods of the store `mid` that pass the filter, as HotGoods reads them. When last_id is
     * sent: the page of PAGE goods after the one with that id ("" = the first page).
     */
    private static JsonArray goods(ShopServer s, ShopServer.Req req, Predicate<JsonObject> filter) throws ShopServer.Refusal {
        String mid = req.need("mid");
        JsonArray matching = new JsonArray();
        for (JsonElement e : s.data("goods").getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("mid").getAsString().equals(mid) && filter.test(g)) {
                JsonObject shown = g.deepCopy();
                shown.remove("hot");
                shown.remove("special");
                shown.remove("activity");
                matching.add(shown);
            }
        }
        if (!req.params.containsKey("last_id")) return matching;
        String lastId = req.get("last_id");
        int start = 0;
        if (!lastId.isEmpty()) {
            start = matching.size();
            for (int i = 0; i < matching.size(); i++) {
                if (matching.get(i).getAsJsonObject().get("id").getAsString().equals(lastId)) start = i + 1;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < matching.size() && i < start + PAGE; i++) page.add(matching.get(i));
        return page;
    }
}
