// Stand-in for ksoap2-android's HttpTransportSE: posts the envelope's request as SOAP XML to the
// URL and reads the reply body's element (a .NET method's Response) into nested SoapObjects.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    public final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        boolean v12 = envelope.version == SoapEnvelope.VER12;
        String env = v12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        if (v12) {
            conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        } else {
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction);
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try (OutputStream out = conn.getOutputStream()) {
            XmlSerializer xml = factory.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", null);
            xml.setPrefix("v", env);
            xml.startTag(env, "Envelope").startTag(env, "Body");
            boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
            write(xml, (SoapObject) envelope.bodyOut, dotNet);
            xml.endTag(env, "Body").endTag(env, "Envelope");
            xml.endDocument();
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                    SoapObject body = new SoapObject(parser.getNamespace(), "Body");
                    readValue(parser, body, new StringBuilder());
                    if (body.getPropertyCount() > 0 && body.getProperty(0) instanceof SoapObject
                            && "Fault".equals(((SoapObject) body.getProperty(0)).name)) {
                        // The fault's code and text are not read, whereas ksoap2 fills SoapFault's
                        // faultcode and faultstring from the reply.
                        throw new SoapFault("SOAP fault from " + url);
                    }
                    envelope.bodyIn = body.getPropertyCount() == 0 ? null : body.getProperty(0);
                    return;
                }
            }
            throw new IOException("no SOAP body in reply");
        }
    }

    private static void write(XmlSerializer xml, SoapObject object, boolean dotNet) throws IOException {
        xml.startTag(object.namespace, object.name);
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.names.get(i);
            Object value = object.getProperty(i);
            if (value instanceof SoapObject) {
                write(xml, (SoapObject) value, dotNet);
            } else {
                String ns = dotNet ? object.namespace : "";
                xml.startTag(ns, name).text(String.valueOf(value)).endTag(ns, name);
            }
        }
        xml.endTag(object.namespace, object.name);
    }

    // Reads the children of the current element: an element holding elements becomes a
    // SoapObject, any other its text.
    private static void readValue(XmlPullParser parser, SoapObject into, StringBuilder text) throws IOException, XmlPullParserException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                SoapObject child = new SoapObject(parser.getNamespace(), name);
                StringBuilder childText = new StringBuilder();
                readValue(parser, child, childText);
                // Leaf values are kept as plain Strings, whereas ksoap2 gives SoapPrimitive
                // objects, so a cast to SoapPrimitive fails here.
                into.addProperty(name, child.getPropertyCount() > 0 ? child : childText.toString());
            }
        }
    }
}
