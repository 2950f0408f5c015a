// Stand-in for the ad SDK's AdSize, which no registry here serves: only what the app calls.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
