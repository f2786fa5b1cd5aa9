/* Stand-in for the platform's BindableTextView: a TextView bound to a JSON field. */
package com.szboanda.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BindableTextView extends TextView implements IBindableView {
    private final BindableViewHandler mBindHandler = new BindableViewHandler(this);

    public BindableTextView(Context context) {
        super(context);
    }

    public BindableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBindHandler.initWithTypedArray(getResources(), attrs);
    }

    @Override
    public void setField(String field) {
        mBindHandler.setField(field);
    }

    @Override
    public void setEmptyMsg(String emptyMsg) {
        mBindHandler.setNotEmptyMsg(emptyMsg);
    }

    @Override
    public void setBindValue(String value) {
        setText(value);
    }

    @Override
    public String getBindValue() {
        return getText().toString();
    }

    @Override
    public BindableViewHandler getBindHandler() {
        return mBindHandler;
    }
}
