/*
 * Hosts the app's main screen: a four-page pager (home, supermarket, cart, me) with a custom tab
 * bar and a shared action bar that is rearranged for each page. Tab clicks go through setOnclick,
 * which sets up the action bar, refreshes the target fragment, marks the tab and moves the pager;
 * swipes only re-mark the tab through setCheck. It also keeps a cart-count badge in step with
 * CartManager and listens for new chat messages and push broadcasts. It sets a push alias for the
 * logged-in user, logs into the chat service, and exits the app only on a second back press.
 * onResume reads one-shot flags from OperationsReturnToMainActivity to switch tabs or refresh
 * fragments after other screens return.
 */
package com.nortavo.kuaidian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.nortavo.applib.controller.HXSDKHelper;
import com.nortavo.kuaidian.Constant;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.adapter.FragAdapter;
import com.nortavo.kuaidian.customerview.BadgeView;
import com.nortavo.kuaidian.customerview.IndexViewPager;
import com.nortavo.kuaidian.fragment.CartFragment;
import com.nortavo.kuaidian.fragment.HomeFragment;
import com.nortavo.kuaidian.fragment.MeFragment;
import com.nortavo.kuaidian.fragment.OperationsReturnToMainActivity;
import com.nortavo.kuaidian.fragment.SupermarketFragment;
import com.nortavo.kuaidian.im.DemoHXSDKHelper;
import com.nortavo.kuaidian.im.IMActivity;
import com.nortavo.kuaidian.listener.OnCartNumChangeListener;
import com.nortavo.kuaidian.manager.CartManager;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.ExampleUtil;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Acts as the callback target for the home, cart and me fragments and for cart-count changes, so
 * fragments reach tab switching and the badge through these interface methods.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, HomeFragment.OnHomeInteractionListener, OnCartNumChangeListener, CartFragment.OnCartInteractionListener, MeFragment.OnMeInteractionListener, EMEventListener {
    /**
     * Tag used for every Log call in this class, including those in the inner receivers and
     * callbacks.
     */
    private final String TAG = "mainactivity";
    private ImageView iv_homepage, iv_superM, iv_cart, iv_me;
    private TextView tv_homepage, tv_superM, tv_cart, tv_me;
    private LinearLayout ll_homepage, ll_superM, ll_cart, ll_me;
    private IndexViewPager vp_viewpage;
    private FragAdapter fragAdapter;
    private ArrayList<Fragment> fragments;
    private HomeFragment homeFragment;
    private SupermarketFragment supermarketFragment;
    private CartFragment cartFragment;
    private MeFragment meFragment;
    private FragmentManager manager;
    private BadgeView mCartGoodsNumView;// 购物车物品数量标签
    /**
     * Holds the last count shown on the badge; it is reset to 0 whenever the badge is hidden.
     */
    private int mCartGoodsNum = 0;
    private int[] mCartTabLocation; // 购物车Image坐标
    /**
     * True when the launching intent carries the "data" extra "first". It makes the next
     * needToRefreshMain pass in onResume skip the fragment refreshes, and that pass then clears
     * it.
     */
    private boolean isFirst = false;

    /**
     * Assigned in onCreate, so getInstance returns the most recently created MainActivity, or null
     * if none has been created yet.
     */
    public static MainActivity instance = null;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Static flag that marks the two-second window after a first back press; handler message 0
     * clears it.
     */
    private static boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the early returns below, so even an instance that finishes at once becomes
        // the current instance.
        instance = this;
        ShareSDK.initSDK(this);
        OperationsReturnToMainActivity.setIsFirst(false);
        if (JPushInterface.isPushStopped(this)) {//对jpush重新初始化
            JPushInterface.resumePush(this);
        }
        // A restored state that flags a removed account logs out of chat before going to login,
        // while a conflict flag only goes to login. Both branches return before setContentView and
        // receiver registration, so mMessageReceiver stays null, which onDestroy relies on.
        if (savedInstanceState != null && savedInstanceState.getBoolean(Constant.ACCOUNT_REMOVED, false)) {
            DemoHXSDKHelper.getInstance().logout(true, null);
            finish();
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        }
        setContentView(R.layout.activity_main);
        // init must follow setContentView because it looks up views from the activity_main layout.
        init();

        // MessageReceiver acts only on ACTION_NEWMESSAGE. The second action is delivered to it but
        // falls through without effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_NEWMESSAGE);
        intentFilter.addAction("com.groupbuy.nortavo.SIGNLOGIN");
        registerReceiver(messageReceiver, intentFilter);
        // Registered after messageReceiver, so a non-null mMessageReceiver means both receivers
        // are registered.
        registerMessageReceiver();  // used for receive msg
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    private MessageReceiver messageReceiver = new MessageReceiver();

    /*********************************      注册jpush广播接收监听   *********************************************/
    public void registerMessageReceiver() {
        mMessageReceiver = new JPushMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority puts this receiver ahead of lower-priority receivers for ordered
        // broadcasts of the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Action string that JPushMessageReceiver matches; the three KEY_ constants name the extras it
     * reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * 实现自定义的消息接受
     */
    public class JPushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
            }
        }
    }

    /**
     * Handles the result of setAliasAndTags. Code 0 stores the alias in preferences, and onResume
     * compares against that stored value to avoid setting it again. Code 6002, which the log
     * treats as a timeout, retries after a delay when the network is connected. Any other code is
     * only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    // Stored under the same file and key that onResume reads, so once this
                    // succeeds, later resumes for the same user send no request.
                    SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian",
                            "sharedpreferences_jpushalias", alias);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // 1000 * 60 = 60000 ms. The alias travels as the message obj, so the
                        // handler retries with the same alias.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Kept distinct from 0, which the handler treats as the end of the back-press window.
     */
    private static final int MSG_SET_ALIAS = 1001;

    private JPushMessageReceiver mMessageReceiver;
    /**
     * Static, true between onResume and onPause of this activity.
     */
    public static boolean isForeground = false;

    /**
     * Built during activity construction on the main thread, so its messages run there. It handles
     * MSG_SET_ALIAS (a possibly repeated alias request) and 0 (reset of isExit); other values are
     * ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Passes null tags, so only the alias is requested; the result comes back
                    // through mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case 0:
                    isExit = false;
                    break;
                default:
                    break;
            }
        }
    };

    private void init() {
        initActionBar();
        // setTitleOnTheHome on the next line hides the left menu again, so the net start state is
        // the home layout with the left menu hidden.
        actionBarView.getLeftMenu().setVisibility(View.VISIBLE);
        setTitleOnTheHome();
        // Marks a first launch; see the isFirst field.
        if ("first".equals(getIntent().getStringExtra("data"))) {
            isFirst = true;
        }
        // The saved community name appears both in the left menu text and the home title. The same
        // read is repeated in onResume when the main screen must refresh.
        String commName = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                "qingsongdian",
                "sharedpreferences_communityname");
        if (commName != null) {
            Log.e("cityList", commName);
            actionBarView.getLeftMenuText().setText(commName);
            actionBarView.home_title_tv.setText(commName);
        }
        actionBarView.getLay_right_2().setVisibility(View.VISIBLE);
        // Each of these action-bar views routes to onClick, which dispatches by view id.
        actionBarView.getLay_right_1().setOnClickListener(this);
        actionBarView.getLay_right_2().setOnClickListener(this);
        actionBarView.getRightMenu().setOnClickListener(this);
        actionBarView.getLeftMenu().setOnClickListener(this);
        actionBarView.title_supermarket_search_rl.setOnClickListener(this);
        actionBarView.home_title_fl.setOnClickListener(this);


        actionBarView.setRightBtnText(getResString(R.string.edit));
        // 初始化购物车标签
        mCartGoodsNumView = new BadgeView(this,
                findViewById(R.id.rlayoutImageCart));
        mCartGoodsNumView.setTextColor(Color.WHITE);
        mCartGoodsNumView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        mCartGoodsNumView.setBadgeBackgroundColor(0xffff0000);
        mCartGoodsNumView.setTextSize(12);
        mCartGoodsNumView.setBadgeMargin(0, 2);
        vp_viewpage = (IndexViewPager) findViewById(R.id.vp_viewpage);
        // With four pages, a limit of 3 keeps every page's view alive whichever page is current,
        // so switching tabs does not rebuild fragment views.
        vp_viewpage.setOffscreenPageLimit(3);
        //4个模块的按钮
        ll_homepage = (LinearLayout) findViewById(R.id.layoutHome);
        ll_superM = (LinearLayout) findViewById(R.id.layoutSuperMarket);
        ll_cart = (LinearLayout) findViewById(R.id.layoutCart);
        ll_me = (LinearLayout) findViewById(R.id.layoutMe);
        ll_homepage.setOnClickListener(this);
        ll_superM.setOnClickListener(this);
        ll_cart.setOnClickListener(this);
        ll_me.setOnClickListener(this);
        //4个模块的图片
        iv_homepage = (ImageView) findViewById(R.id.imageViewHome);
        iv_superM = (ImageView) findViewById(R.id.imageViewSuperMarket);
        iv_cart = (ImageView) findViewById(R.id.imageViewCart);
        iv_me = (ImageView) findViewById(R.id.imageViewMe);
        //4个模块的文字
        tv_homepage = (TextView) findViewById(R.id.textViewHome);
        tv_superM = (TextView) findViewById(R.id.textViewSuperMarket);
        tv_cart = (TextView) findViewById(R.id.textViewCart);
        tv_me = (TextView) findViewById(R.id.textViewMe);
        // Runs after the tab views are found, because page changes call setCheck, which touches
        // them.
        initViewPage();

        // Called last, once the pager and tabs exist.
        update(true);
    }

    /**
     * ViewPage
     */
    public void initViewPage() {
        //创建fragment的集合
        fragments = new ArrayList<Fragment>();
        //创建碎片
        homeFragment = new HomeFragment();
        meFragment = new MeFragment();
        cartFragment = new CartFragment();
        supermarketFragment = new SupermarketFragment();
        //将碎片存在集合里
        fragments.add(homeFragment);
        fragments.add(supermarketFragment);
        fragments.add(cartFragment);
        fragments.add(meFragment);

        manager = getSupportFragmentManager();
        //创建碎片适配器对象
        fragAdapter = new FragAdapter(manager, fragments);
        vp_viewpage.setAdapter(fragAdapter);
        // A swipe only calls setCheck, so it re-marks the tab but leaves the action bar and
        // fragment refreshes as they were. Tab clicks go through setOnclick instead.
        vp_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCheck(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to page indexes 0 to 3. The cart tab reloads the cart fragment before
        // switching, so it shows current contents.
        switch (v.getId()) {
            case R.id.layoutHome:
                setOnclick(0);
                break;
            case R.id.layoutSuperMarket:
                setOnclick(1);
                break;
            case R.id.layoutCart:
                cartFragment.reload();
                setOnclick(2);
                break;
            case R.id.layoutMe:
                setOnclick(3);
                break;
            case R.id.title_location_fl:
            case R.id.head_lefttmenu_rl:
                // Switching community warns that the cart will be cleared. Cancel only dismisses;
                // confirm empties the cart and opens LocationActivity with "data" set to "main".
                new MaterialDialog.Builder(this).backgroundColorRes(R.color.whole_white).contentColorRes(R.color.text_view_text).content("小心，切换小区会清空当前购物车").positiveText("确定").negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Saving right after clearing makes the stored goods map empty
                                // too, not only the in-memory cart.
                                CartManager.getInstance().clear();
                                CartManager.getInstance().saveGoodsMap();
                                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                                intent.putExtra("data", "main");
                                startActivity(intent);
                            }
                        }).show();
                break;
            case R.id.title_supermarket_search_rl:
                startActivity(new Intent(this, SearchGoodsActivity.class));
                break;
            case R.id.ll_head_rightmenu:
                if (cartFragment != null) {
                    // Edit mode is entered only when the cart holds at least one item; with an
                    // empty cart the click does nothing.
                    if (CartManager.getInstance().getGoodsTotalCount() > 0) {//当前已经有商品时能选择编辑了
                        cartFragment.setStatus(true);
                    }
                }
                break;
            case R.id.lay_collection:
                startActivity(new Intent(this, SearchGoodsActivity.class));
                break;
            case R.id.lay_share:
                // Restores the plain message icon, undoing the badge icon set by
                // refreshUIForMessage.
                actionBarView.getMessageIv().setBackgroundResource(R.mipmap.message_icon);
                //在这里进行login的判断
                if (null == getToken()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, IMActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置首页的标题
     */
    private void setTitleOnTheHome() {
        // Home-page layout: left side and right slot 1 hidden, right slot 2 and the home title
        // block shown, supermarket search hidden.
        actionBarView.getLeftMenu().setVisibility(View.GONE);//left
        actionBarView.getLeftMenuText().setVisibility(View.GONE);
        actionBarView.getLeftMenuImage().setVisibility(View.GONE);
        actionBarView.getLay_right_1().setVisibility(View.GONE);//right
        actionBarView.getLay_right_2().setVisibility(View.VISIBLE);
        actionBarView.title_supermarket_search_rl.setVisibility(View.GONE);
        actionBarView.home_title_fl.setVisibility(View.VISIBLE);
    }

    /**
     * 设置点击事件
     *
     * @param position
     */
    private void setOnclick(int position) {
        // Every call first resets shared state: empty title, bar visible, left menu shown, right
        // menu hidden. Position 0 then takes the home layout on a nearly transparent bar; others
        // hide the home blocks on a solid bar. The switch then tunes per page. For example, 2
        // shows the cart title and right menu with the left side hidden, and 3 hides the whole
        // bar.
        actionBarView.setTitleText("");
        actionBarView.setVisibility(View.VISIBLE);
        actionBarView.getLeftMenu().setVisibility(View.VISIBLE);
        actionBarView.getRightMenu().setVisibility(View.GONE);
        if (position == 0) {
            // Alpha 0.01 applied to whole_color makes the home bar almost fully transparent.
            int color = CommonUtils.getColorWithAlpha(0.01f, getResources().getColor(R.color.whole_color));
            actionBarView.setBackgroundColor(color);
            setTitleOnTheHome();
        } else {
            actionBarView.title_supermarket_search_rl.setVisibility(View.GONE);
            actionBarView.home_title_fl.setVisibility(View.GONE);
            actionBarView.getLay_right_2().setVisibility(View.GONE);
            actionBarView.setBackgroundColor(getResources().getColor(R.color.whole_color));
        }
        switch (position) {
            case 0:
                // Only the home and supermarket pages are refreshed here; the cart is reloaded by
                // its callers before switching.
                homeFragment.refresh();
                break;
            case 1:
                actionBarView.getLeftMenu().setVisibility(View.VISIBLE);//left
                actionBarView.getLeftMenuText().setVisibility(View.VISIBLE);
                actionBarView.getLeftMenuImage().setVisibility(View.VISIBLE);
                actionBarView.title_supermarket_search_rl.setVisibility(View.VISIBLE);
                supermarketFragment.refreshGoodsCount();
                break;
            case 2:
                actionBarView.setTitleText("购物车");
                actionBarView.getLeftMenu().setVisibility(View.GONE);//left
                actionBarView.getLeftMenuText().setVisibility(View.GONE);
                actionBarView.getLeftMenuImage().setVisibility(View.GONE);
                actionBarView.getLay_right_1().setVisibility(View.GONE);
                actionBarView.getLay_right_2().setVisibility(View.GONE);
                actionBarView.getRightMenu().setVisibility(View.VISIBLE);
                break;
            case 3:
                actionBarView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // setCheck is called directly because ViewPager fires no onPageSelected when the position
        // already equals the current page, and the tab bar must still update.
        setCheck(position);
        vp_viewpage.setCurrentItem(position);
    }

    /**
     * 根据传过来的下标设置选中的图片
     *
     * @param status
     */
    private void setCheck(int status) {
        // Every tab is first reset to its unselected icon and color, then only the matching one is
        // filled. A status outside 0 to 3 leaves all four unselected.
        setBgResource(iv_homepage, R.drawable.btn_tab_home);
        setBgResource(iv_superM, R.drawable.btn_tab_class);
        setBgResource(iv_cart, R.drawable.btn_tab_shop);
        setBgResource(iv_me, R.drawable.btn_tab_me);
        setResourceColor(tv_homepage, false);
        setResourceColor(tv_superM, false);
        setResourceColor(tv_cart, false);
        setResourceColor(tv_me, false);

        switch (status) {
            case 0:
                setBgResource(iv_homepage, R.drawable.btn_tab_homefill);
                setResourceColor(tv_homepage, true);
                break;
            case 1:
                setBgResource(iv_superM, R.drawable.btn_tab_classfill);
                setResourceColor(tv_superM, true);
                break;
            case 2:
                setBgResource(iv_cart, R.drawable.btn_tab_shopfill);
                setResourceColor(tv_cart, true);
                break;
            case 3:
                setBgResource(iv_me, R.drawable.btn_tab_mefill);
                setResourceColor(tv_me, true);
                break;
            default:
                break;
        }
    }

    private void setBgResource(ImageView iv, int resId) {
        iv.setBackgroundResource(resId);
    }

    /**
     * 设置文字是否为选中颜色
     *
     * @param tv
     * @param isPink
     */
    private void setResourceColor(TextView tv, boolean isPink) {
        // true gives the theme color whole_color; false gives main_tab_name_unselected.
        if (isPink) {
            tv.setTextColor(getResources().getColor(R.color.whole_color));
        } else {
            tv.setTextColor(getResources().getColor(R.color.main_tab_name_unselected));
        }
    }

    /**
     * 两次按返回键退出
     */
    private void exit() {
        // A first press sets isExit, shows a toast and posts message 0 after 2000 ms to clear it.
        // A second press before then saves the cart, exits the application and finishes. For
        // example, presses at 0 ms and 1500 ms exit, but presses at 0 ms and 2500 ms only show the
        // toast twice.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getResources().getString(R.string.confirmexit), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            CartManager.getInstance().saveGoodsMap();
            QsdApplication.getInstance().exit();
            finish();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onDestroy() {
        // 接收器只在正常创建时注册
        if (mMessageReceiver != null) {
            // Both receivers are registered together in onCreate, so the single check on
            // mMessageReceiver covers both.
            unregisterReceiver(messageReceiver);
            unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Cleared before super so isForeground reads false once the pause begins.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // The message count on the me page is refreshed on every resume, not only when a new
        // message broadcast arrives.
        if(meFragment != null){
            meFragment.refreshMessageNum();
        }
        // The alias is "fdm_" plus the user id. It is requested only when the stored alias is
        // empty or differs. For example, user 42 sends "fdm_42" unless preferences already hold
        // "fdm_42". The request runs through the handler, and success stores it.
        if (getUserInfo() != null && getUserInfo().getUser() != null) {
            Log.e(TAG, "start set alias");
            // 调用 Handler 来异步设置别名

            String pushAlias = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                    "qingsongdian",
                    "sharedpreferences_jpushalias");
            if (TextUtils.isEmpty(pushAlias) || !pushAlias.equals("fdm_" + getUserInfo().getUser().getId())) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, "fdm_" + getUserInfo().getUser().getId()));
            }
        }

        EMChatManager.getInstance().activityResumed();
        // Chat login runs once per instance. The flag is set before the asynchronous login and
        // reset only on error, so a failed login is retried on the next resume. A null token
        // returns before setting it, so it is also retried.
        if (!isLoginForHx) {
            loginToHx(getTokenBean());
        }
        // These one-shot flags come from other screens and are cleared right after use. If several
        // are set, they run in order, so the last setOnclick wins: me over supermarket over cart.
        if (OperationsReturnToMainActivity.isReturnToCart()) {
            setOnclick(2);
            OperationsReturnToMainActivity.setReturnToCart(false);
        }
        if (OperationsReturnToMainActivity.isReturnToSupermarket()) {
            setOnclick(1);
            OperationsReturnToMainActivity.setReturnToSupermarket(false);
        }
        if (OperationsReturnToMainActivity.isReturnToMe()) {
            meFragment.refresh();
            setOnclick(3);
            OperationsReturnToMainActivity.setReturnToMe(false);
        }
        if (OperationsReturnToMainActivity.isNeedToRefresh()) {
            meFragment.refresh();
            // The avatar refresh uses the URI stored in OperationsReturnToMainActivity alongside
            // the refresh flag.
            meFragment.refreshAvtar(OperationsReturnToMainActivity.getAvtarUri());
            OperationsReturnToMainActivity.setNeedToRefresh(false);
        }
        if (OperationsReturnToMainActivity.isNeedToRefreshMain()) {
            String commName = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(),
                    "qingsongdian",
                    "sharedpreferences_communityname");
            if (commName != null) {
                Log.e("cityList", commName);
                actionBarView.getLeftMenuText().setText(commName);
                actionBarView.home_title_tv.setText(commName);
            }
            // On a first launch the fragments are not refreshed by this pass, and isFirst is
            // cleared so later passes refresh them.
            if (!isFirst) {
                if (supermarketFragment != null) {
                    supermarketFragment.refresh();
                }
                if (homeFragment != null) {
                    homeFragment.refreshStoreInfo();
                }

            }
            isFirst = false;
            OperationsReturnToMainActivity.setNeedToRefreshMain(false);
        }
        // Recomputes the badge on every resume, since the cart may have changed in other screens.
        onCartNumberRefresh();
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        // Paired with popActivity in onStop, so the helper's stack holds this activity only while
        // it is started.
        sdkHelper.pushActivity(this);
    }

    @Override
    protected void onStop() {
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    @Override
    /*
     * 拦截返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so the default finish is skipped and exit alone decides
        // whether to leave; for back the method returns false.
        boolean isRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exit();
        } else {
            isRet = super.onKeyDown(keyCode, event);
        }
        return isRet;
    }

    @Override
    public void onEnterSupermarket() {
        // Called by the home fragment to jump to the supermarket tab through the full setOnclick
        // path.
        this.setOnclick(1);
    }

    @Override
    public void refreshList() {

    }

    @Override
    public int[] getCartLocation() {
        // A new two-element array of screen x and y for the badge is filled on each call;
        // fragments use it as the cart tab's position.
        mCartTabLocation = new int[2];
        mCartGoodsNumView.getLocationOnScreen(mCartTabLocation);
        return mCartTabLocation;
    }

    @Override
    public void onCartNumberDecrement() {
        onCartNumberRefresh();
    }

    @Override
    public void onCartNumberIncrement() {
        onCartNumberRefresh();
    }

    @Override
    public void onCartNumberRefresh() {
        // Reads the total from CartManager instead of counting changes, so increment, decrement
        // and refresh all share this method. For example, a total of 3 shows "3"; 0 or less hides
        // the badge and stores 0.
        int count = CartManager.getInstance().getGoodsTotalCount();
        LogUtils.e("main shuliang == " + count);
        if (count > 0) {
            mCartGoodsNum = count;
            mCartGoodsNumView.setText("" + mCartGoodsNum);
            mCartGoodsNumView.show();
        } else {
            mCartGoodsNum = 0;
            mCartGoodsNumView.hide();
        }
    }

    @Override
    public void onEnterHome() {
        // The cart is reloaded before the switch to home, so it is current the next time that page
        // shows.
        if (cartFragment != null) {
            cartFragment.reload();
        }
        this.setOnclick(0);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
    }

    /**
     * On ACTION_NEWMESSAGE it passes the EMMessage from the "cmd_value" extra to the notifier,
     * updates the me page's count, and switches the action-bar message icon to its badge version.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "main receive");
            if (intent.getAction().equals(Constant.ACTION_NEWMESSAGE)) {
                Log.e(TAG, "main receive new message");
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg((EMMessage) intent.getParcelableExtra("cmd_value"));
                if(meFragment != null){
                    meFragment.refreshMessageNum();
                }
                refreshUIForMessage();
            }
        }
    }

    private void refreshUIForMessage() {
        // Cleared back to the plain icon when the message button is clicked in onClick.
        actionBarView.getMessageIv().setBackgroundResource(R.mipmap.message_icon_with_badge);
    }

    /**
     * Guards loginToHx against repeated calls; see the note in onResume.
     */
    private boolean isLoginForHx = false;

    private void loginToHx(final TokenBean tokenBean) {
        Log.e(TAG, "start login hx");
        // Returns without setting isLoginForHx, so a later resume retries once a token exists.
        if (tokenBean == null) {
            Log.e(TAG, "start login hx null");
            return;
        }
        Log.e(TAG, "tokenBean.getEase_mob_id() == " + getTokenBean().getEase_mob_id());
        isLoginForHx = true;
        // The progress dialog is closed in onSuccess and in onError.
        showProgressDialog();
        final String username = tokenBean.getEase_mob_id();
        final String password = tokenBean.getEase_mob_password();
        Log.e(TAG, "username == " + username);
        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "start login hx success");
                closeProgressDialog();
                // Credentials are kept in the application only after the chat login succeeds.
                QsdApplication.getInstance().setHxUserName(username);
                QsdApplication.getInstance().setHxPassword(password);

                // ** manually load all local groups and conversations
                try {
                    // If loading groups or conversations throws, the user is logged out of chat
                    // and shown a failure toast, and the nick update below is skipped.
                    // isLoginForHx stays true in that case.
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DemoHXSDKHelper.getInstance().logout(true, null);
                            Log.e(TAG, "start login hx faild");
                            Toast.makeText(getApplicationContext(), "login failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The nick is trimmed before sending; a failed update is only logged and does not
                // undo the login.
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                        QsdApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                Log.e(TAG, "start login hx error:" + message);
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeProgressDialog();
                        // Resetting the flag on the UI thread lets the next onResume try the login
                        // again.
                        isLoginForHx = false;
                        Toast.makeText(getApplicationContext(), "login failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


}
