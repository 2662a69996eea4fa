/*
 * Turns a cropped face bitmap into an L2-normalised embedding. recognizeImage loads the graph file
 * from the app path on first use, scales the face to 160x160 and prewhitens its pixels. It then
 * feeds them with the phase flag set to false and fetches FaceFeature.DIMS floats. recognizeImage
 * is synchronized, so calls on one instance take turns over the shared feed, run and fetch state.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.Common.CommonUtility;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

//Facenet:由裁剪好的人臉取得特徵
public class Facenet {

    private static final String INPUT_NAME  = "input";
    private static final String OUTPUT_NAME = "embeddings";
    private static final String PHASE_NAME  = "phase_train";
    private static final int    INPUT_SIZE  = 160;

    private final AssetManager assetManager;
    //下載的模型:CommonUtility.getPath資料夾下的face.pb
    private final String modelFile;
    private TensorFlowInferenceInterface inferenceInterface;

    public Facenet(AssetManager assetManager, Activity activity) {
        this.assetManager = assetManager;
        // The path is fixed at construction, but the file is not opened until model() first runs.
        this.modelFile = CommonUtility.getPath(activity) + "/" + AppInfo.faceModelName;
    }

    //第一次使用時才載入模型(模型可能還在下載)
    private TensorFlowInferenceInterface model() {
        if (inferenceInterface == null) {
            // The interface is created once and cached; every later call reuses it.
            inferenceInterface = new TensorFlowInferenceInterface(assetManager, modelFile);
        }
        return inferenceInterface;
    }

    public synchronized FaceFeature recognizeImage(Bitmap bitmap) {
        TensorFlowInferenceInterface tf = model();

        float[] input = prewhiten(Bitmap.createScaledBitmap(bitmap, INPUT_SIZE, INPUT_SIZE, true));
        float[] embeddings = new float[FaceFeature.DIMS];
        // The shape is [1,160,160,3]: one image, pixel rows in order, with the RGB channels
        // interleaved as prewhiten lays them out.
        tf.feed(INPUT_NAME, input, 1, INPUT_SIZE, INPUT_SIZE, 3);
        tf.feed(PHASE_NAME, new boolean[]{false});
        tf.run(new String[]{OUTPUT_NAME}, false);
        tf.fetch(OUTPUT_NAME, embeddings);

        // L2正規化
        double sum = 0;
        for (float v : embeddings) {
            sum += v * v;
        }
        float norm = (float) Math.sqrt(sum);
        // An all-zero output has norm 0; the guard leaves it all zero instead of dividing by zero.
        if (norm > 0) {
            for (int i = 0; i < embeddings.length; i++) {
                embeddings[i] /= norm;
            }
        }

        FaceFeature feature = new FaceFeature();
        feature.setFeature(embeddings);
        return feature;
    }

    //RGB減平均除標準差(標準差至少1/sqrt(像素值個數))
    private static float[] prewhiten(Bitmap bitmap) {
        int[] pixels = new int[INPUT_SIZE * INPUT_SIZE];
        bitmap.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        float[] data = new float[pixels.length * 3];
        double sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            data[i * 3]     = (pixels[i] >> 16) & 0xff;
            data[i * 3 + 1] = (pixels[i] >> 8) & 0xff;
            data[i * 3 + 2] = pixels[i] & 0xff;
            sum += data[i * 3] + data[i * 3 + 1] + data[i * 3 + 2];
        }

        // The mean is taken over all 76,800 channel values (160*160*3) together, not per channel.
        double mean = sum / data.length;
        double var = 0;
        for (float v : data) {
            var += (v - mean) * (v - mean);
        }
        // The floor of 1/sqrt(76800), about 0.0036, keeps a flat single-colour image from dividing
        // by zero.
        double std = Math.max(Math.sqrt(var / data.length), 1.0 / Math.sqrt(data.length));
        for (int i = 0; i < data.length; i++) {
            data[i] = (float) ((data[i] - mean) / std);
        }
        return data;
    }
}
