package com.alrolix.supervise.gty.special.bean;

import android.content.Context;
import android.widget.ImageView;

import com.alrolix.supervise.gty.special.utils.ImageHelper;

/**
 * 相册中的一张图片
 */
public class ImageItem {
    public String imageId;
    public String imagePath;
    public String thumbnailPath;
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Shows the thumbnail, or the picture itself when it has none. */
    public void syncImageView(Context context, ImageView view) {
        ImageHelper.syncImageView(context, view, thumbnailPath != null ? thumbnailPath : imagePath);
    }

    @Override
    public String toString() {
        return imagePath;
    }
}
