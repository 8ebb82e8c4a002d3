/*
 * Fills fields marked with ViewInject by looking up each annotation's id, either in an Activity's
 * content or inside a given View. Both public entry points wrap their source in a ViewFinder and
 * share one reflective walk over the handler's class and its superclasses.
 */
package com.nortavo.kuaidian.utils.xutils;

import android.app.Activity;
import android.view.View;

import com.nortavo.kuaidian.utils.xutils.util.LogUtils;
import com.nortavo.kuaidian.utils.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 按 @ViewInject 注解给控件字段赋值（含私有字段和父类中的字段）
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, new ViewFinder(activity, null));
    }

    /**
     * 在 view 中查找 handler（Fragment、ViewHolder 等）标注的控件
     */
    public static void inject(Object handler, View view) {
        inject(handler, new ViewFinder(null, view));
    }

    private static void inject(Object handler, ViewFinder finder) {
        // The walk stops at Object or at the first class whose name starts with android. or java.,
        // so framework superclasses are never scanned. Fields declared in the app's own
        // superclasses are scanned.
        for (Class<?> clazz = handler.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            String className = clazz.getName();
            if (className.startsWith("android.") || className.startsWith("java.")) {
                break;
            }
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = finder.findViewById(viewInject.value());
                if (view == null) {
                    // A missing id is only logged, and the field is still assigned, to null.
                    LogUtils.e("view not found: " + clazz.getSimpleName() + "." + field.getName());
                }
                // setAccessible lets private fields be assigned.
                field.setAccessible(true);
                try {
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    LogUtils.e("cannot set " + clazz.getSimpleName() + "." + field.getName() + ": " + e);
                }
            }
        }
    }

    private static class ViewFinder {
        private final Activity activity;
        private final View view;

        ViewFinder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        View findViewById(int id) {
            // A non-null Activity takes precedence, and the View is searched only when activity is
            // null.
            return activity != null ? activity.findViewById(id) : view.findViewById(id);
        }
    }
}
