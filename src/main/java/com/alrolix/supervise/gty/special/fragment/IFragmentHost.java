package com.alrolix.supervise.gty.special.fragment;

import android.app.Fragment;

/**
 * 承载Fragment的页面：登记加载的Fragment并提供标题
 */
public interface IFragmentHost {
    void addFragment(Fragment frag);

    void removeFragment(Fragment frag);

    void setTitle(String title);

    CharSequence getHostTitle();
}
