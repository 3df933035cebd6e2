// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 2.x/3.x, not served here).
// Connects at once, answers product details from the catalogue file (stubs/data/billing/catalogue.json,
// system property billing.catalogue overrides), reports only the purchases a test put in
// StandInPurchases, and ends every purchase flow as cancelled by the user. Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub; the public client uses it to bind to the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener and enablePendingPurchases() are required");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Any feature name gets OK once connected, where the public client asks the Play Store whether
     * that feature is supported.
     */
    public BillingResult isFeatureSupported(String feature) {
        return connected(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(null);
        List<Purchase> owned = new ArrayList<>();
        try {
            Map<String, JSONObject> catalogue = catalogue();
            for (Purchase purchase : StandInPurchases.all()) {
                JSONObject product = catalogue.get(purchase.getSku());
                if (product != null && skuType.equals(product.optString("type"))) owned.add(purchase);
            }
        } catch (IOException | JSONException e) {
            return new Purchase.PurchasesResult(null);
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = null;
        BillingResult result = connected(BillingResponseCode.OK);
        if (ready) {
            try {
                Map<String, JSONObject> catalogue = catalogue();
                found = new ArrayList<>();
                for (String sku : params.skus) {
                    JSONObject product = catalogue.get(sku);
                    if (product != null && params.type.equals(product.optString("type"))) found.add(new SkuDetails(product.toString()));
                }
            } catch (IOException | JSONException e) {
                found = null;
                result = new BillingResult(BillingResponseCode.ERROR, "catalogue: " + e);
            }
        }
        BillingResult answer = result;
        List<SkuDetails> details = found;
        post(() -> responseListener.onSkuDetailsResponse(answer, details));
    }

    /**
     * No purchase screen is shown: a connected call returns OK, then the listener gets
     * USER_CANCELED with a null purchase list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no SkuDetails");
        BillingResult result = connected(BillingResponseCode.OK);
        if (ready) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase flow cancelled"), null));
        }
        return result;
    }

    /**
     * This stub only checks that the token is in StandInPurchases; unlike Play, it never marks the
     * purchase acknowledged, so isAcknowledged keeps whatever its JSON says.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = owned(StandInPurchases.owns(params.purchaseToken));
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = owned(ready && StandInPurchases.remove(params.purchaseToken));
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private BillingResult owned(boolean owned) {
        return connected(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private BillingResult connected(int code) {
        return ready ? new BillingResult(code, "") : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static Map<String, JSONObject> catalogue() throws IOException, JSONException {
        File file = new File(System.getProperty("billing.catalogue", "stubs/data/billing/catalogue.json"));
        JSONArray entries = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Map<String, JSONObject> bySku = new LinkedHashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            bySku.put(entry.getString("sku"), entry);
        }
        return bySku;
    }
}
