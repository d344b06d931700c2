// Stand-in for ksoap2-android's SoapSerializationEnvelope: dotNet writes the request's properties
// in the request's namespace; getResponse gives the first child of the reply body's element
// (a .NET method's Result).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public Object getResponse() throws SoapFault {
        if (!(bodyIn instanceof SoapObject)) {
            throw new SoapFault("no reply body");
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }
}
