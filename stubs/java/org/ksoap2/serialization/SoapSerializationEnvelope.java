package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Part of the small ksoap2 stand-in (see {@link org.ksoap2.transport.HttpTransportSE}). Writes the
 * SOAP 1.1 request envelope around the output SoapObject and reads the response body back into
 * SoapObject / SoapPrimitive trees.
 */
public class SoapSerializationEnvelope {

    /** Parameters are written in the method element's namespace, as .NET services expect. */
    public boolean dotNet;

    /** The request body (method element and its parameters). */
    public Object bodyOut;
    /** The first element of the response body: SoapObject, SoapPrimitive or null. */
    public Object bodyIn;

    private final int version;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The value the service returned: the single child of the response element, a Vector of its
     * children when there are several, or null when there are none.
     *
     * @throws IOException when the service answered with a SOAP fault
     */
    public Object getResponse() throws IOException {
        if (bodyIn == null) {
            return null;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if ("Fault".equals(body.getName()) && SoapEnvelope.ENV.equals(body.getNamespace())) {
            throw new IOException("SOAP fault " + body.getProperty("faultcode") + ": "
                    + body.getProperty("faultstring"));
        }
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> result = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            result.add(body.getProperty(i));
        }
        return result;
    }

    /** The request envelope as UTF-8 XML. */
    public byte[] createRequestData() throws IOException, XmlPullParserException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer xw = XmlPullParserFactory.newInstance().newSerializer();
        xw.setOutput(out, "UTF-8");
        xw.startDocument("UTF-8", null);
        xw.setPrefix("i", SoapEnvelope.XSI);
        xw.setPrefix("d", SoapEnvelope.XSD);
        xw.setPrefix("v", SoapEnvelope.ENV);
        xw.startTag(SoapEnvelope.ENV, "Envelope");
        xw.startTag(SoapEnvelope.ENV, "Header");
        xw.endTag(SoapEnvelope.ENV, "Header");
        xw.startTag(SoapEnvelope.ENV, "Body");
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            xw.setPrefix(dotNet ? "" : "n0", method.getNamespace());
            writeObject(xw, method, method.getNamespace());
        }
        xw.endTag(SoapEnvelope.ENV, "Body");
        xw.endTag(SoapEnvelope.ENV, "Envelope");
        xw.endDocument();
        return out.toByteArray();
    }

    private void writeObject(XmlSerializer xw, SoapObject obj, String namespace) throws IOException {
        xw.startTag(namespace, obj.getName());
        String childNamespace = dotNet ? obj.getNamespace() : "";
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            Object value = obj.getProperty(i);
            if (value instanceof SoapObject) {
                writeObject(xw, (SoapObject) value, childNamespace);
                continue;
            }
            xw.startTag(childNamespace, obj.getPropertyName(i));
            if (value == null) {
                xw.attribute(SoapEnvelope.XSI, "nil", "true");
            } else {
                xw.attribute(SoapEnvelope.XSI, "type", "d:string");
                xw.text(value.toString());
            }
            xw.endTag(childNamespace, obj.getPropertyName(i));
        }
        xw.endTag(namespace, obj.getName());
    }

    /** Reads a response envelope and sets {@link #bodyIn} to the first element of its body. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        bodyIn = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && SoapEnvelope.ENV.equals(parser.getNamespace())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    bodyIn = readElement(parser);
                }
                return;
            }
            event = parser.next();
        }
        throw new XmlPullParserException("SOAP Body not found", parser, null);
    }

    /**
     * Reads the element at the parser's START_TAG: one with child elements, or with neither
     * children nor text, becomes a SoapObject; one with text only a SoapPrimitive; a nil one null.
     */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(SoapEnvelope.XSI, "nil"))
                || "true".equals(parser.getAttributeValue(SoapEnvelope.XSI, "null"));
        SoapObject obj = null;
        StringBuilder text = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (obj == null) {
                    obj = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                obj.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (nil) {
            return null;
        }
        if (obj != null) {
            return obj;
        }
        if (text != null) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return new SoapObject(namespace, name);
    }
}
