package org.ksoap2;

/**
 * Small stand-in for the ksoap2 SOAP library (not available in this build's repositories). It
 * holds only what the app's three SOAP clients use; see {@link
 * org.ksoap2.transport.HttpTransportSE} for the request and response handling.
 */
public class SoapEnvelope {

    /** SOAP 1.1 */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Namespace of the XML schema instance attributes (type, nil). */
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Namespace of the XML schema types. */
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    private SoapEnvelope() {
    }
}
