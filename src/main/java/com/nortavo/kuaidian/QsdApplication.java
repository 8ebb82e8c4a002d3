/*
 * At startup it records itself as the static instance, then builds and initialises the chat
 * helper, configures the shared image loader and installs the uncaught-exception handler, in that
 * order. getContext throws until onCreate has set the instance. Screens register themselves
 * through addActivity; exit finishes every one that is still alive and not already finishing, then
 * empties the list. The chat credential setters only store their values.
 */
package com.nortavo.kuaidian;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nortavo.kuaidian.exception.ZJUncaughtExceptionHandler;
import com.nortavo.kuaidian.im.DemoHXSDKHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局上下文，初始化图片加载和全局异常捕获，记录打开的界面以便一次退出。
 */
public class QsdApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static QsdApplication instance;

    /** 商品图片的显示参数（加载中、地址为空、加载失败时显示默认商品图） */
    public static DisplayImageOptions options;

    /** 环信登录后设置的当前用户昵称 */
    public static String currentUserNick = "";

    /** 已打开的界面，exit() 时统一关闭；弱引用，已销毁的界面不被留住 */
    private final List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

    private String hxUserName;
    private String hxPassword;

    public static QsdApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and getContext already work while the helpers below
        // initialise.
        instance = this;
        // HXSDKHelper's constructor stores the new object as its shared instance, so it stays
        // reachable even though no reference is kept here.
        new DemoHXSDKHelper().onInit(this);
        initImageLoader(getApplicationContext());
        ZJUncaughtExceptionHandler.getInstance().init(this);
    }

    private void initImageLoader(Context context) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.goods_default_small)
                .showImageForEmptyUri(R.mipmap.goods_default_small)
                .showImageOnFail(R.mipmap.goods_default_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Low thread priority; one cached size per image in memory; MD5 file names in a 50 MiB
        // (52,428,800 byte) disk cache; LIFO order, so the most recently requested images load
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public void addActivity(Activity activity) {
        activityList.add(new WeakReference<Activity>(activity));
    }

    /**
     * 关闭所有记录的界面
     */
    public void exit() {
        // An entry whose activity has been garbage-collected returns null and is skipped.
        for (WeakReference<Activity> reference : activityList) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clears the list so it holds no stale references after exit.
        activityList.clear();
    }

    public void setHxUserName(String hxUserName) {
        this.hxUserName = hxUserName;
    }

    public void setHxPassword(String hxPassword) {
        this.hxPassword = hxPassword;
    }
}
