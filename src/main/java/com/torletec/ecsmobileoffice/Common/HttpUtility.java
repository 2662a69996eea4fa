package com.torletec.ecsmobileoffice.Common;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpUtility {


    public static SoapObject GetWSSoapObject(String URL,String strType,SoapObject Request) throws Exception{
        try
        {
            SoapSerializationEnvelope envelope;
            HttpTransportSE httpTransportSE;
            String SOAP_ACTION = "http://tempuri.org/" + URL;
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(Request);
            httpTransportSE = new HttpTransportSE(strType);
            httpTransportSE.debug = true;

            httpTransportSE.call(SOAP_ACTION, envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            return result;
        }catch(Exception e)
        {
            return null;
        }
    }
}
