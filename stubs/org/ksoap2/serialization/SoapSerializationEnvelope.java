/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (org.ksoap2.serialization), which no
 * registry here serves. It writes the request object as a SOAP 1.1 envelope in the .NET style
 * (children in the method's namespace, no type attributes) and reads the reply's body back into
 * SoapObjects, leaf elements becoming their text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * Ignored in this stub, which always writes the .NET style.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply's body element, which is the method's result. */
    public Object getResponse() throws IOException {
        SoapObject body = (SoapObject) bodyIn;
        // A fault throws a plain IOException here, where ksoap2 throws its SoapFault. When there
        // are several properties, this returns only the first, while ksoap2 returns a Vector of
        // them all.
        if (body.name.equals("Fault")) {
            throw new IOException("SOAP fault: " + body.getProperty("faultstring"));
        }
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writer.setPrefix("", request.namespace);
        writer.startTag(request.namespace, request.name);
        for (int i = 0; i < request.propertyNames.size(); i++) {
            writer.startTag(request.namespace, request.propertyNames.get(i));
            Object value = request.propertyValues.get(i);
            if (value != null) {
                writer.text(value.toString());
            }
            writer.endTag(request.namespace, request.propertyNames.get(i));
        }
        writer.endTag(request.namespace, request.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body"))) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP body in the reply");
            }
        }
        parser.nextTag();
        bodyIn = readElement(parser);
    }

    /** Reads the element the parser stands on; returns its text when it has no child elements. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return hasChildren ? object : text.toString();
    }
}
