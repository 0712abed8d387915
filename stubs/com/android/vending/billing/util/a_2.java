// Stand-in for the in-app billing helper (IabHelper): setup succeeds; a purchase flow is paid
// only when the billing service stand-in owns the item (a test's purchase) and its signature
// verifies against the key given here; otherwise it fails with no purchase.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class a_2 {
    private final String key;

    /** IabAsyncInProgressException */
    public static class a_3 extends Exception {
    }

    /** OnIabPurchaseFinishedListener */
    public interface b {
        void a(com.android.vending.billing.util.b result, com.android.vending.billing.util.c purchase);
    }

    /** OnIabSetupFinishedListener */
    public interface c {
        void a(com.android.vending.billing.util.b result);
    }

    public a_2(Context context, String base64PublicKey) {
        key = base64PublicKey;
    }

    /** startSetup */
    public void a(c listener) {
        listener.a(new com.android.vending.billing.util.b(true));
    }

    /** launchPurchaseFlow: answers at once. */
    public void a(Activity activity, String sku, int requestCode, b listener, String extraData) throws a_3 {
        Bundle owned = IInAppBillingService.Stub.asInterface(null).getPurchases(3, activity.getPackageName(), "inapp", null);
        int i = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(sku);
        boolean paid = i >= 0 && verify(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(i),
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(i));
        listener.a(new com.android.vending.billing.util.b(paid), paid ? new com.android.vending.billing.util.c(sku) : null);
    }

    private boolean verify(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /** handleActivityResult: no flow here goes through an activity result. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** dispose */
    public void b() {
    }
}
