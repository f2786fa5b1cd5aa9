/* Stand-in for MuPDF's OutlineActivityData: the outline state shared between screens. */
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    private static OutlineActivityData singleton;

    public static void set(OutlineActivityData data) {
        singleton = data;
    }

    public static OutlineActivityData get() {
        return singleton;
    }
}
