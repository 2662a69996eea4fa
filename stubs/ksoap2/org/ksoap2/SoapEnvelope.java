/*
 * Stand-in for the ksoap2 library (not served by any registry): a small replacement written from
 * the app's calls, with only the members it uses. See README.md.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.2 */
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.2 (VER12) is written, whatever the version given. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
