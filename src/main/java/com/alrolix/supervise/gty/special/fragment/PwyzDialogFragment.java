/*
 * Shows a title-less dialog listing the Pwyz items passed as a serializable list under "DATA",
 * with a status icon marking each item that is checked. The checked state lives in mCheckStatus, a
 * boolean array indexed like datas and seeded from each item's isSelected. Tapping a row flips its
 * flag and redraws the list. Confirm passes the checked items to the registered listener and
 * closes the dialog, and cancel just closes it. The Pwyz objects themselves are only read, never
 * changed.
 */
package com.alrolix.supervise.gty.special.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.bean.Pwyz;
import com.szboanda.android.platform.util.ViewUtils;
import com.szboanda.android.platform.view.UniversalAdapter;

import java.util.ArrayList;
import java.util.List;

public class PwyzDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    private TextView cancelTxt;
    private TextView confirmTxt;
    private View view;
    private ListView pwyzList;
    private PwyzAdapter pwyzAdapter;
    private List<Pwyz> datas;
    /**
     * One flag per entry of datas, at the same index; stays null when DATA is missing or empty.
     */
    private boolean[] mCheckStatus;

    /**
     * The bundle must hold the item list under "DATA", because onCreate reads it from the
     * arguments.
     */
    public static PwyzDialogFragment newInstance(Bundle bundle) {
        PwyzDialogFragment pwyzDialogFragment = new PwyzDialogFragment();
        // Kept as the arguments, so a fragment the system recreates gets them back.
        pwyzDialogFragment.setArguments(bundle);
        return pwyzDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the bundle is expected to hold a serializable List of Pwyz.
        datas = (List<Pwyz>) getArguments().getSerializable("DATA");

        // For an empty or absent list the array is never created, so getSelectedItems returns
        // null.
        if(datas != null && datas.size() > 0){
            mCheckStatus = new boolean[datas.size()];
            for (int i = 0; i < datas.size() ; i++) {
                mCheckStatus[i] =  datas.get(i).isSelected();
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置标题无
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog's content view is used only as the parent for layout parameters; the inflated
        // view is not attached to it here.
        View view = inflater.inflate(R.layout.frag_pwyz, (ViewGroup)getDialog().getWindow().findViewById(android.R.id.content),false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pwyzList = (ListView) view.findViewById(R.id.pwyz_list);
        cancelTxt = (TextView) view.findViewById(R.id.cancel);
        confirmTxt = (TextView) view.findViewById(R.id.confirm);
        cancelTxt.setOnClickListener(this);
        confirmTxt.setOnClickListener(this);

        pwyzAdapter = new PwyzAdapter(getActivity(),datas, R.layout.list_item_pwyz);
        pwyzList.setAdapter(pwyzAdapter);
        pwyzList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the array changes; notifyDataSetChanged makes bindViewsData redraw the icon from
        // the new flag.
        mCheckStatus[position] = !mCheckStatus[position];
        pwyzAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case  R.id.cancel:
                // 取消
                dismiss();
                break;
            case  R.id.confirm:
                // 确定
                if(onSelectedFinishListener != null){
                    // The list handed over is null, not empty, when no item is checked.
                    onSelectedFinishListener.selectedFinish(getSelectedItems());
                }
                dismiss();
                break;
        }
    }

    /**
     * 获取所有选中的项
     * @return
     */
    private ArrayList<Pwyz> getSelectedItems(){
        // result stays null until the first checked flag; for example, flags [false, true, true]
        // give a list of datas[1] and datas[2], while all-false flags give null.
        ArrayList<Pwyz> result = null;
        if(mCheckStatus != null && mCheckStatus.length > 0){
            int index = 0;
            for (boolean s:mCheckStatus) {
                if(s){
                    if(result == null){
                        result = new ArrayList<>();
                    }
                    result.add(datas.get(index));
                }
                index++;
            }
        }
        return result;
    }

    private class PwyzAdapter extends UniversalAdapter<Pwyz> {
        /**
         * 构造器
         * @param mContext 上下文
         */
        public PwyzAdapter(Context mContext) {
            super(mContext);
        }

        /**
         * 构造器
         * @param mContext 上下文
         * @param mData 数据
         * @param mResourceLayout 行布局文件
         */
        public PwyzAdapter(Context mContext, List<Pwyz> mData, int mResourceLayout) {
            super(mContext, mData, mResourceLayout);
        }

        @Override
        public void bindViewsData(int position, View convertView, Pwyz itemData) {
            ImageView imv_status = ViewUtils.findViewAutoConvert(convertView,R.id.im_status);
            TextView tv_title = ViewUtils.findViewAutoConvert(convertView,R.id.tv_pwyz_mc);
            tv_title.setText(itemData.getDmzmc());

            // The row reads the dialog's shared array by position; INVISIBLE hides the icon but
            // keeps its space, so the row layout does not shift.
            if(mCheckStatus[position]){
                imv_status.setVisibility(View.VISIBLE);
            }else{
                imv_status.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 确认选择的回调
    private OnSelectedFinishListener onSelectedFinishListener;
    /**
     * 选择完成时的回调
     */
    public interface OnSelectedFinishListener {
        void selectedFinish(List<Pwyz> selectedItems);
    }

    /**
     * Without a listener, confirm only closes the dialog.
     */
    public void setOnSelectedFinishListener(OnSelectedFinishListener listener){
        this.onSelectedFinishListener = listener;
    }
}
