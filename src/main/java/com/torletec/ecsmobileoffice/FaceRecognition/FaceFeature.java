/*
 * Holds a DIMS-long Facenet face embedding and measures the Euclidean distance between two of
 * them.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

//Facenet返回的人臉特徵
public class FaceFeature {

	//特徵長度
	public static final int DIMS = 512;

	//人臉特徵
	private float []fea = new float[DIMS];

	FaceFeature(){
	}

	public float[] getFeature(){
		return fea;
	}

	public void setFeature(float[] feature){
		fea = feature;
	}

	//求兩個特徵的距離：歐式距離
	public double compare(FaceFeature other){
		double res = 0;
		// Sums the squared differences over the first DIMS entries of both arrays, then takes the
		// square root.
		for(int i = 0; i < DIMS; ++i){
			res += (fea[i] - other.fea[i]) * (fea[i] - other.fea[i]);
		}
		return Math.sqrt(res);
	}
}
