// Stand-in for ksoap2-android's SoapEnvelope (not served by Maven Central): the request and reply
// bodies of one SOAP call and the protocol version.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
