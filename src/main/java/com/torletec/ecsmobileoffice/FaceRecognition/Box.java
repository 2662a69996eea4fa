/*
 * Holds one MTCNN candidate face in original-image pixels, together with its score, pending
 * regression offsets and, after the last stage, five landmarks. MTCNN applies calibrate and then
 * toSquare between stages, and transform2Rect rounds the box for drawing or cropping.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.graphics.Point;
import android.graphics.Rect;

//MTCNN偵測到的人臉框
public class Box {

    //左上角與右下角座標(原圖像素)
    public float x1, y1, x2, y2;

    //人臉機率
    public float score;

    //邊框回歸量(左、上、右、下,以框寬高為單位)
    public float[] bbr = new float[4];

    //五個特徵點:左眼、右眼、鼻子、左嘴角、右嘴角(O-Net之後才有)
    public Point[] landmark;

    Box(float x1, float y1, float x2, float y2, float score) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.score = score;
    }

    float width() {
        return x2 - x1;
    }

    float height() {
        return y2 - y1;
    }

    float area() {
        // Negative extents are clamped to zero, so an inverted box has zero area instead of the
        // positive product of two negatives.
        return Math.max(0, width()) * Math.max(0, height());
    }

    //套用邊框回歸
    void calibrate() {
        float w = width();
        float h = height();
        x1 += bbr[0] * w;
        y1 += bbr[1] * h;
        x2 += bbr[2] * w;
        y2 += bbr[3] * h;
        // The offsets are reset to zero, so a second calibrate call without fresh offsets leaves
        // the box unchanged.
        bbr = new float[4];
    }

    //以中心為準擴成正方形
    void toSquare() {
        // For example, box (10,20)-(30,60) has side 40 and centre (20,40), and it becomes
        // (0,20)-(40,60).
        float side = Math.max(width(), height());
        float cx = (x1 + x2) / 2;
        float cy = (y1 + y2) / 2;
        x1 = cx - side / 2;
        y1 = cy - side / 2;
        x2 = x1 + side;
        y2 = y1 + side;
    }

    public Rect transform2Rect() {
        return new Rect(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2));
    }
}
