// Stand-in for Google Mobile Ads' Ad Manager request. The ad stand-in serves no real ads, so the
// keywords and network extras are taken and not sent anywhere.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

public final class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
