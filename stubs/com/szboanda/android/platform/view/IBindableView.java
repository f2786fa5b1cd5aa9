/* Stand-in for the platform's IBindableView: a view that CustomViewBinder fills from and reads into JSON. */
package com.szboanda.android.platform.view;

public interface IBindableView {
    void setField(String field);

    void setEmptyMsg(String emptyMsg);

    void setBindValue(String value);

    String getBindValue();

    BindableViewHandler getBindHandler();
}
