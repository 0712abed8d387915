// Stand-in for ksoap2's SoapObject: a named element of a namespace with its properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final ArrayList<String> keys = new ArrayList<>();
    public final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String key, Object value) {
        keys.add(key);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }
}
