// Stand-in for the Appnext SDK's BannerAdRequest: an empty request (the stand-in has no options).
package com.appnext.banners;

public class BannerAdRequest {
}
