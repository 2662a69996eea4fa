/*
 * Stand-in for the ksoap2 library (not served by any registry): a small replacement written from
 * the app's calls, with only the members it uses. See README.md.
 */
package org.ksoap2.serialization;

/** One simple value of an answer (a string of a .NET string array); prints as its text. */
public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
