/*
 * Tests the purchase screen reached from the list's options menu: how the free tier looks, what
 * happens to the stored Opt5 value when the billing service reports a purchase, and the way back
 * to the list. setTestPurchase makes the billing service report a purchase. The @After reset keeps
 * one test's purchase from leaking into the next.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** InAppPurchase, opened from MainActivitySlide's options-menu item 9. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    @After
    public void clearPurchase() {
        IInAppBillingService.Stub.setTestPurchase(null, null);
    }

    @Test
    public void freeTierShowsBothBuyButtons() throws Exception {
        // In the free tier both buy buttons show, and the marks of the two higher tiers use the
        // incorrect drawable.
        InAppPurchase purchase = purchase(App.start(1));
        assertEquals(View.VISIBLE, purchase.buyButton1.getVisibility());
        assertEquals(View.VISIBLE, purchase.buyButton2.getVisibility());
        assertEquals(R.drawable.incorrect, shadowOf(purchase.imageTrue2.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.incorrect, shadowOf(purchase.imageTrue3.getDrawable()).getCreatedFromResId());
        assertEquals("Free Gold Premium", purchase.freeText.getText() + " " + purchase.goldText.getText() + " " + purchase.premiumText.getText());
    }

    /** With no public key configured, neither the buy flow nor StartMain's restore applies a tier. */
    @Test
    public void purchasesWithoutTheKeyLeaveTheFreeTier() throws Exception {
        // The reported purchase carries a product id and a signature string. With no public key
        // configured it is not accepted, so Opt5 stays "0" both after start-up and after either
        // buy button is pressed.
        IInAppBillingService.Stub.setTestPurchase("a.click", "c2lnbmF0dXJl");
        InAppPurchase purchase = purchase(App.start(1));
        assertEquals("0", new TrackDatabaseHelper(purchase).getConfigColumn("Opt5"));
        purchase.buyButton1.performClick();
        purchase.buyButton2.performClick();
        assertEquals("0", new TrackDatabaseHelper(purchase).getConfigColumn("Opt5"));
        assertEquals(View.VISIBLE, purchase.buyButton1.getVisibility());
        assertEquals(View.VISIBLE, purchase.buyButton2.getVisibility());
    }

    @Test
    public void backByMenuAndKeyReturnsToTheList() throws Exception {
        InAppPurchase purchase = purchase(App.start(1));
        shadowOf(purchase).clickMenuItem(0);
        assertEquals(MainActivitySlide.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
        purchase.onBackPressed();
        assertEquals(MainActivitySlide.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
    }

    private static InAppPurchase purchase(MainActivitySlide slide) {
        // Options item id 9 opens InAppPurchase, and follow builds the activity it started.
        shadowOf(slide).getOptionsMenu().performIdentifierAction(9, 0);
        return App.follow(slide, InAppPurchase.class);
    }
}
