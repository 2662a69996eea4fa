/*
 * Fetches a 400x400 QR image for a text from a remote chart service over HTTP and decodes it into
 * a Bitmap, returning null when any step fails. loadQRCode builds the request URL and decodes the
 * image; OpenHttpConnection performs the GET and hands back the body only for an HTTP 200
 * response.
 */
package com.torletec.ecsmobileoffice.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class QRCodeUtility {
    static final String urlGoogleChart = "http://chart.apis.google.com/chart";
    static final String urlQRApi = "?chs=400x400&cht=qr&chl=";

    public static Bitmap loadQRCode(String text)
    {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            bmpFactoryOptions.inSampleSize = 1;
            is = QRCodeUtility.OpenHttpConnection(urlGoogleChart + urlQRApi + URLEncoder.encode(text, "UTF-8"));
            // When the connection yields no stream, decodeStream gets null and returns null.
            bmp = BitmapFactory.decodeStream(is, null, bmpFactoryOptions);
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    // Returns null when the connection fails or the response is not HTTP 200
    public static InputStream OpenHttpConnection(String urlString) throws IOException
    {
        InputStream in = null;
        int response = -1;
        URL url = new URL(urlString);
        // Runs outside the try, so a malformed URL or an error opening the connection propagates
        // as IOException to loadQRCode, which catches it.
        URLConnection conn = url.openConnection();

        try {
            // A non-HTTP connection fails this cast inside the try, and the method returns null.
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
        }
        return in;
    }
}
