// Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient:billing 2.x/3.x).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
