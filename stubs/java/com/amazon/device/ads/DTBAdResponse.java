// Stand-in for Amazon APS com.amazon.device.ads.DTBAdResponse: a plain bid for one slot, given to
// MoPub as "key:value" keywords.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    public String getMoPubKeywords() {
        return "amzn_slot:" + size.slotUUID + ",amzn_size:" + size.width + "x" + size.height;
    }
}
