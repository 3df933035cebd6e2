// Test hook of the Play Billing stand-in (no counterpart in com.android.billingclient): the purchases
// that BillingClient.queryPurchases reports. Only a test's own call may add one; nothing in the app does.
package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInPurchases {
    private static final List<Purchase> PURCHASES = new CopyOnWriteArrayList<>();

    private StandInPurchases() {
    }

    public static void add(Purchase purchase) {
        PURCHASES.add(purchase);
    }

    public static void clear() {
        PURCHASES.clear();
    }

    static List<Purchase> all() {
        return PURCHASES;
    }

    static boolean owns(String purchaseToken) {
        return PURCHASES.stream().anyMatch(p -> p.getPurchaseToken().equals(purchaseToken));
    }

    static boolean remove(String purchaseToken) {
        return PURCHASES.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
    }
}
