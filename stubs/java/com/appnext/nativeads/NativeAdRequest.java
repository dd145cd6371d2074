// Stand-in for the Appnext SDK's NativeAdRequest: an empty request (the stand-in has no options).
package com.appnext.nativeads;

public class NativeAdRequest {
}
