/*
 * Image and file helpers for face recognition. They copy a bitmap into a mutable ARGB_8888 one,
 * crop by a Rect clipped to the bitmap, save and load float arrays as separator-joined UTF-8 text,
 * grow a Rect within the bitmap, and draw boxes and landmarks. The drawing methods paint directly
 * into the bitmap passed in, so it must be mutable, for example one returned by copyBitmap.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

//人臉辨識用的圖片與檔案工具
public class Utils {

    //複製成可繪製的圖片
    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    //裁剪圖片(超出圖片的部分不取)
    public static Bitmap crop(Bitmap bitmap, Rect rect) {
        Rect r = new Rect(rect);
        // intersect both tests the overlap and clips r in place; r is a copy, so the caller's rect
        // is left unchanged. A rect wholly outside the bitmap throws.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            throw new IllegalArgumentException("rect outside bitmap: " + rect);
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    //讀取以separator分隔的數值
    public static float[] readFile(String path, String separator) throws IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8 * 1024];
            int size;
            // The whole file is read into memory in 8 KB chunks before any parsing.
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
        } finally {
            in.close();
        }

        // Trimming drops a trailing newline that would otherwise leave a blank last item. Empty or
        // whitespace-only text returns an empty array instead of reaching parseFloat.
        String text = out.toString("UTF-8").trim();
        if (text.isEmpty()) {
            return new float[0];
        }
        // Pattern.quote makes the separator literal, so "." or "|" split on that character rather
        // than acting as regex syntax.
        String[] items = text.split(Pattern.quote(separator));
        float[] values = new float[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = Float.parseFloat(items[i].trim());
        }
        return values;
    }

    //以逗號分隔寫入數值(readFile(path, ",")可讀回)
    public static void writeFile(File file, float[] values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // append(float) writes Float.toString text, which Float.parseFloat reads back to the
            // same value.
            sb.append(values[i]);
        }

        OutputStream out = new FileOutputStream(file);
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    //畫出人臉框與五個特徵點(紅色)
    public static void drawBox(Bitmap bitmap, Box box, int thickness) {
        drawRect(bitmap, box.transform2Rect(), thickness, Color.RED);
        if (box.landmark != null) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            for (Point p : box.landmark) {
                // Landmark dots use a radius of twice the stroke thickness.
                canvas.drawCircle(p.x, p.y, thickness * 2, paint);
            }
        }
    }

    //框往外擴pixels,但不超出圖片
    public static void rectExtend(Bitmap bitmap, Rect rect, int pixels) {
        // Edges are clamped to [0, width-1] and [0, height-1]. Rect (5,5,95,95) on a 100x100
        // bitmap grown by 10 becomes (0,0,99,99).
        rect.left   = Math.max(0, rect.left - pixels);
        rect.top    = Math.max(0, rect.top - pixels);
        rect.right  = Math.min(bitmap.getWidth() - 1, rect.right + pixels);
        rect.bottom = Math.min(bitmap.getHeight() - 1, rect.bottom + pixels);
    }

    //畫框(綠色)
    public static void drawRect(Bitmap bitmap, Rect rect, int thickness) {
        drawRect(bitmap, rect, thickness, Color.GREEN);
    }

    /**
     * This is shared by the public drawRect (green) and drawBox (red); STROKE draws the outline
     * only.
     */
    private static void drawRect(Bitmap bitmap, Rect rect, int thickness, int color) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        canvas.drawRect(rect, paint);
    }
}
