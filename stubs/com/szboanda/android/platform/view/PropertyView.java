/* Stand-in for the platform's PropertyView: a read-only "label：value" line bound to a JSON field
   (the label from the XML attribute "label"). */
package com.szboanda.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;

public class PropertyView extends BindableTextView {
    private String mLabel = "";

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("label".equals(attrs.getAttributeName(i))) mLabel = attrs.getAttributeValue(i) + "：";
        }
        setText("");
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText((mLabel == null ? "" : mLabel) + (text == null ? "" : text), type);
    }

    @Override
    public String getBindValue() {
        return getText().toString().substring(mLabel.length());
    }
}
