/*
 * Central table of server endpoint addresses, built once when the class initializes: getUrl joins
 * the fixed base address with each path. Most paths end in "?" so a caller can append a query
 * string straight after; MERCHANT_CHAT, UNIONLOGIN, UPDATEADDRESS and the other action paths end
 * without it. Two complete test addresses and a key string are also kept as constants and bypass
 * getUrl.
 */
package com.nortavo.kuaidian.config;

public class UrlCenter {

    /**
     * Every getUrl result starts with this prefix, so changing it moves all endpoints except the
     * two test addresses below.
     */
    public static final String BASEURL = "http://shop-api.example";

    public static final String XXTEASECRET = "XXTEA_SECRET_PLACEHOLDER";

    /**
     * Plain concatenation with no separator added, so each path passed in must begin with "/"; for
     * example "/Index/getHotGoods?" yields the base followed directly by that path.
     */
    private static String getUrl(String url) {
        return BASEURL + url;
    }

    /**
     * Written out in full, not through getUrl, so it ignores BASEURL; the query carries its own
     * coordinates, a team id and a signature parameter.
     */
    public static final String testUrl = "http://test-api.example/team/teamDetail?uniq_identify=UNIQ_IDENTIFY_PLACEHOLDER&lng=108.951447&teamId" +
            "=87490&lat=34.204389&sig=SIG_PLACEHOLDER";

    /**
     * Same pattern as testUrl: a complete literal address with token and signature query
     * parameters, independent of BASEURL.
     */
    public static final String testUrl1 = "http://test-api.example/member/getuserinfo?common_field=Y&token=TOKEN_PLACEHOLDER&sig" +
            "=SIG_PLACEHOLDER";

    /**
     * BASEURL is a compile-time constant, so it already holds its value when these static
     * initializers call getUrl, whatever their order in the class.
     */
    public final static String GETHOTGOODS = getUrl("/Index/getHotGoods?");

    public final static String GETADVERT = getUrl("/Index/getAdvert?");

    public final static String ACTIVE = getUrl("/Index/Active?");

    public final static String GETACTIVE = getUrl("/Index/getActive?");

    public final static String OFTENBUY = getUrl("/Order/oftenbuy?");

    // 获取城市数据
    public final static String GETALLCITIES = getUrl("/Index/getAllCities?");

    // 获取门店信息
    public final static String GETMERCHANT = getUrl("/Index/getMerchant?");

    /**
     * No trailing "?", so a caller adding query parameters has to supply the "?" itself.
     */
    public final static String MERCHANT_CHAT = getUrl("/User/merchant_chat");

    // 获取分类
    public final static String GETCATEGORY = getUrl("/Goods/getGoodsCategory?");

    // 根据分类获取商品
    public final static String GETGOODS = getUrl("/Goods/getGoods?");

    // 添加显示特价商品
    public final static String GETSPECIALGOODS = getUrl("/Goods/getSpecialGoods?");

    // 登录
    public final static String LOGIN = getUrl("/Index/newlogin?");

    // 微信登陆
    public final static String UNIONLOGIN = getUrl("/Index/unionlogin");

    // 获取用户信息
    public final static String GETUSERINFO = getUrl("/User/getUser?");

    // 修改默认地址
    public final static String UPDATEADDRESS = getUrl("/User/updateAddress");

    // 获取订单列表
    public final static String GETORDERS = getUrl("/User/getOrders?");

    // 取消订单
    public final static String CANCELORDER = getUrl("/User/cancelOrder?");

    // 催单
    public final static String URGEORDER = getUrl("/Order/urge_order");

    // 获取订单详情
    public final static String GETORDERDETAIL = getUrl("/User/getOrderDetail?");

    // 购买
    public final static String BUY = getUrl("/Order/buy");

    // 支付
    public final static String PAY = getUrl("/Order/pay");

    // 搜索
    public final static String GETSEARCHGOODS = getUrl("/Index/getSearchGoods?");

    // 更新用户头像
    public final static String UPDATEPIC = getUrl("/User/updatePic");

    // 更新用户性别
    public final static String UPDATEGENDER = getUrl("/User/updateGender");

    // 更新用户名字
    public final static String UPDATENICKNAME = getUrl("/User/updateNickname");

    // 搜索地址
    public final static String SEARCHCITY = getUrl("/Index/searchCity?");

    // 意见反馈
    public final static String ADDFEEDBACK = getUrl("/User/addFeedback?");

    // 开店申请
    public final static String APPLYSHOP = getUrl("/User/applyShop?");

    // 评价
    public final static String EVALUATE = getUrl("/User/evaluate");

    // 确认到货
    public final static String RECEIVING = getUrl("/User/receiving?");

    // 获取支付方式
    public final static String GETTYPE = getUrl("/Order/GetType?");

    // 获取评论
    public final static String GETCOMMENTS = getUrl("/Index/getComments?");

    // 是否在配送时间
    public final static String GETEXPRESSTOTAL = getUrl("/Index/getExpressTotal?");

    // 设置配送时间
    public final static String SETEXPRESSTIME = getUrl("/Index/setExpressTime?");

    // 获取配送时间
    public final static String GETEXPRESSHISTORY = getUrl("/Index/getExpressHistory?");

    // 版本更新
    public final static String CHECKUPDATE = getUrl("/Index/checkUpdate?");

    // 启动初始化
    public final static String APPLOADINIT = getUrl("/Index/appLoadInit");

    // 我的地址列表
    public final static String ADDRESS = getUrl("/User/Address?");

    // 添加地址
    public final static String MADDRESS = getUrl("/User/MAddress");

    //修改地址
    public static final String UPDATENADDRESS = getUrl("/User/UpdateNAddress");

    //删除地址
    public final static String DELEADDRESS = getUrl("/User/DeleAddress");

}
