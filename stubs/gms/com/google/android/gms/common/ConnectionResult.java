// Stand-in for the Play Games service: the outcome of a failed sign-in, for running the game without a device.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    private final int errorCode;

    // The stand-in's sign-in never fails; a test may build one to drive onConnectionFailed.
    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    // There is no sign-in screen to fix the failure with.
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    public int getErrorCode() {
        return errorCode;
    }
}
