package com.elvorio.iphoneringtone.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class Utils {

    /**
     * True when the app may write system settings; otherwise opens the system's screen for
     * allowing it and answers false.
     */
    public static boolean checkSystemWritePermission(Activity activity) {
        if (Settings.System.canWrite(activity)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        return false;
    }
}
