// Stand-in for the Play Store's in-app billing service. Stub.asInterface gives a local service
// that owns nothing, unless a test has set a purchase with Stub.setTestPurchase.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    class Stub implements IInAppBillingService {
        private static String sku, signature;

        /**
         * For tests only: later queries own sku, with purchase data {"productId":"<sku>"} and this
         * signature (Base64 SHA1withRSA over that data). A null sku clears it.
         */
        public static void setTestPurchase(String sku, String signature) {
            Stub.sku = sku;
            Stub.signature = signature;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub();
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            if (sku != null) {
                skus.add(sku);
                data.add("{\"productId\":\"" + sku + "\"}");
                signatures.add(signature);
            }
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return owned;
        }
    }
}
