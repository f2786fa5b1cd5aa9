/* Stand-in for the platform's BindableEditText: an EditText bound to a JSON field. */
package com.szboanda.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BindableEditText extends EditText implements IBindableView {
    private final BindableViewHandler mBindHandler = new BindableViewHandler(this);

    public BindableEditText(Context context) {
        super(context);
    }

    public BindableEditText(Context context, AttributeSet attrs) {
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
