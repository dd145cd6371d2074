// Stand-in for the Audience Network SDK's Ad: what every ad object offers. No network.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
