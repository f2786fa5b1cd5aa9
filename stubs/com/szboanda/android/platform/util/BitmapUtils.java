/* Stand-in for the platform's BitmapUtils: the small "›" next-level chevron. */
package com.szboanda.android.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class BitmapUtils {
    public static Bitmap drawItemNextIndicator(Context context) {
        int size = DimensionUtils.dip2Px(context, 16);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 8f);
        Path path = new Path();
        path.moveTo(size * 0.35f, size * 0.2f);
        path.lineTo(size * 0.65f, size * 0.5f);
        path.lineTo(size * 0.35f, size * 0.8f);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
