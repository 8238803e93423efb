// Stand-in for the app-store billing service: every purchase answers unpaid, posted on the
// main looper. Only a test's own call to setPaidForTest makes an item owned.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class BillingStore {
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static final Set<String> sOwned = new HashSet<String>();

    private BillingStore() {
    }

    public static boolean isOwned(String sku) {
        return sOwned.contains(sku);
    }

    public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPurchaseFinished(sku, isOwned(sku));
            }
        });
    }

    public static void setPaidForTest(String sku, boolean paid) {
        if (paid)
            sOwned.add(sku);
        else
            sOwned.remove(sku);
    }
}
