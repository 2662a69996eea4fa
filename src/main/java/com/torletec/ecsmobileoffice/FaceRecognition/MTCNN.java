/*
 * Finds faces in three cascaded stages that share one lazily loaded graph from the assets. pNet
 * runs the 12-pixel proposal net over an image pyramid and collects candidates in original pixels;
 * refine merges them across scales, applies regression and squares them. rNet rescores 24x24 crops
 * and refine runs again. oNet rescores 48x48 crops, adds landmarks, calibrates and merges by
 * min-area overlap. Each stage overwrites score and bbr on the same Box objects it keeps, and
 * detectFaces is synchronized because every stage feeds and fetches the one shared interface.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

//MTCNN人臉偵測:P-Net(影像金字塔) -> R-Net -> O-Net(含五個特徵點)
//網路的輸入輸出為轉置排列:[張數, 寬, 高, 通道]
public class MTCNN {

    private static final String MODEL_FILE = "file:///android_asset/mtcnn_freezed_model.pb";

    private static final String PNET_IN       = "pnet/input";
    private static final String PNET_OUT_PROB = "pnet/prob1";
    private static final String PNET_OUT_BBR  = "pnet/conv4-2/BiasAdd";
    private static final String RNET_IN       = "rnet/input";
    private static final String RNET_OUT_PROB = "rnet/prob1";
    private static final String RNET_OUT_BBR  = "rnet/conv5-2/conv5-2";
    private static final String ONET_IN       = "onet/input";
    private static final String ONET_OUT_PROB = "onet/prob1";
    private static final String ONET_OUT_BBR  = "onet/conv6-2/conv6-2";
    private static final String ONET_OUT_LMK  = "onet/conv6-3/conv6-3";

    //各階段門檻與金字塔縮放倍率
    private static final float PNET_THRESHOLD = 0.6f;
    private static final float RNET_THRESHOLD = 0.7f;
    private static final float ONET_THRESHOLD = 0.7f;
    /**
     * Each level is 0.709 of the previous one, so the image area roughly halves per level (0.709
     * squared is about 0.503).
     */
    private static final float FACTOR = 0.709f;

    private final AssetManager assetManager;
    private TensorFlowInferenceInterface inferenceInterface;

    public MTCNN(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    //第一次使用時才載入模型
    private TensorFlowInferenceInterface model() {
        if (inferenceInterface == null) {
            inferenceInterface = new TensorFlowInferenceInterface(assetManager, MODEL_FILE);
        }
        return inferenceInterface;
    }

    //偵測人臉,minFaceSize為最小人臉邊長(像素)
    public synchronized Vector<Box> detectFaces(Bitmap bitmap, int minFaceSize) {
        TensorFlowInferenceInterface tf = model();

        Vector<Box> boxes = pNet(tf, bitmap, minFaceSize);
        boxes = refine(boxes);
        // The method stops early when nothing survives, so later stages never build a zero-length
        // batch.
        if (boxes.isEmpty()) {
            return boxes;
        }

        boxes = rNet(tf, bitmap, boxes);
        boxes = refine(boxes);
        if (boxes.isEmpty()) {
            return boxes;
        }

        boxes = oNet(tf, bitmap, boxes);
        // Boxes are squared once more after oNet's calibration but are not clipped to the bitmap,
        // so coordinates can be negative or lie past its edges.
        for (Box box : boxes) {
            box.toSquare();
        }
        return boxes;
    }

    //跨尺度NMS、邊框回歸、補成正方形
    private static Vector<Box> refine(Vector<Box> boxes) {
        Vector<Box> kept = new Vector<>();
        // Boxes from different pyramid levels are merged here at IoU 0.7.
        for (Box box : nms(boxes, 0.7f, false)) {
            box.calibrate();
            box.toSquare();
            // This drops boxes that collapsed under regression; after toSquare the width equals
            // the height, so one check covers both.
            if (box.width() >= 1) {
                kept.add(box);
            }
        }
        return kept;
    }

    private static Vector<Box> pNet(TensorFlowInferenceInterface tf, Bitmap bitmap, int minFaceSize) {
        Vector<Box> boxes = new Vector<>();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The scale maps a face of minFaceSize pixels onto the 12-pixel window. With minFaceSize
        // 40 and a 640x480 image, the first level is 192x144, and the shorter side then runs 144,
        // 102.1, 72.4, 51.3, 36.4, 25.8, 18.3, 13.0, then 9.2, where the loop stops after eight
        // levels.
        float scale = 12.0f / minFaceSize;
        float minSide = Math.min(w, h) * scale;
        while (minSide >= 12) {
            int ws = (int) Math.ceil(w * scale);
            int hs = (int) Math.ceil(h * scale);
            // 3x3 conv, 2x2 pool (SAME), 3x3 conv, 3x3 conv
            int ow = (ws - 1) / 2 - 4;
            int oh = (hs - 1) / 2 - 4;

            // Levels too small to yield any output cell are skipped, but the scale still shrinks.
            if (ow > 0 && oh > 0) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, ws, hs, true);
                float[] input = normalize(scaled, ws, hs);

                float[] prob = new float[ow * oh * 2];
                float[] bbr = new float[ow * oh * 4];
                tf.feed(PNET_IN, input, 1, ws, hs, 3);
                tf.run(new String[]{PNET_OUT_PROB, PNET_OUT_BBR}, false);
                tf.fetch(PNET_OUT_PROB, prob);
                tf.fetch(PNET_OUT_BBR, bbr);

                Vector<Box> found = new Vector<>();
                for (int x = 0; x < ow; x++) {
                    for (int y = 0; y < oh; y++) {
                        // Outputs are in [width,height] order, so the cell index is x*oh+y;
                        // channel 1 of the pair is the face probability.
                        int cell = x * oh + y;
                        float score = prob[cell * 2 + 1];
                        if (score > PNET_THRESHOLD) {
                            // Each cell covers a 12x12 window at stride 2 in the scaled image, and
                            // dividing by scale maps it back. At scale 0.3, cell (10,5) spans
                            // (66.7,33.3)-(106.7,73.3).
                            Box box = new Box(
                                    (2 * x) / scale, (2 * y) / scale,
                                    (2 * x + 12) / scale, (2 * y + 12) / scale,
                                    score);
                            System.arraycopy(bbr, cell * 4, box.bbr, 0, 4);
                            found.add(box);
                        }
                    }
                }
                // Duplicates within one level are removed at IoU 0.5 before the levels are pooled.
                boxes.addAll(nms(found, 0.5f, false));
            }

            scale *= FACTOR;
            minSide *= FACTOR;
        }
        return boxes;
    }

    private static Vector<Box> rNet(TensorFlowInferenceInterface tf, Bitmap bitmap, Vector<Box> boxes) {
        int n = boxes.size();
        float[] input = crops(bitmap, boxes, 24);
        // There are two floats per box, background then face, and only index i*2+1 is read.
        float[] prob = new float[n * 2];
        float[] bbr = new float[n * 4];
        tf.feed(RNET_IN, input, n, 24, 24, 3);
        tf.run(new String[]{RNET_OUT_PROB, RNET_OUT_BBR}, false);
        tf.fetch(RNET_OUT_PROB, prob);
        tf.fetch(RNET_OUT_BBR, bbr);

        Vector<Box> kept = new Vector<>();
        for (int i = 0; i < n; i++) {
            if (prob[i * 2 + 1] > RNET_THRESHOLD) {
                // The input Box objects are reused; boxes that fail the threshold are simply not
                // carried forward.
                Box box = boxes.get(i);
                box.score = prob[i * 2 + 1];
                System.arraycopy(bbr, i * 4, box.bbr, 0, 4);
                kept.add(box);
            }
        }
        return kept;
    }

    private static Vector<Box> oNet(TensorFlowInferenceInterface tf, Bitmap bitmap, Vector<Box> boxes) {
        int n = boxes.size();
        float[] input = crops(bitmap, boxes, 48);
        float[] prob = new float[n * 2];
        float[] bbr = new float[n * 4];
        float[] lmk = new float[n * 10];
        tf.feed(ONET_IN, input, n, 48, 48, 3);
        tf.run(new String[]{ONET_OUT_PROB, ONET_OUT_BBR, ONET_OUT_LMK}, false);
        tf.fetch(ONET_OUT_PROB, prob);
        tf.fetch(ONET_OUT_BBR, bbr);
        tf.fetch(ONET_OUT_LMK, lmk);

        Vector<Box> kept = new Vector<>();
        for (int i = 0; i < n; i++) {
            if (prob[i * 2 + 1] > ONET_THRESHOLD) {
                Box box = boxes.get(i);
                box.score = prob[i * 2 + 1];
                System.arraycopy(bbr, i * 4, box.bbr, 0, 4);
                // 特徵點:前五個為x、後五個為y,以框寬高為單位
                box.landmark = new Point[5];
                for (int k = 0; k < 5; k++) {
                    box.landmark[k] = new Point(
                            Math.round(box.x1 + box.width() * lmk[i * 10 + k]),
                            Math.round(box.y1 + box.height() * lmk[i * 10 + 5 + k]));
                }
                box.calibrate();
                if (box.width() >= 1 && box.height() >= 1) {
                    kept.add(box);
                }
            }
        }
        // Min-area overlap also removes a small box lying inside a larger, higher-scoring one. A
        // 20x20 box inside a 40x40 box has IoU 0.25 but a ratio of 1.0.
        return nms(kept, 0.7f, true);
    }

    //每個框裁成size x size(超出圖片處補黑),依序排成網路輸入
    private static float[] crops(Bitmap bitmap, Vector<Box> boxes, int size) {
        float[] data = new float[boxes.size() * size * size * 3];
        // One patch and one canvas are reused for every box. Each pass clears to black first, so
        // parts of a box outside the image stay black rather than keeping the previous crop.
        Bitmap patch = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(patch);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();

        for (int i = 0; i < boxes.size(); i++) {
            Box box = boxes.get(i);
            // The box corner is moved to the origin, then its extent is scaled to size. A 96-px
            // box with size 24 is scaled by 0.25.
            matrix.setTranslate(-box.x1, -box.y1);
            matrix.postScale(size / box.width(), size / box.height());
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, matrix, paint);
            System.arraycopy(normalize(patch, size, size), 0, data, i * size * size * 3, size * size * 3);
        }
        return data;
    }

    //像素轉成(-1, 1),轉置排列:[寬, 高, RGB]
    private static float[] normalize(Bitmap bitmap, int w, int h) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] data = new float[w * h * 3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                // The index is (x*h+y)*3, so x is the slower-changing dimension, matching the
                // [width,height] input layout.
                int k = (x * h + y) * 3;
                // Multiplying by 0.0078125 is dividing by 128, so 0..255 maps to about
                // -0.996..0.996.
                data[k]     = (((p >> 16) & 0xff) - 127.5f) * 0.0078125f;
                data[k + 1] = (((p >> 8) & 0xff) - 127.5f) * 0.0078125f;
                data[k + 2] = ((p & 0xff) - 127.5f) * 0.0078125f;
            }
        }
        return data;
    }

    //非極大值抑制:byMin為交集/較小框面積,否則為交集/聯集
    private static Vector<Box> nms(Vector<Box> boxes, float threshold, boolean byMin) {
        Vector<Box> sorted = new Vector<>(boxes);
        Collections.sort(sorted, new Comparator<Box>() {
            @Override
            public int compare(Box a, Box b) {
                // Scores sort in descending order, so stronger boxes claim a region first;
                // Collections.sort is stable, so equal scores keep their input order.
                return Float.compare(b.score, a.score);
            }
        });

        Vector<Box> kept = new Vector<>();
        for (Box box : sorted) {
            boolean keep = true;
            for (Box k : kept) {
                float iw = Math.min(box.x2, k.x2) - Math.max(box.x1, k.x1);
                float ih = Math.min(box.y2, k.y2) - Math.max(box.y1, k.y1);
                // Boxes that do not overlap are never compared by ratio, which also avoids
                // dividing by a zero overlap.
                if (iw <= 0 || ih <= 0) {
                    continue;
                }
                float inter = iw * ih;
                // In byMin mode the overlap is divided by the smaller box's area; otherwise it is
                // divided by the union (intersection over union).
                float base = byMin ? Math.min(box.area(), k.area()) : box.area() + k.area() - inter;
                if (inter / base > threshold) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                kept.add(box);
            }
        }
        return kept;
    }
}
