package com.alrolix.supervise.gty.special.fragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * fragment 动作注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentAction {
    /**
     * 动作名
     *
     * @return 动作名，可有多个
     */
    String[] action();
}
