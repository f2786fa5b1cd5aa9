/*
 * A two-choice radio group with a painted label, filled from and read back into a JSON field. The
 * XML constructor reads the label style and the two button texts and optional values from
 * attributes, then addChild creates the buttons; onMeasure and onDraw let the LabelDrawer set the
 * height and paint the label. A check change runs onCheckChanged on each RadioElementBtn child,
 * toggling its comment view and notifying the listener. RadioBindHandler routes binding: bindValue
 * checks the button matching the field's JSON value, appendValue writes the checked value and
 * returns the empty-value message when none is set.
 */
package com.alrolix.supervise.gty.special.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alrolix.supervise.gty.special.R;
import com.szboanda.android.platform.util.JsonUtils;
import com.szboanda.android.platform.view.AutoLineFeedRadioGroup;
import com.szboanda.android.platform.view.BindableViewHandler;
import com.szboanda.android.platform.view.IBindableView;
import com.szboanda.android.platform.view.LabelDrawer;

import org.json.JSONObject;

/**
 * 单选项view组
 *
 */

public class RadioElement extends AutoLineFeedRadioGroup implements IBindableView,
        AutoLineFeedRadioGroup.OnCheckedChangeListener {

    private static final int DEFAULT_LABEL_COLOR = 0xff666666;
    private LabelDrawer mLabelDrawer = null;
    private String mPositiveText = null;
    private String mNegativeText = null;
    private String mPositiveValue = null;
    private String mNegativeValue = null;
    private IOnCheckChangeListener mChangeListener = null;

    private BindableViewHandler mBindHandler;

    /**
     * Builds an element with an empty default LabelDrawer and creates no buttons; only the
     * attribute constructor calls addChild.
     */
    public RadioElement(Context context) {
        super(context);
        mLabelDrawer = new LabelDrawer();
        mBindHandler = new RadioBindHandler(this);
        setOnCheckedChangeListener(this);
    }

    public RadioElement(Context context, AttributeSet attrs) {
        super(context, attrs);
		/* 从配置文件获取自定义属性值 */
        initWithAttributeSet(attrs);
        // Must follow initWithAttributeSet, since addChild reads the texts, values and label text
        // size set there.
        addChild();
        setBackgroundColor(Color.WHITE);
    }

    private void initWithAttributeSet(AttributeSet attrs) {
        mBindHandler = new RadioBindHandler(this);
        mBindHandler.initWithTypedArray(getResources(), attrs);
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.RadioElement);
        mPositiveText = ta.getString(R.styleable.RadioElement_positiveText);
        mNegativeText = ta.getString(R.styleable.RadioElement_negativeText);
        mPositiveValue = ta.getString(R.styleable.RadioElement_positiveValue);
        mNegativeValue = ta.getString(R.styleable.RadioElement_negativeValue);
        String label = ta.getString(R.styleable.RadioElement_label);
        // Sizes fall back to 15 px, weight to -1 and padding and margin to 0 when an attribute is
        // missing.
        int textSize = ta.getDimensionPixelSize(R.styleable.RadioElement_labelTextSize, 15);
        int labelTextColor = ta.getColor(R.styleable.RadioElement_labelTextColor, DEFAULT_LABEL_COLOR);
        int labelWeight = ta.getInt(R.styleable.RadioElement_labelWeight, -1);
        int labelPaddingLeft = (int) ta.getDimension(R.styleable.RadioElement_labelPaddingLeft, 0);
        int labelMarginRight = (int) ta.getDimension(R.styleable.RadioElement_labelMarginRight, 0);
        boolean isLabelAlignRight = ta.getBoolean(R.styleable.RadioElement_labelAlignRight, false);
        ta.recycle();
        // A non-empty label gets a full-width colon appended; an empty label is passed unchanged.
        if (!TextUtils.isEmpty(label)) {
            label += "：";
        }
        mLabelDrawer = new LabelDrawer(label);
        mLabelDrawer.setLabelSize(textSize);
        mLabelDrawer.setLableTextColor(labelTextColor);
        mLabelDrawer.setLabelWeight(labelWeight);
        mLabelDrawer.setLabelPaddingLeft(labelPaddingLeft);
        mLabelDrawer.setLabelMarginRight(labelMarginRight);
        mLabelDrawer.setHorizontalAlignRight(isLabelAlignRight);
        setOnCheckedChangeListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width measured by the group but takes the height returned by the label drawer.
        int height = mLabelDrawer.measureLabel(this, getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLabelDrawer.drawLabel(canvas);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children follow the group's enabled state, so a disabled element also blocks taps on its
        // buttons.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    /**
     * A radio button holding a submit value apart from its text, plus an optional comment view
     * shown only while it is checked.
     */
    class RadioElementBtn extends RadioButton {
        private View commentView;
        private String value;

        public RadioElementBtn(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RadioElementBtn(Context context) {
            super(context);
        }

        public void setCommentView(View v) {
            this.commentView = v;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Casts the stored view, so setCommentView must be given an EditText for this and
         * getComment to work.
         */
        public EditText getCommentView() {
            return (EditText) commentView;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Empty when there is no comment view or it is not shown, so a hidden comment is never
         * returned.
         */
        public String getComment() {
            return (commentView != null && commentView.isShown()) ? ((EditText) commentView).getText().toString() : "";
        }

        /**
         * Called on every button after any change; each shows or hides its comment, and only the
         * checked one notifies the listener.
         */
        void onCheckChanged() {
            if (commentView != null) {
                commentView.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
            }
            if (isChecked() && mChangeListener != null) {
                mChangeListener.onCheck(this);
            }
        }
    }

    /**
     * Adds exactly two buttons, positive then negative. When both alias values are set each button
     * submits its value, otherwise its text: texts A and B with values 1 and 0 submit 1 or 0, but
     * with only one value set they submit A or B.
     */
    public void addChild() {
        String[] items = new String[]{mPositiveText, mNegativeText};
        String[] values = new String[]{mPositiveValue, mNegativeValue};
        if (null != items && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                RadioElementBtn btn = new RadioElementBtn(getContext());
                // Ids 1 and 2 let appendRadioValue find the checked button with findViewById.
                btn.setId(i + 1);
                btn.setText(items[i]);
                btn.setValue(bindAliasValue() ? values[i] : items[i]);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelDrawer.getLabelTextSize());
                addView(btn);
            }
        }
    }

    @Override
    public void onCheckedChanged(AutoLineFeedRadioGroup group, int checkedId) {
        // The group reports only the new id, so every button re-evaluates its own checked state.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioElementBtn)
                ((RadioElementBtn) child).onCheckChanged();
        }
    }

    @Override
    public void setField(String field) {
        mBindHandler.setField(field);
    }

    @Override
    public void setEmptyMsg(String notEmptyTipMsg) {
        mBindHandler.setNotEmptyMsg(notEmptyTipMsg);
    }

    @Override
    public void setBindValue(String value) {
        // An empty value leaves the current selection untouched; otherwise the button whose value
        // equals it is checked.
        if (!TextUtils.isEmpty(value)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RadioElementBtn) {
                    if (((RadioElementBtn) child).getValue().equals(value))
                        ((RadioElementBtn) child).setChecked(true);
                }
            }
        }
    }

    @Override
    public String getBindValue() {
        // Returns the value of the first checked button, or null when none is checked.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioElementBtn) {
                if (((RadioElementBtn) child).isChecked()) {
                    return ((RadioElementBtn) child).getValue();
                }
            }
        }
        return null;
    }

    public void setRadioBindValue(JSONObject data) {
        // optString yields an empty string for a missing field, so such data leaves the selection
        // unchanged.
        String radioValue = data.optString(mBindHandler.getField());
        if (!TextUtils.isEmpty(radioValue)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RadioElementBtn) {
                    if (((RadioElementBtn) child).getValue().equals(radioValue))
                        ((RadioElementBtn) child).setChecked(true);
                }
            }
        }
    }

    /**
     * Writes the checked button's value under the bound field and returns the empty-value message
     * when no value was produced, or an empty string otherwise; nothing is written when no button
     * is checked.
     */
    public String appendRadioValue(JSONObject data) {
        String tipMsg = "";
        int checkId = getCheckedRadioButtonId();
        String value = "";
        if (checkId != View.NO_ID) {
            RadioElementBtn view = (RadioElementBtn) findViewById(checkId);
            value = view.getValue();
            JsonUtils.put(data, mBindHandler.getField(), value);
        }
        if (TextUtils.isEmpty(value)) {
            // A null empty-message becomes an empty string, so callers never get null.
            tipMsg = TextUtils.isEmpty(mBindHandler.getEmptyMsg()) ? "" : mBindHandler.getEmptyMsg();
        }
        return tipMsg;
    }

    private boolean bindAliasValue() {
        return !TextUtils.isEmpty(mPositiveValue) && !TextUtils.isEmpty(mNegativeValue);
    }

    class RadioBindHandler extends BindableViewHandler {

        public RadioBindHandler(IBindableView hostView) {
            super(hostView);
        }

        @Override
        public void bindValue(JSONObject data, boolean enable) {
            // Selects from the JSON first, then applies the enabled flag to the group and all its
            // buttons.
            setRadioBindValue(data);
            setEnabled(enable);
        }

        @Override
        public String appendValue(JSONObject data) {
            return appendRadioValue(data);
        }
    }

    @Override
    public BindableViewHandler getBindHandler() {
        return mBindHandler;
    }

    public void setChangeListener(IOnCheckChangeListener l) {
        mChangeListener = l;
    }

    public interface IOnCheckChangeListener {
        void onCheck(View v);
    }
}
