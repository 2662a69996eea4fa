/*
 * Sends SOAP 1.2 requests through ksoap2 in .NET style and returns the response object, or null on
 * any failure; the endpoint's server part can be replaced through a system property.
 */
package com.torletec.ecsmobileoffice.Common;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpUtility {

    // With the system property ecs.server set (e.g. http://127.0.0.1:8089), its scheme, host and port replace the url's
    public static String ServiceURL(String url) {
        String server = System.getProperty("ecs.server");
        if (server == null || server.equals("")) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Every exception is caught, including a cast failure when the response is not a SoapObject,
     * so callers see failures only as null.
     */
    public static SoapObject GetWSSoapObject(String methodName,String endpoint,SoapObject Request) throws Exception{
        try
        {
            SoapSerializationEnvelope envelope;
            HttpTransportSE httpTransportSE;
            // The SOAPAction header is the namespace followed by the method name.
            String SOAP_ACTION = "http://tempuri.org/" + methodName;
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);
            httpTransportSE = new HttpTransportSE(ServiceURL(endpoint));
            httpTransportSE.debug = true;

            httpTransportSE.call(SOAP_ACTION, envelope);
            return (SoapObject) envelope.getResponse();
        }catch(Exception e)
        {
            return null;
        }
    }
}
