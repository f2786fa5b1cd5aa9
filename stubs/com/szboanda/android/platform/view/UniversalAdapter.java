/* Stand-in for the platform's UniversalAdapter: a list adapter over a data list and one item layout. */
package com.szboanda.android.platform.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class UniversalAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mData;
    private int mItemLayoutId;

    public UniversalAdapter(Context context) {
        mContext = context;
    }

    public UniversalAdapter(Context context, List<T> data, int itemLayoutId) {
        mContext = context;
        mData = data;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void bindViewsData(int position, View convertView, T item);

    public Map<String, Object> getMapData(int position) {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        }
        bindViewsData(position, convertView, getItem(position));
        return convertView;
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (mData == null) mData = new ArrayList<>();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    /** Starts a new empty list; whoever holds the old one keeps its rows. */
    public void clearData() {
        mData = new ArrayList<>();
        notifyDataSetChanged();
    }
}
