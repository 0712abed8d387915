// Stand-in for ksoap2's SoapSerializationEnvelope: what HttpTransportSE sends (bodyOut, headerOut)
// and what it read back (bodyIn, a SoapObject for the response element).
package org.ksoap2.serialization;

import org.kxml2.kdom.Element;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public boolean dotNet;
    public Element[] headerOut;
    public Object bodyIn;
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
