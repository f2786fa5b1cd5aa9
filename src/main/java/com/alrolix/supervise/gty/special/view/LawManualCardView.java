/*
 * Shows one handbook node as a card: a colored header with its title and icon, and its direct
 * children as tappable text cells in a wrapping two-column layout. Each constructor inflates the
 * layout and calls initView, which schedules a 30 ms delayed task on the cell container. That task
 * sets 5 dp margins, derives the column width from the container's measured width and, for a card
 * built with a handbook, calls bindingData. bindingData sizes cells from that width, so it relies
 * on the task having run.
 */
package com.alrolix.supervise.gty.special.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.tree.Handbook;
import com.alrolix.supervise.gty.special.tree.ITreeNode;
import com.szboanda.android.platform.util.DimensionUtils;
import com.szboanda.android.platform.view.AutoLineFeedLayout;

import java.util.List;

/**
 * 法律手册卡片ui
 *
 */

public class LawManualCardView extends LinearLayout {

    private Context mContext;
    private AutoLineFeedLayout mManualContainer;
    private TextView titleTxt;
    private ImageView iconIv;
    private LinearLayout titleLayout;
    private OnManualClickListener listener;
    /**
     * Number of cell columns; the column width formula divides the free width among them.
     */
    private final int mManualColumnCount = 2;
    /**
     * Stays -1 until the delayed task measures the container; bindingData reads it to size every
     * cell.
     */
    private int mColumnWidth = -1;
    private int mManualItemMargin = -1;
    private int mIcon;
    private int mColor;
    private Handbook mHandbook;

    public LawManualCardView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.law_manual_card_view_layout, this, true);
        initView();
    }

    public LawManualCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LawManualCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.law_manual_card_view_layout, this, true);
        initView();
    }

    /**
     * Stores the handbook, color and icon so the delayed task started by initView binds them
     * without a separate bindingData call.
     */
    public LawManualCardView(Context mContext, Handbook handbook, int color, int icon) {
        super(mContext);
        this.mContext = mContext;
        this.mHandbook=handbook;
        this.mIcon=icon;
        this.mColor=color;
        LayoutInflater.from(mContext).inflate(R.layout.law_manual_card_view_layout, this, true);
        initView();
    }

    private void initView() {
        mManualContainer = (AutoLineFeedLayout)this.findViewById(R.id.law_manual_container);
        titleLayout = (LinearLayout)this.findViewById(R.id.hbsc_title_layout);
        titleTxt = (TextView)this.findViewById(R.id.hbsc_title_name);
        titleTxt.setPadding(0,0,0,0);
        iconIv = (ImageView)this.findViewById(R.id.hbsc_title_icon);
        initItemDimenDelay();
    }

    /**
     * Sets the header from the node, then adds one cell per direct child; cells are appended
     * without clearing the container, so each call adds another full set. Every child must be a
     * Handbook, as each is cast to one.
     */
    public void bindingData(Handbook root,int color,int icon){
        Handbook node=root;
        List<ITreeNode> nextLevelChilds = node.getChilds();
        titleLayout.setBackgroundColor(color);
        titleTxt.setText(node.getWjmc());
        iconIv.setImageResource(icon);
        final int pad = DimensionUtils.dip2Px(getContext(), 8);
        // A node with null or no children gets only the header.
        if (null != nextLevelChilds && nextLevelChilds.size() > 0) {
            for (int j = 0; j < nextLevelChilds.size(); j++) {
                final Handbook nextLeve = (Handbook) nextLevelChilds.get(j);
                TextView childTitle = new TextView(mContext);
                childTitle.setText(nextLeve.getWjmc());
                childTitle.setGravity(Gravity.CENTER);
                childTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
                childTitle.setSingleLine();
                // Long child names stay on one line with the middle elided.
                childTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                childTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.supervise_normal_text_size));
                // Each cell is slightly narrower than its column: a 325 px column gives 325 - 6 =
                // 319 px.
                LinearLayout.LayoutParams childTitleLp = new LinearLayout.LayoutParams(mColumnWidth-(mColumnWidth/50), LinearLayout.LayoutParams.WRAP_CONTENT);
                childTitle.setBackgroundColor(mContext.getResources().getColor(R.color.whitesmoke));
                childTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onManualClick(v, nextLeve);
                        }
                    }
                });
                childTitle.setPadding(pad, pad, pad, pad);
                childTitle.setLayoutParams(childTitleLp);
                mManualContainer.addView(childTitle);
            }
        }
    }

    private void initItemDimenDelay() {
        // The 30 ms delay lets a layout pass measure the container before its width is read.
        mManualContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mManualItemMargin = DimensionUtils.dip2Px(mContext, 5);
                mManualContainer.setHorizontalMargin(mManualItemMargin);
                mManualContainer.setVerticalMargin(mManualItemMargin);
                int cw = mManualContainer.getMeasuredWidth();
                // Subtracts the gaps between columns and the left padding counted for both sides,
                // then splits the rest evenly: width 700, margin 10 and padding 20 give (700 - 10
                // - 40) / 2 = 325.
                mColumnWidth = (cw - mManualItemMargin * (mManualColumnCount - 1) - mManualContainer.getPaddingLeft() * 2) / mManualColumnCount;
                // A card made without a handbook is bound by its owner through bindingData.
                if (mHandbook != null) {
                    bindingData(mHandbook,mColor,mIcon);
                }
            }
        }, 30L);
    }

    public interface OnManualClickListener {
        void onManualClick(View v, Handbook handbook);
    }

    public void setManualClickListener(OnManualClickListener l) {
        listener = l;
    }

}
