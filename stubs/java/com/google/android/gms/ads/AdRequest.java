// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdRequest and its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    String requestAgent;

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder setRequestAgent(String agent) { request.requestAgent = agent; return this; }

        public AdRequest build() {
            return request;
        }
    }
}
