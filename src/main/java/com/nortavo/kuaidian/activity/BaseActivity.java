/*
 * Serves as a common parent for the app's screens, bundling toolbar setup, stored login data,
 * Volley networking with signed parameters, progress and upgrade dialogs, toasts and sharing.
 * Requests go through addToRequestQueue, which records the caller's refresh layout, may show the
 * progress dialog, and lazily builds one queue per activity. That queue's finish listener stops
 * the refresh indicator and closes the dialog. encryptionForGet and encryptionForPost add a "sig"
 * parameter, which update uses for its version check; a positive reply opens an upgrade dialog.
 * Token, user and load data share one preference file and are re-read on each getter call, and
 * onDestroy dismisses dialogs and stops the queue.
 */
package com.nortavo.kuaidian.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.nortavo.android.volley.Request;
import com.nortavo.android.volley.RequestQueue;
import com.nortavo.android.volley.Response;
import com.nortavo.android.volley.VolleyError;
import com.nortavo.android.volley.VolleyLog;
import com.nortavo.android.volley.toolbox.Volley;
import com.nortavo.kuaidian.QsdApplication;
import com.nortavo.kuaidian.R;
import com.nortavo.kuaidian.config.UrlCenter;
import com.nortavo.kuaidian.connection.GsonRequest;
import com.nortavo.kuaidian.customerview.ActionBarView;
import com.nortavo.kuaidian.customerview.RefreshLayout;
import com.nortavo.kuaidian.model.BaseModel;
import com.nortavo.kuaidian.model.LoadModel;
import com.nortavo.kuaidian.model.TokenBean;
import com.nortavo.kuaidian.model.UpgradeBean;
import com.nortavo.kuaidian.model.UserModel;
import com.nortavo.kuaidian.utils.Base64;
import com.nortavo.kuaidian.utils.CommonUtils;
import com.nortavo.kuaidian.utils.SharedPreferencesUtil;
import com.nortavo.kuaidian.utils.XxTea;
import com.nortavo.kuaidian.utils.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so one toast reference is shared by every activity; showToast cancels it before
     * showing the next, keeping at most one visible.
     */
    private static Toast toast;
    private RequestQueue requestQueue;
    public ActionBarView actionBarView;
    /**
     * Tag given to requests when no tag, or an empty one, is supplied;
     * cancelPendingRequests("default") cancels all of them.
     */
    private String REQUESTTAG = "default";
    /**
     * Must be set before the no-argument showUpdateDialog is called, because that method reads it
     * directly.
     */
    protected UpgradeBean upgradeBean;
    protected MaterialDialog upgradeDialog;
    protected Toolbar mToolbar;
    protected TextView mToolbarTitle;
    /**
     * Holds the layout from the most recent addToRequestQueue call; the queue's finish listener
     * resets only this one, whichever request finished.
     */
    private RefreshLayout mRefreshLayout;
    private IWXAPI wxApi;
    private final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity in the application's activity list on every creation.
        QsdApplication.getInstance().addActivity(this);

        // register the app with WeChat
        WXAPIFactory.createWXAPI(this, null).registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            // The support toolbar's navigation icon reports android.R.id.home; the screen closes
            // and true is returned so the event is consumed.
            case android.R.id.home:

                this.finish();

                result = true;

                break;

            default:

                result = super.onOptionsItemSelected(item);

                break;

        }

        return result;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // initToolbar turns off the action bar's own title, so titles are mirrored into the custom
        // TextView; before initToolbar runs the field is null and the title is not shown.
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        }
    }

    public void initActionBar() {
        // Uses the same R.id.toolbar as initToolbar but casts it to ActionBarView with no null
        // check, so the layout must contain that view type.
        actionBarView = (ActionBarView) findViewById(R.id.toolbar);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.whole_color));
    }


    protected void setActionBarIcon(int iconRes) {
        // Needs initToolbar to have found a toolbar first, otherwise mToolbar is null.
        mToolbar.setNavigationIcon(iconRes);
    }


    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Making the toolbar the support action bar is what routes its navigation clicks to
            // onOptionsItemSelected as android.R.id.home.
            setSupportActionBar(mToolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbarTitle = (TextView) findViewById(R.id.base_toolbar_title);
            mToolbar.setNavigationIcon(R.mipmap.back);
        }
    }

    protected String token;
    protected TokenBean tokenBean;

    public String getToken() {
        // Reads storage on every call and overwrites the cached field, so a token saved by another
        // activity is seen here; the cast assumes a String is stored under this key.
        token = (String) SharedPreferencesUtil.getPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_token");
        return token;
    }

    public void setToken(String token) {
        // Persists first, then caches; getToken reads the stored value back on its next call
        // anyway.
        SharedPreferencesUtil.putPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_token", token);
        this.token = token;
    }

    public TokenBean getTokenBean() {
        // Same pattern as getToken; the cast assumes a TokenBean is stored under this key.
        tokenBean = (TokenBean) SharedPreferencesUtil.getPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_tokenbean");
        return tokenBean;
    }

    public void setTokenBean(TokenBean tokenBean) {
        SharedPreferencesUtil.putPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_tokenbean", tokenBean);
        Log.e(TAG, "getEase_mob_id == " + tokenBean.getEase_mob_id());
        this.tokenBean = tokenBean;
    }

    public void setUserInfo(UserModel userModel) {
        // Same preference file as the token, under its own key; getUserInfo returns whatever was
        // last stored here.
        SharedPreferencesUtil.putPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_userinfo", userModel);
    }

    public UserModel getUserInfo() {
        return (UserModel) SharedPreferencesUtil.getPreferences(QsdApplication.getInstance().getApplicationContext(), "qingsongdian", "sharedpreferences_userinfo");
    }

    public void setLoadInfo(LoadModel imageInfo) {
        SharedPreferencesUtil.putPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_loadimage", imageInfo);
    }

    public LoadModel getLoadInfo() {
        return (LoadModel) SharedPreferencesUtil.getPreferences(QsdApplication.getContext(), "qingsongdian", "sharedpreferences_loadimage");
    }

    public RequestQueue getRequestQueue(RefreshLayout refreshLayout, boolean hasPb) {
        Log.e("progressDialog", "" + progressDialog);
        Log.e(TAG, "getRequestQueue == " + refreshLayout);
        // The dialog is requested only when hasPb is true and none is currently showing, so
        // back-to-back requests don't stack dialogs.
        if ((progressDialog != null && !progressDialog.isShowing()) || progressDialog == null) {
            if (hasPb)
                showProgressDialog();
        }
        // The queue is built on first use and kept for this activity's lifetime; the class-level
        // lock guards creation against concurrent callers.
        if (requestQueue == null) {
            synchronized (BaseActivity.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(getApplicationContext());
                    // Runs for each finished request, succeeded or failed, so with several
                    // requests in flight the first one to finish already hides the dialog and the
                    // refresh indicator.
                    requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                        @Override
                        public void onRequestFinished(Request<Object> request) {
                            Log.e(TAG, "onRequestFinishedonRequestFinished ==" + String.valueOf(mRefreshLayout));
                            // mRefreshLayout is null when the latest request was queued without a
                            // layout, as update does.
                            if (mRefreshLayout != null) {
                                Log.e(TAG, "refreshLayoutrefreshLayout");
                                mRefreshLayout.setLoading(false);
                                mRefreshLayout.setRefreshing(false);
                            }
                            closeProgressDialog();
                        }
                    });
                }
            }
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag, RefreshLayout refreshLayout) {
        // Empty or null tags fall back to REQUESTTAG, so these requests can be cancelled together
        // with untagged ones.
        req.setTag(TextUtils.isEmpty(tag) ? REQUESTTAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        // Stored before queueing because the shared finish listener reads this field, not the
        // parameter.
        mRefreshLayout = refreshLayout;
        getRequestQueue(refreshLayout, true).add(req);
    }

    /**
     * Always uses REQUESTTAG and always asks for the progress dialog; update uses this overload
     * with a null layout.
     */
    public <T> void addToRequestQueue(Request<T> req, RefreshLayout refreshLayout) {
        req.setTag(REQUESTTAG);
        mRefreshLayout = refreshLayout;
        getRequestQueue(refreshLayout, true).add(req);
    }

    /**
     * With hasPb false the request is queued without showing the dialog, though the finish
     * listener still closes any dialog already showing.
     */
    public <T> void addToRequestQueue(Request<T> req, RefreshLayout refreshLayout, boolean hasPb) {
        req.setTag(REQUESTTAG);
        Log.e(TAG, "addToRequestQueue == " + refreshLayout);
        Log.e(TAG, req.getUrl() + "");
        mRefreshLayout = refreshLayout;
        getRequestQueue(refreshLayout, hasPb).add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued there is nothing to cancel, and no queue is created here.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void showToastShort(String msg) {
        BaseActivity.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context contex, String msg,
                                 int time) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the static toast field does not keep this activity
        // alive after it is destroyed.
        toast = Toast.makeText(contex.getApplicationContext(), msg, time);
        toast.show();
    }

    /**
     * Signs a POST parameter map and returns the same map with a "sig" entry added; a null map
     * yields a new map holding only "sig".
     */
    public static HashMap<String, String> encryptionForPost(HashMap<String, String> param, String urlMethodName) {
        String paramsort = "";
        if (param != null) {
            paramsort = CommonUtils.paramSort(param);
        } else {
            param = new HashMap<String, String>();
        }
        String str = "";
        try {
            // The signed string is method, encoded name and encoded sorted parameters joined by
            // '&'; every '?' is removed first, so a name of "a/b?" encodes to "a%2Fb" and the
            // string starts "POST&a%2Fb&".
            str = "POST&" + URLEncoder.encode(urlMethodName.replace("?", ""), "UTF-8") + "&" + URLEncoder.encode(paramsort, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run; if
            // it did, str would stay empty.
            e.printStackTrace();
        }
        // The SHA-1 string is passed to XxTea.encrypt with a fixed key, then Base64-encoded and
        // URL-encoded before being stored.
        String str_sha1 = CommonUtils.SHA1Encrypt(str);
        byte[] bs = XxTea.encrypt(str_sha1.getBytes(), "YOUR_SIGN_KEY".getBytes());

        try {
            // "sig" is added after the hash is computed, so the signature covers only the caller's
            // parameters and never itself.
            param.put("sig", URLEncoder.encode(Base64.encode(bs), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only logs each entry; the map itself is returned unchanged apart from the added "sig".
        Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            LogUtils.e(entry.getKey() + "   " + entry.getValue());
        }

        return param;
    }

    /**
     * Signs like encryptionForPost, but with a GET prefix, then flattens the map into a key=value
     * query string.
     */
    public static String encryptionForGet(HashMap<String, String> param, String urlMethodName) {
        String paramsort = "";
        if (param != null) {
            paramsort = CommonUtils.paramSort(param);
        } else {
            param = new HashMap<String, String>();
        }
        String str = "";
        try {
            str = "GET&" + URLEncoder.encode(urlMethodName.replace("?", ""), "UTF-8") + "&" + URLEncoder.encode(paramsort, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String str_sha1 = CommonUtils.SHA1Encrypt(str);
        byte[] bs = XxTea.encrypt(str_sha1.getBytes(), "YOUR_SIGN_KEY".getBytes());
        try {
            param.put("sig", URLEncoder.encode(Base64.encode(bs), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Iterator<Map.Entry<String, String>> iterator = param.entrySet().iterator();
        String strParam = "";
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            Log.e("map", entry.getKey() + "   " + entry.getValue());

            // Values other than "sig" are joined as they are, without URL encoding, and entries
            // follow HashMap iteration order rather than the sorted order used for signing.
            strParam += entry.getKey() + "=" + entry.getValue() + "&";
        }
        // Drops the trailing '&'. "sig" is always present, so strParam is never empty here; e.g.
        // {ver=1} gives "ver=1&sig=…" in whichever order the HashMap yields.
        return strParam.substring(0, strParam.length() - 1);
    }

    /**
     * Shown by getRequestQueue and closed by the queue's finish listener around network requests.
     */
    public MaterialDialog progressDialog = null;
    /**
     * A separate dialog used only by showProgressDialog(String) and closeProgressDialog(String);
     * requests never touch it.
     */
    public MaterialDialog progressDialogCancel = null;

    public void showProgressDialog() {
        // Dismissing the old dialog first keeps a replaced instance from staying on screen with no
        // reference left to close it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.dialog_msg)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();

    }

    /**
     * Same as showProgressDialog, but also returns the new, already showing dialog to the caller.
     */
    public MaterialDialog getProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new MaterialDialog.Builder(this)
                .content(R.string.dialog_msg)
                .progress(true, 0)
                .progressIndeterminateStyle(false).show();
        return progressDialog;
    }

    /**
     * The message argument is ignored; the content always comes from R.string.dialog_msg, and
     * cancelable(false) stops back presses and outside taps from closing it.
     */
    public void showProgressDialog(String message) {
        if (progressDialogCancel != null) {
            progressDialogCancel.dismiss();
        }
        progressDialogCancel = new MaterialDialog.Builder(this)
                .content(R.string.dialog_msg)
                .progress(true, 0)
                .cancelable(false)
                .progressIndeterminateStyle(false).show();

        // The builder has already shown the dialog; this second show is wrapped so that a window
        // which is no longer valid only logs IllegalStateException or BadTokenException.
        try {
            progressDialogCancel.show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void closeProgressDialog(String message) {
        // message is ignored; only the non-cancelable dialog is closed, and only while it is
        // showing.
        if (progressDialogCancel != null && progressDialogCancel.isShowing())
            progressDialogCancel.dismiss();
    }

    public void closeProgressDialog() {
        // Called by the queue's finish listener and by onDestroy; a missing or hidden dialog is
        // left alone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        // A null bundle starts the activity with no extras.
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    public boolean isLogin() {
        // Login state means only a non-empty stored token; no server check is made.
        return !TextUtils.isEmpty(getToken());
    }

    public void openActivityForIsLogin(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // When not logged in, the target and its bundle are dropped and LoginActivity is started
        // with no extras instead.
        if (isLogin()) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    public String getResString(int id) {
        return getResources().getString(id);
    }

    private void closeUpdateDialog() {
        // Sends a broadcast with action closeUpdateDialog, limited by setPackage to a fixed
        // package name, after either upgrade button is pressed.
        Intent intent = new Intent();
        intent.setAction("closeUpdateDialog");
        intent.setPackage("com.groupbuy.qingtuan");
        sendBroadcast(intent);
    }

    public void showUpdateDialog() {
        // Nothing is shown while an upgrade dialog is already visible; upgradeBean and its
        // getIs_force value must be non-null.
        if (upgradeDialog == null || !upgradeDialog.isShowing()) {
            // A forced upgrade ("Y") gets a non-cancelable dialog with only the download button;
            // any other value gets an optional dialog with a cancel button.
            if (upgradeBean.getIs_force().equals("Y")) {
                upgradeDialog = new MaterialDialog.Builder(this)
                        .title(getResString(R.string.tip))
                        .content(upgradeBean.getDescription())
                        .cancelable(false)
                        .positiveText(getResString(R.string.agreementUpdate))
                        .progressIndeterminateStyle(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Opens the download URL through ACTION_VIEW in whatever app
                                // handles it, then dismisses the dialog and sends the broadcast.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeBean.getDownload_url()));
                                startActivity(intent);
                                upgradeDialog.dismiss();
                                closeUpdateDialog();
                                super.onPositive(dialog);
                            }
                        })
                        .show();
            } else {
                upgradeDialog = new MaterialDialog.Builder(this)
                        .title(getResString(R.string.updateTip))
                        .content(upgradeBean.getDescription())
                        .negativeText(getResString(R.string.cancel))
                        .positiveText(getResString(R.string.agreementUpdateDownLoad))
                        .progressIndeterminateStyle(false)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                upgradeDialog.dismiss();
                                closeUpdateDialog();
                                super.onNegative(dialog);
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeBean.getDownload_url()));
                                startActivity(intent);
                                upgradeDialog.dismiss();
                                closeUpdateDialog();
                                super.onPositive(dialog);
                            }
                        }).show();

            }
        }
    }

    public void showUpdateDialog(final UpgradeBean upgrade) {
        // Variant that takes the bean directly: it is always optional, is skipped while the
        // activity is finishing so no dialog is shown over a closing window, and sends no
        // broadcast.
        if (!isFinishing() && (upgradeDialog == null || !upgradeDialog.isShowing())) {
            upgradeDialog = new MaterialDialog.Builder(this)
                    .title(getResString(R.string.updateTip))
                    .content(upgrade.getDescription())
                    .positiveText(getResString(R.string.agreementUpdateDownLoad))
                    .progressIndeterminateStyle(false)
                    .negativeText(getResString(R.string.cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            upgradeDialog.dismiss();
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.getDownload_url()));
                            startActivity(intent);
                            upgradeDialog.dismiss();
                            super.onPositive(dialog);
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the server whether a newer version exists; isAuto true marks a background check that
     * stays silent unless an upgrade is offered.
     */
    public void update(final boolean isAuto) {
        final String versionCode = CommonUtils.getApplicationVersion(this, false);
        Type type = new TypeToken<BaseModel<UpgradeBean>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // plat and ver are signed, then sent as the query string appended directly to
        // UrlCenter.CHECKUPDATE.
        paramMap.put("plat", "android");
        paramMap.put("ver", versionCode);
        String params = encryptionForGet(paramMap, UrlCenter.CHECKUPDATE);
        Log.e("request url", UrlCenter.CHECKUPDATE + params);
        // Queued through the two-argument overload with a null layout, so the progress dialog is
        // shown and later closed by the finish listener.
        addToRequestQueue(new GsonRequest<BaseModel<UpgradeBean>>(Request.Method.GET, UrlCenter.CHECKUPDATE + params, type, new Response.Listener<BaseModel<UpgradeBean>>() {
            @Override
            public void onResponse(BaseModel<UpgradeBean> response) {
                UpgradeBean updateBean = response.getData();
                // Only "Y" offers the upgrade, through the bean-taking dialog; the upgradeBean
                // field is not set here.
                if (updateBean.getIs_upgrade().equals("Y")) {
                    showUpdateDialog(updateBean);
                } else {
                    if (!isAuto) {
                        showToastShort("已经是最新版本了！");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAuto) {
                    // Falls back to a generic network-error text when the Volley error has no
                    // message; automatic checks show nothing.
                    showToastShort(TextUtils.isEmpty(error.getMessage()) ? "网络异常！" : error.getMessage());
                }
            }
        }), null);

    }

    /**
     * Its single View parameter fits an android:onClick handler declared in layout XML.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the StatService.onResume call so the statistics service can track each
        // screen's visible time.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both progress dialogs and the upgrade dialog so none is left attached to the
        // destroyed window.
        closeProgressDialog();
        closeProgressDialog(null);
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if (requestQueue != null) {
            // Stops this activity's queue dispatchers; the queue is not recreated, because the
            // field still holds the stopped queue.
            requestQueue.stop();
        }
    }

    public void showShare(String shareText, String shareUrl) {
        // The SDK is initialised on every share call, and SSO is turned off for authorisation.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl(getString(R.string.shareUrl));
        // Only the text carries the caller's shareUrl; the title link, image, link and site link
        // all use R.string.shareUrl.
        oks.setText(shareText + " " + shareUrl);
        oks.setImageUrl(getString(R.string.shareUrl));
        oks.setUrl(getString(R.string.shareUrl));
        oks.setComment("我是评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(getString(R.string.shareUrl));
// 启动分享GUI
        oks.show(this);
    }

}
