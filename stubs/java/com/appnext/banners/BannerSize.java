// Stand-in for the Appnext SDK's BannerSize: banner heights in dp.
package com.appnext.banners;

public enum BannerSize {
    BANNER(50);

    private final int height;

    BannerSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
