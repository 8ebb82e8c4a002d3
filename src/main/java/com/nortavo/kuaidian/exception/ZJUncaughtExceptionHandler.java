/*
 * Installs one process-wide handler for uncaught exceptions that saves the cart through
 * CartManager before passing the crash on. init must run first: it records the previous default
 * handler, installs this one and keeps the application context that dumpPhoneInfo reads. On a
 * crash the cart is saved, the dump and upload steps run and the stack trace is printed. The
 * previous handler, if any, then gets the exception.
 */
package com.nortavo.kuaidian.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nortavo.kuaidian.manager.CartManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * 全局异常捕获类
 */
public class ZJUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultCrashHandler;
    private Context context;

    /**
     * The holder class creates the single instance on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    private static class Nest{
        static ZJUncaughtExceptionHandler instance = new ZJUncaughtExceptionHandler();
    }

    public static ZJUncaughtExceptionHandler getInstance() {
        return Nest.instance;
    }

    // 保存信息到外部存储
    private void dumpExceptionToSDCard(Throwable e) throws IOException {
    }

    // 发送崩溃日志到服务器
    private void uploadExceptionToServer() {
    }

    // 获取需要发给服务端的信息（包括：app版本号，系统版本号，设备制造商，设备型号）
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        // Android版本号
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        // 手机制造商
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        // 手机型号
        pw.print("Model: ");
        pw.println(Build.MODEL);

        // CPU架构
        pw.print("CPU ABI: ");

        pw.println(Arrays.toString(Build.SUPPORTED_ABIS));

    }

    public void init(Context context) {
        // Skipping the save when this handler is already installed keeps a repeated init from
        // chaining the handler to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept so that this long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //异常发生时，及时保存已经修改的购物车数据
        try {
            CartManager.getInstance().saveGoodsMap();
            dumpExceptionToSDCard(e);
            uploadExceptionToServer();
            e.printStackTrace();
            //如果系统提供了默认的异常处理器，则交给系统去结束程序
            if (defaultCrashHandler != null){
                defaultCrashHandler.uncaughtException(t, e);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
