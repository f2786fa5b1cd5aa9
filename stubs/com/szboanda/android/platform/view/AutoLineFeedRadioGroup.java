/* Stand-in for the platform's AutoLineFeedRadioGroup: a wrapping layout with RadioGroup's one-checked rule
   over its RadioButton children. */
package com.szboanda.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class AutoLineFeedRadioGroup extends AutoLineFeedLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(AutoLineFeedRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (mProtectFromCheckedChange || !isChecked) return;
            mProtectFromCheckedChange = true;
            if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                View old = findViewById(mCheckedId);
                if (old instanceof RadioButton) ((RadioButton) old).setChecked(false);
            }
            mProtectFromCheckedChange = false;
            mCheckedId = button.getId();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(AutoLineFeedRadioGroup.this, mCheckedId);
            }
        }
    };

    public AutoLineFeedRadioGroup(Context context) {
        super(context);
    }

    public AutoLineFeedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioButton) {
            if (child.getId() == View.NO_ID) child.setId(View.generateViewId());
            ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
            if (((RadioButton) child).isChecked()) mChildListener.onCheckedChanged((RadioButton) child, true);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }
}
