/*
 * Keeps one in-memory cart that maps each HotGoods to its quantity. The map is loaded from shared
 * preferences when the single instance is first created, and only saveGoodsMap writes it back.
 * Every lookup goes through containsGoods, which matches by getId rather than object identity, so
 * a different HotGoods object with the same id updates the stored entry. Increment, decrement and
 * setGoodsCount throw BadCountException rather than push a count below zero or past
 * Integer.MAX_VALUE. The totals are recomputed from the map on each call.
 */
package com.nortavo.kuaidian.manager;

import android.content.Context;

import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.exception.BadCountException;
import com.nortavo.kuaidian.model.HotGoods;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 此类是进行商品的增加、减少、清空、获取、存储工作
 *
 */
public class CartManager {

    public static final String TAG = "CartManager";

    private Context context;

    /**
     * The map keeps insertion order, so getGoods lists goods in the order they were first added.
     * The methods here never store a count below 1, because a count that reaches 0 removes the key
     * instead.
     */
    private LinkedHashMap<HotGoods, Integer> goodsMap;

    private CartManager() {
        context = QsdApplication.getContext();
        constructGoodsMap();
    }

    /**
     * The stored value is cast straight to the map type, and when it comes back null the cart
     * starts empty.
     */
    private void constructGoodsMap() {
        goodsMap = (LinkedHashMap<HotGoods, Integer>) SharedPreferencesUtil.getPreferences(QsdApplication.getInstance().getApplicationContext(),
                "qingsongdian", "sharedpreferences_cartgoods");
        if (goodsMap == null) {
            goodsMap = new LinkedHashMap<>();
        }
    }


    /**
     * Holder idiom: the instance is built only when getInstance first touches Nest, and JVM class
     * initialisation makes that happen exactly once.
     */
    private static class Nest {
        static CartManager instance = new CartManager();
    }

    public static CartManager getInstance() {
        return Nest.instance;
    }

    /**
     * 清空购物车
     */
    public void clear() {
        // Empties memory only; the saved copy stays as it was until saveGoodsMap runs.
        goodsMap.clear();
    }

    /**
     * 判断购物车中是否已经有该商品
     */
    private HotGoods containsGoods(HotGoods goods) {
        // Scans a copy of the keys and keeps the last one whose id equals the given goods' id,
        // returning null when none match.
        HotGoods containHotGoods = null;
        if (getGoods().size() > 0) {
            for (HotGoods hotGoods : getGoods()) {
                if (hotGoods.getId().equals(goods.getId())) {
                    containHotGoods = hotGoods;
                }
            }

        }
        return containHotGoods;
    }

    /**
     * 返回的是购物车中全部商品的集合
     */
    public ArrayList<HotGoods> getGoods() {
        // Returns a new list on every call, so callers can change it without touching the cart.
        ArrayList<HotGoods> goodsList = new ArrayList<>();
        goodsList.addAll(goodsMap.keySet());
        return goodsList;
    }

    /**
     * 返回购物车中单一商品的数量
     * <p>如果购物车中没有添加该商品，则商品的数量被视为0</p>
     */
    public int getGoodsCount(HotGoods goods) {
        HotGoods containHotGoods = containsGoods(goods);
        return containHotGoods != null ? goodsMap.get(containHotGoods) : 0;
    }

    /**
     * 获得购物车中商品的总数量
     */
    public int getGoodsTotalCount() {
        // Sums quantities, not distinct goods: two of one item and three of another give 5.
        int counter = 0;
        Iterator<Map.Entry<HotGoods, Integer>> iterator = goodsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            counter += iterator.next().getValue();
        }
        return counter;
    }

    /**
     * 获取商品总金额的方法
     */
    public double getTotalPrice() {
        double sum = 0;
        Iterator<Map.Entry<HotGoods, Integer>> iterator = goodsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<HotGoods, Integer> entry = iterator.next();
            // Prices are stored as text and parsed on each pass; for example, a price of "2.50"
            // with a count of 3 adds 7.5.
            double price = Double.parseDouble(entry.getKey().getSell_price());
            int count = entry.getValue();
            sum += price * count;
        }
        return sum;
    }

    /**
     * 从购物车中移除一个商品（商品数量减1）
     *
     * @return 执行移除操作以后的购物车中关于该商品的数量
     */
    public int decrementGoodsCount(HotGoods goods) throws BadCountException {
        int countToReturn = 1;
        HotGoods containHotGoods = containsGoods(goods);
        // Goods not in the cart throw NEGATIVE_COUNT. A count of 1 removes the entry and returns
        // 0, while a count of 3 is stored and returned as 2.
        if (containHotGoods == null) {
            throw new BadCountException(BadCountException.BadCountErrorCode.NEGATIVE_COUNT);
        } else {
            int count = goodsMap.get(containHotGoods);
            if (count == 1) {
                goodsMap.remove(containHotGoods);
                countToReturn = 0;
            } else {
                goodsMap.put(containHotGoods, --count);
                countToReturn = count;
            }
        }

        return countToReturn;
    }

    /**
     * 添加一个商品到购物车中（商品数量加1）
     *
     * @return 执行添加操作以后的购物车中关于该商品的数量
     */
    public int incrementGoodsCount(HotGoods goods) throws BadCountException {
        int countToReturn = 1;
        HotGoods containHotGoods = containsGoods(goods);
        if (containHotGoods != null) {
            int count = goodsMap.get(containHotGoods);
            // Stopping at Integer.MAX_VALUE keeps ++count from wrapping to a negative number, and
            // the map is left unchanged when OVERFLOW is thrown.
            if (count != Integer.MAX_VALUE) {
                goodsMap.put(containHotGoods, ++count);
                countToReturn = count;
            } else {
                throw new BadCountException(BadCountException.BadCountErrorCode.OVERFLOW);
            }
        } else {
            // New goods are stored under the passed object itself, and later lookups reach that
            // object by its id.
            goodsMap.put(goods, 1);
            countToReturn = 1;
        }

        return countToReturn;
    }

    /**
     * 从购物车中移除一个商品
     */
    public void removeGoods(HotGoods goods) {
        HotGoods containHotGoods = containsGoods(goods);
        if (containHotGoods != null) {
            goodsMap.remove(containHotGoods);
        }
    }

    /**
     * Writes the whole map under the same file and key the constructor reads, so changes made by
     * the other methods persist only after this call.
     */
    public void saveGoodsMap() {
        SharedPreferencesUtil.putPreferences(context, "qingsongdian", "sharedpreferences_cartgoods", goodsMap);
    }


    /**
     * 设定单一商品在购物车中的数量
     *
     * @param goods 欲设定数量的商品
     * @param count 设定后的商品的数量
     * @throws BadCountException
     */
    public void setGoodsCount(HotGoods goods, int count) throws BadCountException {
        // A count of 0 removes the entry by id. Positive counts are stored under the cart's goods of
        // that id, or under the passed goods object when the cart has none.
        if (count < 0) {
            throw new BadCountException(BadCountException.BadCountErrorCode.NEGATIVE_COUNT);
        } else if (count == 0) {
            removeGoods(goods);
        } else {
            HotGoods containHotGoods = containsGoods(goods);
            goodsMap.put(containHotGoods != null ? containHotGoods : goods, count);
        }

    }
}
