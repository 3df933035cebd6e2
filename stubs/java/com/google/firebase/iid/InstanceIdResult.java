// Stand-in for Firebase Instance ID's result (Firebase needs a Google project and its servers).
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
