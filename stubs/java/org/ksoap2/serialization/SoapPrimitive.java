package org.ksoap2.serialization;

/**
 * Part of the small ksoap2 stand-in (see {@link org.ksoap2.transport.HttpTransportSE}): a
 * response element that holds only text. toString() gives the text.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
