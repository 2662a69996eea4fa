/*
 * Stand-in for the ksoap2 library (not served by any registry): a small replacement written from
 * the app's calls, with only the members it uses. See README.md.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services: parameters are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The method's result: a SoapObject whose properties are the strings of the answered array. */
    public Object getResponse() {
        return bodyIn;
    }
}
