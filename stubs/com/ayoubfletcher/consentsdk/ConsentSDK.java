// Stand-in for the ad consent library: the user's location is unknown here, which a consent flow
// treats like the EEA; checkConsent shows a plain dialog and reports at once, and the ad request
// it gives goes to no ad network.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    Context context;

    public static boolean isUserLocationWithinEea(Context context) {
        return true;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new Dialog(context);
        Builder.dialog.show();
        callback.onResult(true);
    }

    public static class Builder {
        public static Dialog dialog;
        Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String id) {
            return this;
        }

        public ConsentSDK build() {
            ConsentSDK sdk = new ConsentSDK();
            sdk.context = context;
            return sdk;
        }
    }
}
