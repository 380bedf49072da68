// Stand-in for the Play in-app billing helper (Play billing is not on Maven Central). It answers unpaid:
// setup succeeds, the inventory holds only what a test added with addPurchase, and a purchase flow always fails.
package com.fenvolia.common.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    private static final Set<String> purchases = new HashSet<>();

    /**
     * For tests only: the inventory of every later query holds this sku.
     */
    public static synchronized void addPurchase(String sku) {
        purchases.add(sku);
    }

    /**
     * For tests only: empties the inventory again.
     */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(SetupListener listener) {
        // The listener is called before startSetup returns and no billing service is contacted,
        // whereas the Play helper binds to Google Play first and answers later.
        listener.onSetupDone(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventory(InventoryListener listener) {
        Set<String> owned;
        synchronized (IabHelper.class) {
            owned = new HashSet<>(purchases);
        }
        listener.onInventoryQueried(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        listener.onPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void dispose() {
    }

    public interface SetupListener {
        void onSetupDone(IabResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(IabResult result, Inventory inv);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result);
    }
}
