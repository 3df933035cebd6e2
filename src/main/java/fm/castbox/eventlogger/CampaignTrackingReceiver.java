/*
 * Reads the install referrer when a broadcast arrives. onReceive builds a client and starts an
 * asynchronous connection. On an OK response, the listener fetches the referrer and logs it as a
 * store event if it is non-empty. If the app was installed less than a day ago, the referrer is
 * also parsed into a map, which is stored as campaign parameters and then logged. The connection
 * is ended after every setup callback.
 */
package fm.castbox.eventlogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import lib.analytics.logging.EventLogger;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Map;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    /**
     * Kept in a field because the listener reads it after onReceive returns, both to fetch the
     * referrer and to end the connection.
     */
    public InstallReferrerClient installReferrerClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            installReferrerClient = InstallReferrerClient.newBuilder(context).build();
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            // A RemoteException from this call skips to the catch below, and
                            // endConnection still runs afterwards.
                            ReferrerDetails response = installReferrerClient.getInstallReferrer();
                            String referrer = response.getInstallReferrer();
                            if (!TextUtils.isEmpty(referrer)) {
                                EventLogger.getInstance().logEvent("store", "referrer", referrer);
                                EventLogger tracker = EventLogger.getInstance();
                                try {
                                    // 24 * 3600 is 86400 seconds, so an install 3600 seconds old
                                    // has its campaign params stored and logged, while one 90000
                                    // seconds old gets only the store event.
                                    if (tracker.getSecondsSinceInstall() < 24 * 3600) {
                                        //1天内
                                        Map<String, String> map = EventLogger.parseReferrer(referrer);
                                        tracker.setCampaignParams(map);
                                        tracker.logCampaignParams(map);
                                    }
                                } catch (Exception ignored) {
                                    // campaign handling failures are ignored so the connection still gets closed
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached with any response code, an empty referrer or a RemoteException.
                    installReferrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            // Failures in building or starting the client are only printed, and no referrer is
            // read.
            e.printStackTrace();
        }
    }
}
