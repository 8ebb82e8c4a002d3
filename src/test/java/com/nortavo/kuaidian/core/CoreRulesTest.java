/*
 * Checks the shared rules screens rely on. The request signature is recomputed outside the app,
 * through sign and a reference xxtea, and compared with what BaseActivity.encryptionForGet and
 * encryptionForPost produce. A GsonRequest is run against the test server for both an accepted and
 * a refused token. SharedPreferencesUtil is round-tripped with an object and then with null.
 * CartManager is exercised in memory and across a save and a fresh construction through its
 * private constructor.
 */
package com.nortavo.kuaidian.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.RequestQueue;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.android.volley.toolbox.Volley;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.TestSupport;
import com.nortavo.kuaidian.activity.BaseActivity;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.model.UserModel;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The rules every screen rests on: the request signature, GsonRequest, SharedPreferencesUtil and the cart. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private Context context;

    @Before
    public void setUp() {
        TestSupport.server();
        // Taken after TestSupport.server() so requests and preferences use the test application.
        context = QsdApplication.getContext();
    }

    @Test
    public void signatureIsXxteaOfSha1OfTheSortedRequestInBase64UrlEncoded() throws Exception {
        // the reference XXTEA below gives the published vector of the XXTEA libraries
        assertEquals("QncB1C0rHQoZ1eRiPM4dsZtRi9pNrp7sqvX76cFXvrrIHXL6", Base64.getEncoder().encodeToString(
                xxtea("Hello World! 你好，中国！".getBytes(StandardCharsets.UTF_8), "1234567890".getBytes())));

        // Three parameters whose sorted order, keyword, phone, token, differs from the order they
        // are put in; one value contains a space.
        HashMap<String, String> get = new HashMap<>();
        get.put("token", "test-token-1");
        get.put("phone", "13800138000");
        get.put("keyword", "可乐 雪碧");
        // Copy taken before the call, so the check does not depend on what encryptionForGet does
        // to the map it is given.
        Map<String, String> asked = new HashMap<>(get);
        String query = BaseActivity.encryptionForGet(get, UrlCenter.GETEXPRESSTOTAL);
        Map<String, String> sent = new HashMap<>();
        for (String pair : query.split("&")) {
            // Splits on the first '=' only, so any '=' inside a value, as in URL-encoded Base64,
            // stays in that value.
            sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals(sign("GET", "http://shop-api.example/Index/getExpressTotal", asked), sent.remove("sig"));
        // Once sig is removed, the query must carry exactly the parameters given, with their
        // values unchanged.
        assertEquals(asked, sent);

        HashMap<String, String> post = new HashMap<>();
        post.put("order_id", "1027");
        post.put("pay_type", "alipay");
        Map<String, String> asked2 = new HashMap<>(post);
        // For POST, sig is added to the returned form map instead of a query string.
        HashMap<String, String> form = BaseActivity.encryptionForPost(post, UrlCenter.PAY);
        assertEquals(sign("POST", "http://shop-api.example/Order/pay", asked2), form.remove("sig"));
        assertEquals(asked2, form);
    }

    @Test
    public void gsonRequestParsesTheDataAndHandsARefusalsMsgOn() {
        RequestQueue queue = Volley.newRequestQueue(context);
        AtomicReference<BaseModel<UserModel>> answer = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "test-token-1");
        queue.add(new GsonRequest<BaseModel<UserModel>>(Request.Method.GET,
                UrlCenter.GETUSERINFO + BaseActivity.encryptionForGet(params, UrlCenter.GETUSERINFO),
                new TypeToken<BaseModel<UserModel>>() {
                }.getType(), answer::set, error::set));
        // Waits for whichever callback comes first, so a failure shows up in the assertNull below
        // instead of as a timeout.
        TestSupport.waitFor("the user", () -> answer.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals("13800138000", answer.get().getData().getUser().getMobile());
        assertEquals("小明", answer.get().getData().getUser().getNickname());

        params.put("token", "no-such-token");
        queue.add(new GsonRequest<BaseModel<UserModel>>(Request.Method.GET,
                UrlCenter.GETUSERINFO + BaseActivity.encryptionForGet(params, UrlCenter.GETUSERINFO),
                new TypeToken<BaseModel<UserModel>>() {
                }.getType(), answer::set, error::set));
        // answer still holds the first reply, so only the error is waited for. Its message is the
        // refusal's msg.
        TestSupport.waitFor("the refusal", () -> error.get() != null);
        assertEquals("请先登录", error.get().getMessage());
    }

    @Test
    public void sharedPreferencesKeepAnObjectAndNullClearsIt() {
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_tokenbean",
                new TokenBean("test-token-1", "kd13800138000", "kdpass1"));
        TokenBean kept = (TokenBean) SharedPreferencesUtil.getPreferences(context, "qingsongdian", "sharedpreferences_tokenbean");
        assertEquals("test-token-1", kept.getToken());
        assertEquals("kd13800138000", kept.getEase_mob_id());
        assertEquals("kdpass1", kept.getEase_mob_password());

        // Putting null clears the key, so a later read returns null.
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_tokenbean", null);
        assertNull(SharedPreferencesUtil.getPreferences(context, "qingsongdian", "sharedpreferences_tokenbean"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cartCountsByIdAndSavesItsGoods() throws Exception {
        CartManager cart = cartAtAppStart();
        HotGoods cola = goods("13", "2.5");
        HotGoods chips = goods("1", "6");
        assertEquals(1, cart.incrementGoodsCount(cola));
        // A new HotGoods with id "13" adds to cola's count, so goods are counted by id, not by
        // object.
        assertEquals(2, cart.incrementGoodsCount(goods("13", "2.5")));
        assertEquals(3, cart.incrementGoodsCount(cola));
        assertEquals(1, cart.incrementGoodsCount(chips));
        assertEquals(3, cart.getGoodsCount(goods("13", "2.5")));
        assertEquals(4, cart.getGoodsTotalCount());
        // Three at 2.5 plus one at 6 gives 7.5 + 6 = 13.5.
        assertEquals(13.5, cart.getTotalPrice(), 1e-9);
        assertEquals(2, cart.decrementGoodsCount(cola));

        // Reaching zero drops chips from the cart, leaving only "13".
        assertEquals(0, cart.decrementGoodsCount(chips));
        assertEquals(Arrays.asList("13"), ids(cart.getGoods()));
        try {
            // Decrementing goods that are no longer in the cart throws BadCountException with
            // NEGATIVE_COUNT instead of going below zero.
            cart.decrementGoodsCount(chips);
            fail("a goods not in the cart went below zero");
        } catch (BadCountException e) {
            assertEquals(BadCountException.BadCountErrorCode.NEGATIVE_COUNT, e.getErrorCode());
        }
        cart.incrementGoodsCount(chips);

        // Saves the cart as a LinkedHashMap under sharedpreferences_cartgoods. Keys keep the order
        // goods were first added: "13" then "1".
        cart.saveGoodsMap();
        LinkedHashMap<HotGoods, Integer> saved = (LinkedHashMap<HotGoods, Integer>) SharedPreferencesUtil.getPreferences(
                context, "qingsongdian", "sharedpreferences_cartgoods");
        assertEquals(Arrays.asList("13", "1"), ids(new ArrayList<>(saved.keySet())));
        assertEquals(Arrays.asList(2, 1), new ArrayList<>(saved.values()));
        // A fresh CartManager loads the saved map, so counts and order come back: 2 × 2.5 + 6 =
        // 11.0.
        CartManager reopened = cartAtAppStart();
        assertEquals(Arrays.asList("13", "1"), ids(reopened.getGoods()));
        assertEquals(2, reopened.getGoodsCount(goods("13", "2.5")));
        assertEquals(11.0, reopened.getTotalPrice(), 1e-9);

        reopened.removeGoods(goods("13", "2.5"));
        assertEquals(0, reopened.getGoodsCount(cola));
        assertEquals(1, reopened.getGoodsTotalCount());
        // Setting a count replaces it: chips goes from 1 to 3.
        reopened.setGoodsCount(goods("1", "6"), 3);
        assertEquals(Arrays.asList("1"), ids(reopened.getGoods()));
        assertEquals(3, reopened.getGoodsTotalCount());
        reopened.clear();
        // Saving after clear stores an empty cart, so a fresh CartManager starts at zero.
        reopened.saveGoodsMap();
        assertEquals(0, cartAtAppStart().getGoodsTotalCount());
    }

    /**
     * The cart as the app builds it when its process starts (CartManager's private constructor loads what
     * saveGoodsMap saved). The singleton itself outlives this test's application under Robolectric.
     */
    private static CartManager cartAtAppStart() throws Exception {
        // The private constructor is called by reflection, so each call builds a new cart, unlike
        // getInstance.
        Constructor<CartManager> start = CartManager.class.getDeclaredConstructor();
        start.setAccessible(true);
        return start.newInstance();
    }

    private static HotGoods goods(String id, String price) {
        // Builds goods from JSON with only id, title, sell_price and kucun set; kucun is 10 for
        // all.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"商品" + id + "\",\"sell_price\":\"" + price + "\",\"kucun\":\"10\"}",
                HotGoods.class);
    }

    private static ArrayList<String> ids(ArrayList<HotGoods> goods) {
        ArrayList<String> ids = new ArrayList<>();
        for (HotGoods g : goods) ids.add(g.getId());
        return ids;
    }

    /** The signature worked out apart from the app: sorted parameters, SHA-1, XXTEA, Base64, URL-encoding. */
    private static String sign(String method, String url, Map<String, String> params) throws Exception {
        // A TreeMap sorts parameters by key and joins them as key=value with '&'. For example,
        // keyword, phone, token gives "keyword=…&phone=…&token=…".
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> p : new TreeMap<>(params).entrySet()) {
            sorted.append(sorted.length() > 0 ? "&" : "").append(p.getKey()).append('=').append(p.getValue());
        }
        String sortedParams = sorted.toString();
        // The signed base is the method, the URL-encoded URL and the URL-encoded parameter string,
        // joined with '&'.
        String base = method + "&" + URLEncoder.encode(url, "UTF-8") + "&" + URLEncoder.encode(sortedParams, "UTF-8");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(base.getBytes(StandardCharsets.UTF_8))) {
            // Lower-case hex of the SHA-1 digest gives 40 characters.
            hex.append(String.format("%02x", b));
        }
        // The 40 hex bytes are 10 words plus the length word, so 44 bytes come out. Base64 turns
        // them into 60 characters, which are then URL-encoded.
        byte[] sealed = xxtea(hex.toString().getBytes(StandardCharsets.UTF_8), "YOUR_SIGN_KEY".getBytes());
        return URLEncoder.encode(Base64.getEncoder().encodeToString(sealed), "UTF-8");
    }

    /** XXTEA (corrected block TEA) on little-endian words with the data length as the last word; key zero-padded to 16 bytes. */
    private static byte[] xxtea(byte[] data, byte[] key) {
        // Rounds up to whole words: 10 bytes give 3 words, and the last word is zero-padded.
        int words = (data.length + 3) / 4;
        int[] v = new int[words + 1];
        ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(data, words * 4)).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < words; i++) v[i] = in.getInt();
        // The extra last word holds the original length, so 10 bytes give v = 4 words with v[3] =
        // 10.
        v[words] = data.length;
        int[] k = new int[4];
        // The key is cut or zero-padded to 16 bytes and read as four little-endian words.
        ByteBuffer kb = ByteBuffer.wrap(Arrays.copyOf(key, 16)).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) k[i] = kb.getInt();
        int n = v.length;
        // More words mean fewer rounds: n = 4 gives 6 + 13 = 19, and n = 11 gives 6 + 4 = 10.
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        while (rounds-- > 0) {
            // 0x9E3779B9 is the TEA delta; int overflow wraps as the algorithm expects.
            sum += 0x9E3779B9;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                // (p + 1) % n makes the last word's neighbour the first word, so the mixing wraps
                // around the array.
                int y = v[(p + 1) % n];
                int mx = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
                // Each word is updated in place, and the new value becomes z for the next word.
                z = v[p] += mx;
            }
        }
        // The output keeps every word, the length word included, so it is 4 bytes longer than the
        // padded input.
        ByteBuffer out = ByteBuffer.allocate(n * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int word : v) out.putInt(word);
        return out.array();
    }
}
