/*
 * List adapter that fills one row per SuperviseRecord with its name, its address, a status badge
 * and the date part of its modification time. The status comes from isHjwt when that is set and
 * from isExistProblem otherwise, and "0" counts as normal. Only the one-argument constructor draws
 * the next-level indicator bitmap.
 */
package com.alrolix.supervise.gty.special.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolix.supervise.gty.special.R;
import com.alrolix.supervise.gty.special.bean.SuperviseRecord;
import com.szboanda.android.platform.util.BitmapUtils;
import com.szboanda.android.platform.util.ViewUtils;
import com.szboanda.android.platform.view.UniversalAdapter;

import java.util.List;

public class RecordListAdapter extends UniversalAdapter<SuperviseRecord> {
    private Bitmap mNextIndicator;
    public RecordListAdapter(Context context, List<SuperviseRecord> data, int itemLayoutId) {
        // With this constructor mNextIndicator stays null, so the indicator image is set to null.
        super(context, data, itemLayoutId);
    }

    public RecordListAdapter(Context context) {
        super(context);
        mNextIndicator = BitmapUtils.drawItemNextIndicator(context);
    }

    @Override
    public void bindViewsData(int position, View convertView, SuperviseRecord model) {
        TextView txtName = ViewUtils.findViewAutoConvert(convertView, R.id.company_name);
        TextView txtAddress = ViewUtils.findViewAutoConvert(convertView, R.id.company_address);
        TextView txtStatus = ViewUtils.findViewAutoConvert(convertView, R.id.status_indicator);
        TextView txtTime = ViewUtils.findViewAutoConvert(convertView, R.id.status_check_date);
        ImageView imageIndicator = ViewUtils.findViewAutoConvert(convertView, R.id.next_level_indicator);
        imageIndicator.setImageBitmap(mNextIndicator);

        txtName.setText(model.getWrymc() == null ? "" : model.getWrymc());
        txtAddress.setText(model.getWrydz() == null ? "" : model.getWrydz());

        String isHjwt = model.getIsHjwt();
        String isExistProblem = model.getIsExistProblem();
        // For example, isHjwt "0" shows 正常 on the offline background, while "1" or any other
        // non-empty value shows 异常 on the online background, whatever isExistProblem holds.
        if (!TextUtils.isEmpty(isHjwt)) {
            boolean online = "0".equals(isHjwt);
            txtStatus.setText(online ? "正常" : "异常");
            txtStatus.setBackgroundResource(online ? R.drawable.supervised_status_offline : R.drawable.supervised_status_online);
        } else if (!TextUtils.isEmpty(isExistProblem)) {
            boolean online = "0".equals(isExistProblem);
            txtStatus.setText(online ? "正常" : "异常");
            txtStatus.setBackgroundResource(online ? R.drawable.supervised_status_offline : R.drawable.supervised_status_online);
        } else {
            // Neither flag set: the text is blanked on a white background, which also clears a
            // badge left over from a reused row view.
            txtStatus.setText("");
            txtStatus.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        // Keeps the first 10 characters, the yyyy-MM-dd part of a full timestamp, so any non-empty
        // value must have at least 10 characters.
        txtTime.setText(TextUtils.isEmpty(model.getXgsj()) ? "" : model.getXgsj().substring(0, 10));
    }


}
