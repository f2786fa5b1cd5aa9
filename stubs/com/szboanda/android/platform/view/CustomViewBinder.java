/* Stand-in for the platform's CustomViewBinder: fills every bindable view under a root from a JSON object,
   collects them back into one, and keeps the messages of required fields left empty. */
package com.szboanda.android.platform.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class CustomViewBinder {
    private final View mRootView;
    private String mNotEmptyMsg;

    public CustomViewBinder(View rootView) {
        mRootView = rootView;
    }

    public void recursiveBindData(JSONObject data, boolean enable) {
        if (data != null) bind(mRootView, data, enable);
    }

    private void bind(View view, JSONObject data, boolean enable) {
        if (view instanceof IBindableView) {
            ((IBindableView) view).getBindHandler().bindValue(data, enable);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) bind(group.getChildAt(i), data, enable);
        }
    }

    public void recursiveFetchJson(JSONObject out) {
        StringBuilder messages = new StringBuilder();
        fetch(mRootView, out, messages);
        mNotEmptyMsg = messages.toString();
    }

    private void fetch(View view, JSONObject out, StringBuilder messages) {
        if (view instanceof IBindableView) {
            if (view.getVisibility() != View.VISIBLE) return;
            String msg = ((IBindableView) view).getBindHandler().appendValue(out);
            if (!TextUtils.isEmpty(msg)) messages.append(messages.length() > 0 ? "\n" : "").append(msg);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) fetch(group.getChildAt(i), out, messages);
        }
    }

    public String getNotEmptyMsg() {
        return mNotEmptyMsg;
    }
}
