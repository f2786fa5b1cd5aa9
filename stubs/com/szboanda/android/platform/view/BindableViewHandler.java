/* Stand-in for the platform's BindableViewHandler: a bindable view's JSON key (XML attribute "field") and
   the message shown when it is left empty (XML attribute "emptyMsg"). */
package com.szboanda.android.platform.view;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.szboanda.android.platform.util.JsonUtils;

import org.json.JSONObject;

public class BindableViewHandler {
    private final IBindableView mHostView;
    private String mField;
    private String mEmptyMsg;

    public BindableViewHandler(IBindableView hostView) {
        mHostView = hostView;
    }

    public void initWithTypedArray(Resources resources, AttributeSet attrs) {
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("field".equals(name)) mField = attrValue(resources, attrs, i);
            else if ("emptyMsg".equals(name)) mEmptyMsg = attrValue(resources, attrs, i);
        }
    }

    private static String attrValue(Resources resources, AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        return resId != 0 ? resources.getString(resId) : attrs.getAttributeValue(index);
    }

    public void setField(String field) {
        mField = field;
    }

    public String getField() {
        return mField;
    }

    public void setNotEmptyMsg(String msg) {
        mEmptyMsg = msg;
    }

    public String getEmptyMsg() {
        return mEmptyMsg;
    }

    /** Shows the field's value when the data has one, and enables or disables the view. */
    public void bindValue(JSONObject data, boolean enable) {
        if (!TextUtils.isEmpty(mField) && data.has(mField)) {
            String value = data.optString(mField);
            mHostView.setBindValue("null".equals(value) ? "" : value);
        }
        if (mHostView instanceof View) ((View) mHostView).setEnabled(enable);
    }

    /** Puts the view's value under its field; returns the empty-message when a required value is empty. */
    public String appendValue(JSONObject data) {
        if (TextUtils.isEmpty(mField)) return "";
        String value = mHostView.getBindValue();
        JsonUtils.put(data, mField, value == null ? "" : value);
        return TextUtils.isEmpty(value) && !TextUtils.isEmpty(mEmptyMsg) ? mEmptyMsg : "";
    }
}
