/*
 * A form-bound spinner whose first item is a hint and whose label is painted at its left. Two
 * parallel lists keep the shown texts and their codes aligned. The adapter holds the hint followed
 * by the labels from bindAdapterData, and mItemValues holds "" followed by the codes from
 * setItemValues, so position i in one matches position i in the other. setBindValue and
 * getBindValue convert between a code and that position.
 */
package com.alrolix.supervise.gty.special.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.szboanda.android.platform.view.BindableViewHandler;
import com.szboanda.android.platform.view.IBindableView;
import com.szboanda.android.platform.view.LabelDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择项：显示文字列表，绑定对应的代码值；XML 属性 label 画在左侧，如 RadioElement
 */
public class SpinnerElement extends Spinner implements IBindableView {

    private final BindableViewHandler mBindHandler = new BindableViewHandler(this);
    /** The first item: nothing chosen yet, showing the XML attribute "label". */
    private String mHint = "请选择";
    private List<String> mItemValues = new ArrayList<>();
    private final LabelDrawer mLabelDrawer;

    public SpinnerElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBindHandler.initWithTypedArray(getResources(), attrs);
        // Attributes are scanned by name; if label appears more than once, the last one wins and
        // also names the hint.
        String label = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("label".equals(attrs.getAttributeName(i))) {
                label = attrs.getAttributeValue(i);
                mHint = "请选择" + label;
            }
        }
        mLabelDrawer = new LabelDrawer(label == null ? null : label + "：");
        mLabelDrawer.setLabelSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        // Runs after mHint is set, so the spinner shows the hint before any data is bound.
        bindAdapterData(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The label's width becomes the left padding before the spinner places its selected item.
        mLabelDrawer.measureLabel(this, MeasureSpec.getSize(widthMeasureSpec), 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLabelDrawer.drawLabel(canvas);
    }

    /** The codes, parallel to the labels given to bindAdapterData; the hint item's code is "". */
    public void setItemValues(List<String> values) {
        mItemValues = new ArrayList<>();
        // The "" entry sits under the hint: for codes ["01","02"] the list becomes ["","01","02"],
        // and position 2 yields "02".
        mItemValues.add("");
        if (values != null) {
            mItemValues.addAll(values);
        }
    }

    public void bindAdapterData(List<String> labels) {
        List<String> items = new ArrayList<>();
        items.add(mHint);
        if (labels != null) {
            items.addAll(labels);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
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
        // An unknown code leaves the selection unchanged, a duplicate code selects its first
        // position, and "" selects the hint once setItemValues has run.
        int index = mItemValues.indexOf(value);
        if (index >= 0) {
            setSelection(index);
        }
    }

    /** The code of the selected item, or null when nothing is selected. */
    @Override
    public String getBindValue() {
        int position = getSelectedItemPosition();
        // The bounds check covers lists of different lengths: with three labels but one code,
        // positions 2 and 3 give null, as does every position before setItemValues runs.
        return position >= 0 && position < mItemValues.size() ? mItemValues.get(position) : null;
    }

    @Override
    public BindableViewHandler getBindHandler() {
        return mBindHandler;
    }
}
