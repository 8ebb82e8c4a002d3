/*
 * Marks a field to receive a view by id. Runtime retention lets field.getAnnotation find the mark
 * during injection.
 */
package com.nortavo.kuaidian.utils.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在控件字段上：ViewUtils.inject 时用 findViewById(value) 给该字段赋值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /**
     * The view id passed to findViewById.
     */
    int value();
}
