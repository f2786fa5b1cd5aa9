/* Stand-in for the platform's MessageDialog: a message with a 确定 button and an optional second one. */
package com.szboanda.android.platform.dialog;

import android.content.Context;

public class MessageDialog extends BaseDialog {
    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
