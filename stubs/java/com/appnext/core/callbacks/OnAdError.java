// Stand-in for the Appnext SDK's OnAdError callback (the stand-ins never fail).
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
