/* Stand-in for the Google Mobile Ads SDK (not served by a registry here): only the members the app calls. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NO_FILL = 3;
    final HashMap<Class<?>, Bundle> extras = new HashMap<>();

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return extras.get(adapter);
    }

    public static class Builder {
        final AdRequest r = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle b) {
            r.extras.put(adapter, b);
            return this;
        }

        public AdRequest build() {
            return r;
        }
    }
}
