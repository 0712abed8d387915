// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HttpURLConnection and reads
// the response element into envelope.bodyIn as a SoapObject of its child texts. A SOAP fault or an
// HTTP error throws IOException.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        XmlSerializer xs = new KXmlSerializer();
        xs.setOutput(body, "UTF-8");
        xs.startDocument("UTF-8", null);
        xs.setPrefix("v", ENV);
        xs.startTag(ENV, "Envelope");
        if (envelope.headerOut != null) {
            xs.startTag(ENV, "Header");
            for (Element e : envelope.headerOut) {
                e.write(xs);
            }
            xs.endTag(ENV, "Header");
        }
        xs.startTag(ENV, "Body");
        // With dotNet the parameters are in the method's namespace, declared as the default one.
        String ns = envelope.dotNet ? request.namespace : "";
        if (envelope.dotNet) {
            xs.setPrefix("", request.namespace);
        }
        xs.startTag(request.namespace, request.name);
        for (int i = 0; i < request.keys.size(); i++) {
            Object value = request.values.get(i);
            xs.startTag(ns, request.keys.get(i));
            xs.text(value == null ? "" : value.toString());
            xs.endTag(ns, request.keys.get(i));
        }
        xs.endTag(request.namespace, request.name);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        c.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + code);
        }
        try {
            XmlPullParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(in, null);
            while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("Body")) {
                if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("No SOAP Body, HTTP " + code);
                }
            }
            p.nextTag();
            SoapObject response = new SoapObject(p.getNamespace(), p.getName());
            while (p.nextTag() == XmlPullParser.START_TAG) {
                // Each child's text is kept as a String, and a child holding elements of its own
                // makes nextText() throw; ksoap2 itself gives simple values as SoapPrimitive and
                // nested ones as SoapObject.
                response.addProperty(p.getName(), p.nextText());
            }
            if (response.name.equals("Fault")) {
                throw new IOException("SOAP fault: " + response.values);
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            envelope.bodyIn = response;
        } finally {
            in.close();
        }
    }
}
