// Stand-in for the in-app billing helper's purchase (Purchase).
package com.android.vending.billing.util;

public class c {
    private final String sku;

    c(String sku) {
        this.sku = sku;
    }

    /** getSku */
    public String a() {
        return sku;
    }
}
