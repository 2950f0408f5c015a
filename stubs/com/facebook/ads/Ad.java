// Stand-in for the ad SDK's Ad type, which no registry here serves: only what the app calls.
package com.facebook.ads;

public interface Ad {
}
