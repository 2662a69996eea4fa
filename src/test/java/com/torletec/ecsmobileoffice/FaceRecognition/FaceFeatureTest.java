/*
 * Checks that FaceFeature.compare returns the Euclidean distance over all DIMS values and is
 * symmetric, using vectors that differ only in the first and last index.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FaceFeatureTest {

    private static FaceFeature feature(int i, float v, int j, float w) {
        float[] values = new float[FaceFeature.DIMS];
        values[i] = v;
        values[j] = w;
        FaceFeature f = new FaceFeature();
        f.setFeature(values);
        return f;
    }

    @Test
    public void compareIsTheEuclideanDistanceOverAllDimensions() {
        // Differences of 3 at index 0 and 4 at the last index give sqrt(9+16) = 5, so the result
        // proves the last dimension is counted.
        FaceFeature a = feature(0, 1f, FaceFeature.DIMS - 1, 0f);
        FaceFeature b = feature(0, 4f, FaceFeature.DIMS - 1, 4f);
        assertEquals(5.0, a.compare(b), 1e-9);
        assertEquals(5.0, b.compare(a), 1e-9);
        assertEquals(0.0, a.compare(a), 0);
    }
}
