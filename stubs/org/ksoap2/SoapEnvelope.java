/*
 * Stand-in for ksoap2-android's SoapEnvelope (org.ksoap2), which no registry here serves: the
 * SOAP version constant and the two bodies of a call.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
