/*
 * Produces changed bitmaps and writes them to disk. One method paints a red rounded count badge
 * onto a mutable ARGB_8888 copy of an icon. Another returns a rotated copy built through a Matrix.
 * The last compresses a bitmap to a JPEG file and can recycle it afterwards. The methods share no
 * state and can be called in any order.
 */
package com.torletec.ecsmobileoffice.Common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtility {

    /**
     * 在圖示右上角畫上數量標記, 回傳新的圖示 (原圖不變)
     */
    public static Bitmap generatorCountIcon(Activity mActivity, Bitmap icon, String count) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        Bitmap countIcon = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(countIcon);

        // Badge height is two radii, which is 40% of the shorter side. For a 100x80 icon the
        // radius is 16, the text size is 19.2 and the badge is 32 px tall.
        float radius = Math.min(width, height) / 5f;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(radius * 1.2f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 標記寬度隨文字加長, 至少是一個圓
        float badgeWidth = Math.max(radius * 2, textPaint.measureText(count) + radius);
        // The badge is anchored to the top-right corner, so longer text grows it leftwards from
        // the right edge and never past it.
        RectF badge = new RectF(width - badgeWidth, 0, width, radius * 2);
        Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.RED);
        canvas.drawRoundRect(badge, radius, radius, badgePaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent is positive, so subtracting their average places the
        // middle of the glyphs on the badge's vertical centre.
        float baseline = badge.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(count, badge.centerX(), baseline, textPaint);
        return countIcon;
    }

    /**
     * 圖片旋轉指定角度, 回傳旋轉後的新圖
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The result is the bounding box of the rotated image, so a 90-degree turn swaps width and
        // height; filtering is on for smooth edges.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * 將圖片以 JPEG 存到指定路徑;
     * recycle 為 "1" 時存完即釋放圖片 (呼叫端之後不再使用它), "0" 則保留
     */
    public static void saveBitmapToLocal(Bitmap bitmap, String path, String recycle) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 is the maximum JPEG quality; the flush pushes buffered bytes out before
            // close.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The recycle runs after the write whether or not the write succeeded, so with "1" the
        // caller must not use the bitmap again in either case.
        if (recycle.equals("1")) {
            bitmap.recycle();
        }
    }
}
