/* Part of the API stand-in (see ShopServer): the endpoints of one area of the app. */
package com.nortavo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Places and stores: stubs/server/data/location.json holds the cities as a tree (city, district,
 * area, community; each node's children in "list"), each community naming its store in "mid"
 * ("" = none), and the stores as StoreInfo reads them.
 */
class LocationApi {

    static void register(ShopServer s) {
        // id "0": the cities with their districts; another id: that place's parts, each with the
        // communities under it (CommunityActivity shows them as City / CityList).
        s.route("/Index/getAllCities", req -> {
            String id = req.need("id");
            JsonArray cities = s.data("location").getAsJsonArray("cities");
            JsonArray answer = new JsonArray();
            if ("0".equals(id)) {
                for (JsonElement city : cities) {
                    JsonArray districts = new JsonArray();
                    for (JsonElement district : city.getAsJsonObject().getAsJsonArray("list")) {
                        districts.add(place(district.getAsJsonObject()));
                    }
                    answer.add(withList(city.getAsJsonObject(), districts));
                }
                return answer;
            }
            JsonObject node = find(cities, id);
            if (node == null || !node.has("list")) throw new ShopServer.Refusal("1", "没有这个地区");
            JsonArray parts = node.getAsJsonArray("list");
            if (parts.size() > 0 && !parts.get(0).getAsJsonObject().has("list")) {
                // an area: its own communities
                answer.add(withList(node, communities(node, new JsonArray())));
            } else {
                for (JsonElement part : parts) {
                    answer.add(withList(part.getAsJsonObject(), communities(part.getAsJsonObject(), new JsonArray())));
                }
            }
            return answer;
        });

        // The communities whose name or type holds the key (the app sends lng and lat empty).
        s.route("/Index/searchCity", req -> {
            String key = req.get("key");
            JsonArray found = new JsonArray();
            for (JsonElement c : communities(s.data("location").getAsJsonArray("cities"), new JsonArray())) {
                JsonObject community = c.getAsJsonObject();
                if (community.get("name").getAsString().contains(key) || community.get("type").getAsString().contains(key)) {
                    found.add(community);
                }
            }
            return found;
        });

        // id: a community id (the store serving it, with cid = that community; null when none)
        // or a store id.
        s.route("/Index/getMerchant", req -> {
            String id = req.need("id");
            JsonObject community = find(s.data("location").getAsJsonArray("cities"), id);
            if (community != null && !community.has("list")) {
                JsonObject store = store(s, community.get("mid").getAsString());
                if (store == null) return JsonNull.INSTANCE;
                store = store.deepCopy();
                store.addProperty("cid", id);
                return store;
            }
            JsonObject store = store(s, id);
            if (store == null) throw new ShopServer.Refusal("1", "没有这个小区");
            return store;
        });

        // Records which store the user (by token) has entered, for the store's chat.
        s.route("/User/merchant_chat", req -> {
            String mid = req.need("mid");
            String token = req.need("token");
            if (store(s, mid) == null) throw new ShopServer.Refusal("1", "没有这个商店");
            JsonObject location = s.data("location");
            if (!location.has("chats")) location.add("chats", new JsonObject());
            location.getAsJsonObject("chats").addProperty(token, mid);
            return JsonNull.INSTANCE;
        });
    }

    /** The store of that id in the data (live object), or null. */
    static JsonObject store(ShopServer s, String id) {
        for (JsonElement e : s.data("location").getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The place of that id at any depth of the tree, or null. */
    private static JsonObject find(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.get("id").getAsString().equals(id)) return node;
            if (node.has("list")) {
                JsonObject found = find(node.getAsJsonArray("list"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Adds every community under the node (or list of nodes) to into, as id, name and type. */
    private static JsonArray communities(JsonElement nodes, JsonArray into) {
        if (nodes.isJsonArray()) {
            for (JsonElement e : nodes.getAsJsonArray()) communities(e, into);
        } else if (nodes.getAsJsonObject().has("list")) {
            communities(nodes.getAsJsonObject().get("list"), into);
        } else {
            JsonObject community = place(nodes.getAsJsonObject());
            community.add("type", nodes.getAsJsonObject().get("type"));
            into.add(community);
        }
        return into;
    }

    private static JsonObject place(JsonObject node) {
        JsonObject place = new JsonObject();
        place.add("id", node.get("id"));
        place.add("name", node.get("name"));
        return place;
    }

    private static JsonObject withList(JsonObject node, JsonArray list) {
        JsonObject place = place(node);
        place.add("list", list);
        return place;
    }
}
