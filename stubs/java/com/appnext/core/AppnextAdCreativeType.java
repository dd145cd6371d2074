// Stand-in for the Appnext SDK's AppnextAdCreativeType: the kind of creative a load reports.
package com.appnext.core;

public enum AppnextAdCreativeType {
    STATIC,
    VIDEO
}
