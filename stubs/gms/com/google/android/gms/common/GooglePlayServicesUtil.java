// Stand-in for the Play Games service: answers as a device that has the service, for running the game without a device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    // 0: the service is there and works.
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    // No error dialog: there is nothing to show.
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
