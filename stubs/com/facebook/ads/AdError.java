// Stand-in for the ad SDK's AdError, which no registry here serves: only what the app calls.
package com.facebook.ads;

public class AdError {
    /** What every load ends in here: no ad service can be reached. */
    public static final AdError NETWORK_ERROR = new AdError("No ad service can be reached");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
