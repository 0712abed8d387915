// Stand-in for the in-app billing helper's result (IabResult).
package com.android.vending.billing.util;

public class b {
    private final boolean success;

    b(boolean success) {
        this.success = success;
    }

    /** isSuccess */
    public boolean b() {
        return success;
    }

    /** isFailure */
    public boolean c() {
        return !success;
    }
}
